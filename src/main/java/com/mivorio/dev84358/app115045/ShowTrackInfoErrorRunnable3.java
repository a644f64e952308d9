/*
 * Fallback for when the item's metadata cannot be read: it still opens the info dialog, showing
 * only the item's title and description. It clears the task and pending item first, and records
 * the error variant in analytics.
 */
package com.mivorio.dev84358.app115045;

final class ShowTrackInfoErrorRunnable3
implements Runnable {

    ShowTrackInfoErrorRunnable3(final Podcast7408 container, final AudioItem item) {
        this.container = container;
        this.item = item;
    }

    @Override
    public final void run() {
        container.removeDialog(3);
        container.trackInfoTask = null;
        container.trackInfoItem = null;

        container.trackTitle = item.getTitle();
        container.trackArtist = "";
        container.trackAlbum = "";
        container.trackYear = "";
        container.trackShoutcast = "";
        container.trackDescription = item.getDescription();
        // Reset so the dialog opens scrolled to the top, as in the successful paths.
        container.scrollY = 0;
        container.showingTrackInfo = true;
        container.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    final Podcast7408 container;
    final AudioItem item;
}
