/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY and keeps x at 0. The
 * offset is read when the runnable runs, not when it is created.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
implements Runnable {
    final Podcast10528 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Podcast10528 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
