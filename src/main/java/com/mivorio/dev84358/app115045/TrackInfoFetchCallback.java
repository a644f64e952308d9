/*
 * Receives fetched track metadata, removes dialog 3, fills the list screen's track info fields
 * from the metadata and the item, and shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev84358.app115045;

class TrackInfoFetchCallback implements MetadataCallback {
	final Podcast723 podcast;
	final AudioItem item;
	TrackInfoFetchCallback(Podcast723 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
		
	}

	@Override
	public void onMetadataReady(TrackMetadata meta) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		
		podcast.trackInfoTitle = item.getTitle();
		// A null result sets artist, album and year to empty strings, so values from an earlier
		// track are not shown.
		if (meta != null) {
			podcast.trackInfoArtist = meta.getArtist();
			podcast.trackInfoAlbum = meta.getAlbum();
			podcast.trackInfoYear = meta.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;
		
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");

	}
	
}
