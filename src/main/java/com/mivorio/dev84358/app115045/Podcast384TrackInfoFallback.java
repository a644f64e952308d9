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
		// Unlike the metadata callbacks, the item is cleared before the fields are filled.
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		podcast.trackInfoItem = null;
		
		/* fall back to data in item */
		podcast.trackInfoTitle = item.getTitle();
		// Only the title and description come from the item. Everything else is blanked.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		
        podcast.trackInfoScrollY = 0;
        
        // And show the dialog
    	podcast.showingTrackInfo = true;
    	podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
