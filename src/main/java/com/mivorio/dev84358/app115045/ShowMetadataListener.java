package com.mivorio.dev84358.app115045;

final class ShowMetadataListener implements MetadataListener {
	private final Podcast7405 podcast;
	private final AudioItem item;

	ShowMetadataListener(Podcast7405 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onMetadata(TrackMetadata metadata) {
		podcast.removeDialog(3);

		podcast.stopInfoProgress();

		podcast.trackInfoTitle = item.getTitle();

		// On a null result only title and description remain; the other fields are blanked so no
		// earlier item's values show.
		if (metadata != null) {
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// Media metadata has no stream info, so this is always cleared here.
		podcast.trackInfoShoutcast = "";

		podcast.trackInfoDescription = item.getDescription();

		podcast.sendScrollTop();

		podcast.showingTrackInfo = true;

		// The bitmap is made before the dialog is shown.
		podcast.makeBitmap();

		podcast.showDialog(2);

		AnalyticsTracker.trackInfoEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
