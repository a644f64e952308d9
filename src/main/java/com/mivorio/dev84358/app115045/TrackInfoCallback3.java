/*
 * Receives the result of a track-info lookup: it removes the progress dialog (id 3), fills the
 * podcast's track-info fields and opens the info dialog (id 2). A null metadata gives empty
 * artist, album and year, and the shoutcast field is always empty.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoCallback3 implements MetadataCallback {
    final AudioItem item;
    final Podcast7406 podcast;

    TrackInfoCallback3(Podcast7406 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onMetadataReady(TrackMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;

        this.podcast.trackInfoTitle = this.item.getTitle();
        if (metadata != null) {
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

        // Scroll position is reset so the new info opens at the top.
        this.podcast.trackInfoScrollY = 0;

        // The fields and flag are set before showDialog so the dialog is built from them.
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);

        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
