/*
 * Error path for track info: it closes dialog 3 and drops the task and the pending item. It fills
 * the info fields with the item's title and description and leaves the metadata fields empty. It
 * still shows dialog 2.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoErrorRunnable5 implements Runnable {
    final Podcast379 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable5(Podcast379 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.infoTask = null;
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
