package com.mivorio.dev84358.app115045;

/**
 * Builds the track info dialog for a file item from its loaded artist, album and year.
 */
final class ShowFileMetadataCallback
implements MetadataListener {

    ShowFileMetadataCallback(final Podcast7408 container,
                             final AudioItem item) {
        this.container = container;
        this.item = item;
    }

    /**
     * Fills the track info dialog from the file's metadata.
     */
    @Override
    public final void onMetadataLoaded(final MediaMetadata result) {
        container.removeDialog(3);
        Podcast7408.clearTrackInfo(container);
        container.trackTitle = item.getTitle();

        // Without metadata, these three fields become empty strings rather than null.
        if (result != null) {
            container.trackArtist = result.getArtist();
            container.trackAlbum = result.getAlbum();
            container.trackYear = result.getYear();
        } else {
            container.trackArtist = "";
            container.trackAlbum = "";
            container.trackYear = "";
        }

        // Files have no Shoutcast details, so that section stays empty.
        container.trackShoutcast = "";
        container.trackDescription = item.getDescription();
        Podcast7408.prepareTrackInfo(container);
        container.showingTrackInfo = true;
        Podcast7408.resetTrackInfo(container);
        container.showDialog(2);
        Analytics.trackDetailEvent("Podcast", "Show Track Info", "MediaMetadata");
    }

    final Podcast7408 container;
    final AudioItem item;
}
