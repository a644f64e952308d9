/*
 * Fallback runnable for a failed metadata lookup. It removes dialog 3 and clears the task and item
 * references. It fills the track-info fields from the item alone, with empty artist, album, year
 * and shoutcast, then shows dialog 2 and logs an error-labelled analytics event.
 */
package com.mivorio.dev84358.app115045;

final class ShowTrackInfoErrorTask implements Runnable {

    final Podcast7411 podcast;
    final AudioItem item;

    ShowTrackInfoErrorTask(Podcast7411 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // Unable to load track metadata, show the basic item details instead
        podcast.removeDialog(3);
        podcast.trackInfoTask = null;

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
        Analytics.trackEvent("Podcast",
                "Show Track Info",
                "Error (AssetFileDescriptor)"
        );
    }
}
