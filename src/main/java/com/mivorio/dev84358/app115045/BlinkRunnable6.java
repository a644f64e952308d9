/*
 * Runnable that flips a time view between visible and invisible, using the autoplayPending flag of
 * Podcast7407 as the blink phase; run does not post itself again, so each call makes one flip.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class BlinkRunnable6 implements Runnable {
    final Podcast7407 podcast;

    BlinkRunnable6(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    // Toggles the visibility of the time display on each run
    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.autoplayPending) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Inverting the flag after setting visibility makes consecutive runs alternate; while
            // the view is null the flag is left unchanged.
            podcast.autoplayPending = !podcast.autoplayPending;
        }
    }
}
