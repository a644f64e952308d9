package com.mivorio.dev84358.app115045;

/**
 * Shows the track info dialog with only the item's own title and description when the metadata
 * lookup fails.
 */
final class TrackInfoErrorRunnable7 implements Runnable {
    final AudioItem item;
    final Podcast7406 podcast;

    TrackInfoErrorRunnable7(Podcast7406 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast7406.clearTrackInfo(this.podcast);
        Podcast7406.resetTrackInfoState(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        // Metadata fields are blanked so no values from an earlier track remain.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast7406.populateTrackInfo(this.podcast);

        this.podcast.showingTrackInfo = true;

        this.podcast.showDialog(2);
        // A separate analytics label tells this path apart from the successful metadata path.
        Analytics.trackView("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");

    }
}
