/*
 * Runnable that removes dialog 3, clears the pending lookup, and fills the track info fields from
 * the item's title and description alone before showing dialog 2 and recording an Analytics event.
 */
package com.mivorio.dev84358.app115045;

final class ErrorTrackInfoRunnable2 implements Runnable {
    final Podcast7407 podcast;
    final AudioItem item;

    ErrorTrackInfoRunnable2(Podcast7407 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		// The metadata fields are reset to empty strings, so no values from an earlier lookup
		// remain.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		// A scroll offset of 0 makes ScrollToPositionRunnable6 scroll the info view to the top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
