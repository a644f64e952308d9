/*
 * Handles read track metadata for the podcast screen. It removes dialog 3, clears the task and
 * pending item, and fills the track-info fields, then shows dialog 2 and logs an analytics event.
 * The title and description always come from the item.
 */
package com.mivorio.dev84358.app115045;

final class TrackMetadataCallback
implements MetadataCallback {
    final Podcast10528 podcast;
    final AudioItem item;

    TrackMetadataCallback(Podcast10528 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(TrackMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result leaves artist, album and year as empty strings instead of copying them
        // from metadata.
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
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");

    }
}
