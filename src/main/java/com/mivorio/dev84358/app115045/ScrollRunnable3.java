/*
 * Restores the track-info scroll view to the saved trackInfoScrollY when posted, with x fixed at
 * 0.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
    final Podcast7406 podcast;
    final ScrollView scrollView;

    ScrollRunnable3(Podcast7406 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
