/*
 * Scrolls the given view to the screen's saved trackInfoScrollY offset, keeping the horizontal
 * offset at 0.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Podcast379 podcast;
    final ScrollView scrollView;

    ScrollRunnable(Podcast379 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
