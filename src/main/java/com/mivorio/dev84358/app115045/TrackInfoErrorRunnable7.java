/*
 * Error path of the track-info lookup: it removes the progress dialog, clears the task and item,
 * and shows the info dialog with only title and description filled and the other fields empty. The
 * Analytics event label marks the error case.
 */
package com.mivorio.dev84358.app115045;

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
        this.podcast.trackInfoTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;

        this.podcast.showingTrackInfo = true;

        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");

    }
}
