/*
 * Runnable that removes dialog 3 and clears the track info loader and item. It fills the track
 * info from the item's title and description only, with artist, album, year and shoutcast fields
 * blank. It then resets the scroll, marks info as showing, opens dialog 2 and logs an analytics
 * event.
 */
package com.mivorio.dev84358.app115045;

final class ErrorTrackInfoRunnable implements Runnable {
	final Podcast7404 podcast;
	final AudioItem item;

	ErrorTrackInfoRunnable(Podcast7404 podcast7404, AudioItem audioitem) {
		podcast = podcast7404;
		item = audioitem;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoLoader = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
