/*
 * Handles track info that could not be read. It removes dialog 3, clears the pending task and
 * item, and fills the info fields from the item alone, with artist, album, year and stream text
 * left blank. It then resets the scroll position and shows dialog 2.
 */
package com.mivorio.dev84358.app115045;

class TrackInfoErrorRunnable6  implements Runnable {
	final Podcast723 podcast;
	final AudioItem item;
	TrackInfoErrorRunnable6(Podcast723 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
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
