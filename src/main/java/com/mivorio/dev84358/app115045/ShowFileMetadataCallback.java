/*
 * Receives the file metadata lookup result for one item, fills the container's track-info fields
 * from it, and opens the info dialog.
 */
package com.mivorio.dev84358.app115045;

final class ShowFileMetadataCallback
implements MetadataCallback {

    ShowFileMetadataCallback(final Podcast7408 container,
                             final AudioItem item) {
        this.container = container;
        this.item = item;
    }

    /**
     * Fills the track info dialog from the file's metadata.
     */
    @Override
    public final void onMetadataReady(final TrackMetadata result) {
        // Dialog 3 is removed and the task reference cleared before dialog 2 opens, so a later
        // cancel finds no running task.
        container.removeDialog(3);
        container.trackInfoTask = null;
        container.trackTitle = item.getTitle();

        if (result != null) {
            container.trackArtist = result.getArtist();
            container.trackAlbum = result.getAlbum();
            container.trackYear = result.getYear();
        } else {
            // A null result still opens the dialog, with blank fields instead of values left from
            // an earlier item.
            container.trackArtist = "";
            container.trackAlbum = "";
            container.trackYear = "";
        }

        // Files carry no stream statistics, so that section is always blank here.
        container.trackShoutcast = "";
        container.trackDescription = item.getDescription();
        container.scrollY = 0;
        container.showingTrackInfo = true;
        container.trackInfoItem = null;
        container.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }

    final Podcast7408 container;
    final AudioItem item;
}
