/*
 * Once metadata is ready, fills the Podcast10526 screen's track info fields and replaces dialog 3
 * with dialog 2. Artist, album and year come from the metadata, or are blank when it is null.
 * Title and description always come from the item, and the stream text is always blank.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoLoadedListener implements MetadataCallback {
	final Podcast10526 podcast;
	final AudioItem item;
	
	@Override
	public final void onMetadataReady(final TrackMetadata metadata) {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		// A null result still opens the dialog, just with the three tag fields empty.
		if (null != metadata) {
			this.podcast.trackInfoArtist = metadata.getArtist();
			this.podcast.trackInfoAlbum = metadata.getAlbum();
			this.podcast.trackInfoYear = metadata.getYear();
		} else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoItem = null;
		this.podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
	
	TrackInfoLoadedListener(final Podcast10526 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
}
