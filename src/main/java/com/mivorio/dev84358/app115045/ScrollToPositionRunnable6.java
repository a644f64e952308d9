/*
 * Runnable that scrolls the given ScrollView vertically to podcast.trackInfoScrollY, which the
 * track info callbacks reset to 0 before showing their dialog.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
    final Podcast7407 podcast;
    final ScrollView scrollView;

    ScrollToPositionRunnable6(Podcast7407 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
