/*
 * Runnable that scrolls the given view to the podcast's trackInfoScrollY, read at the moment it
 * runs rather than when it is built.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Podcast7411 podcast;
    final ScrollView scrollView;

    ScrollToPositionTask(Podcast7411 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
