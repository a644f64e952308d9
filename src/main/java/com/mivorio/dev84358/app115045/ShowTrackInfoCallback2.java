package com.mivorio.dev84358.app115045;

/**
 * Fills the track info fields from a metadata lookup for one item, then swaps dialog 3 for dialog
 * 2.
 */
final class ShowTrackInfoCallback2 implements TrackMetadataCallback {

    final Podcast7411 podcast;
    final AudioItem item;

    ShowTrackInfoCallback2(Podcast7411 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onResult(TrackMetadata metadata) {
        // Track information lookup has finished
        podcast.removeDialog(3);
        podcast.resetTrackInfoTask();

        podcast.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year left blank.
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
        podcast.loadTrackInfoFields();
        // The dialog's cancel and dismiss listeners clear this flag again.
        podcast.showingTrackInfo = true;
        podcast.resetTrackInfoFields();
        podcast.showDialog(2);
        Analytics.logEvent("Podcast",
                "Show Track Info",
                "MediaMetadata"
        );
    }
}
