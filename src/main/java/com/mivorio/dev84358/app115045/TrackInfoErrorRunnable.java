/*
 * When the track info lookup fails, shows dialog 2 with only the item's title and description. It
 * removes dialog 3, clears the task and item, blanks artist, album, year and stream text, resets
 * the scroll and logs an error event.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast10526 podcast;
	final AudioItem item;
	
	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoTask = null;
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
	
	TrackInfoErrorRunnable(final Podcast10526 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

}
