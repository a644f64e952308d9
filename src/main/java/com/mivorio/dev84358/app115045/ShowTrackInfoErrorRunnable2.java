/*
 * Shows track info with no metadata. It removes dialog 3 and clears both the loading task and the
 * pending item. The title and description come from the item, the other fields are blank, and
 * dialog 2 opens.
 */
package com.mivorio.dev84358.app115045;

final class ShowTrackInfoErrorRunnable2 implements Runnable {
	private final Podcast7405 podcast;
	private final AudioItem item;

	ShowTrackInfoErrorRunnable2(Podcast7405 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);

		podcast.infoLoadingTask = null;

		// Here the item is cleared before the fields are set.
		podcast.trackInfoItem = null;

		// Show basic track information without additional metadata.
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";

		podcast.trackInfoDescription = item.getDescription();

		// The scroll offset is reset so the dialog starts at the top.
		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;

		podcast.showDialog(2);

		AnalyticsTracker.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
