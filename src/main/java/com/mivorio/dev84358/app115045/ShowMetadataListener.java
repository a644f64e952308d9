/*
 * When metadata arrives, this removes dialog 3 and clears the loading task. It fills the
 * activity's track-info fields from the item and the metadata, then opens dialog 2.
 */
package com.mivorio.dev84358.app115045;

final class ShowMetadataListener implements MetadataCallback {
	private final Podcast7405 podcast;
	private final AudioItem item;

	ShowMetadataListener(Podcast7405 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadataReady(TrackMetadata metadata) {
		podcast.removeDialog(3);

		podcast.infoLoadingTask = null;

		podcast.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with artist, album and year left blank.
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";

		podcast.trackInfoDescription = item.getDescription();

		// The offset is reset so scrolling from earlier info does not carry over.
		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;

		// The item is cleared so a saved state does not fetch it again.
		podcast.trackInfoItem = null;

		podcast.showDialog(2);

		AnalyticsTracker.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
