package com.mivorio.dev84358.app115045;

// Used when we have media metadata
final class Podcast384MediaInfoCallback implements 
		MetadataCallback {
	final AudioItem item;
	final Podcast384 podcast;

	Podcast384MediaInfoCallback(
			final Podcast384 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onMetadataReady(final TrackMetadata imd) {
		// Let dialog know what we have
		podcast.removeDialog(3);
		// The teardown order matches the stream callback: progress dialog, then task, then
		// fields, then dialog 2.
		podcast.trackInfoTask = null;

		podcast.trackInfoTitle = item.getTitle();
		// Null metadata blanks artist, album and year so stale values are not shown. Non-null
		// values are stored as returned.
		if (imd != null) {
			podcast.trackInfoArtist = imd.getArtist();
			podcast.trackInfoAlbum = imd.getAlbum();
			podcast.trackInfoYear = imd.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// Media metadata has no stream statistics, so the stream text is cleared.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		// And show the dialog
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
