package com.mivorio.dev84358.app115045;

/**
 * A track info callback for asset errors.
 */
final class Podcast380AssetErrorTask implements Runnable {

	/** Parent Activity. */
	final Podcast380 podcast;

	/** The item. */
	final AudioItem item;

	Podcast380AssetErrorTask(final Podcast380 podcast, final AudioItem item) {

		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {

		// remove the waiting dialog...
		podcast.removeDialog(3);

		// clear the track info...
		podcast.trackInfoTask = null;

		// make sure the dialog is prepared...
		podcast.trackInfoItem = null;

		// only basic information available for this case...
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		// populate the dialog views...
		podcast.trackInfoScrollY = 0;

		// show the dialog...
		podcast.showingTrackInfo = true;
		// Here the dialog is prepared before the fields are set, and the views are filled before
		// it is shown.
		podcast.showDialog(2);

		// analytics
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
};
