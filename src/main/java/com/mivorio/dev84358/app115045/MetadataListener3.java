/*
 * Metadata callback that removes dialog 3, fills the Podcast7407 track info fields from the item
 * and the returned metadata, and shows dialog 2 with an Analytics event.
 */
package com.mivorio.dev84358.app115045;

final class MetadataListener3 implements MetadataCallback {
    final Podcast7407 podcast;
    final AudioItem item;

    MetadataListener3(Podcast7407 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(TrackMetadata meta) {
        podcast.removeDialog(3);
		podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        // A null metadata result still opens the dialog, with empty artist, album and year.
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

		// With trackInfoTask already cleared above, no lookup remains recorded when the dialog is
		// shown.
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
