/*
 * Metadata callback that fills the podcast's track-info fields and shows dialog 2. It removes
 * dialog 3 and drops the task reference. Title and description come from the item; artist, album
 * and year come from the metadata.
 */
package com.mivorio.dev84358.app115045;

final class ShowTrackInfoCallback2 implements MetadataCallback {

    final Podcast7411 podcast;
    final AudioItem item;

    ShowTrackInfoCallback2(Podcast7411 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(TrackMetadata metadata) {
        // Track information lookup has finished
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

        podcast.trackInfoTitle = item.getTitle();
        // A null metadata result still opens the dialog, with empty artist, album and year.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // Reset so that a ScrollToPositionTask run for the new dialog scrolls to the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast",
                "Show Track Info",
                "MediaMetadata"
        );
    }
}
