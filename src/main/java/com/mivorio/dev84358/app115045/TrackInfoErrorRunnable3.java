/*
 * Handles a failed track-info read on the podcast screen. It removes dialog 3, clears the pending
 * task and item, and sets the track-info title and description from the item, leaving artist,
 * album, year and stream text empty. It then resets the scroll position, marks the info as
 * showing, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoErrorRunnable3
implements Runnable {
    final Podcast10528 podcast;
    final AudioItem item;

    TrackInfoErrorRunnable3(Podcast10528 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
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
