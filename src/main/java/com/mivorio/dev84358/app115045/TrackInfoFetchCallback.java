package com.mivorio.dev84358.app115045;

/**
 * Shows track info built from the file's metadata. A null result leaves artist, album and year
 * blank.
 */
class TrackInfoFetchCallback implements MetadataCallback {
	final Podcast723 podcast;
	final AudioItem item;
	TrackInfoFetchCallback(Podcast723 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
		
	}

	@Override
	public void onMetadata(TrackMetadata meta) {
		podcast.removeDialog(3);
		podcast.clearTrackInfoTask();
		
		podcast.trackInfoTitle = item.getTitle();
		if (meta != null) {
			podcast.trackInfoArtist = meta.getArtist();
			podcast.trackInfoAlbum = meta.getAlbum();
			podcast.trackInfoYear = meta.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		
		// Files carry no stream data, so the stream text is empty.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.prepareTrackInfo();
		
		podcast.showingTrackInfo = true;
		podcast.removeTrackInfoDialog();
		podcast.showDialog(2);
		Analytics.logDetailEvent("Podcast", "Show Track Info", "MediaMetadata");

	}
	
}
