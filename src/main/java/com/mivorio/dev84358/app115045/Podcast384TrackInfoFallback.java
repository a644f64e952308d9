package com.mivorio.dev84358.app115045;

// Shows the track info using only the data in the item
final class Podcast384TrackInfoFallback implements Runnable {
	final AudioItem item;
	final Podcast384 podcast;

	Podcast384TrackInfoFallback(
			final Podcast384 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Unlike the metadata callbacks, the controls are hidden before the fields are filled.
		podcast.removeDialog(3);
		podcast.cancelProgressTimer();
		podcast.hideControls();
		
		/* fall back to data in item */
		podcast.trackInfoTitle = item.getTitle();
		// Only the title and description come from the item. Everything else is blanked.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
        podcast.restoreTrackInfoScroll();
        
        // And show the dialog
    	podcast.showingTrackInfo = true;
    	podcast.showDialog(2);
		Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
