/*
 * Receives media metadata for a track and fills the screen's track-info fields before showing
 * dialog 2. It first removes dialog 3 and drops the finished task. Title and description come from
 * the item. Artist, album and year come from the metadata, or are set to empty strings when no
 * metadata arrived.
 */
package com.mivorio.dev84358.app115045;

final class MetadataCallback2 implements MetadataCallback {
    final Podcast379 podcast;
    final AudioItem item;

    MetadataCallback2(Podcast379 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(TrackMetadata metadata) {
        podcast.removeDialog(3);
        podcast.infoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        if (metadata == null) {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        } else {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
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
