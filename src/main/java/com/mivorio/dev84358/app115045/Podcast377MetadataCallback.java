package com.mivorio.dev84358.app115045;

/**
 * Podcast377's track info for a file or an asset: artist, album and year from the file's
 * metadata, title and description from the item, then dialog 2 in place of dialog 3.
 */
final class Podcast377MetadataCallback implements MetadataCallback {
    final Podcast377 podcast;
    final AudioItem item;

    Podcast377MetadataCallback(Podcast377 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(TrackMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Without metadata the fields are blanked, not kept from an earlier track.
        this.podcast.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
        this.podcast.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
        this.podcast.trackInfoYear = metadata != null ? metadata.getYear() : "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
