/*
 * Runnable that makes the podcast screen's current-time view blink. Each run shows or hides the
 * view according to the pendingDownload flag of the Podcast7404 it holds, then flips that flag.
 * Nothing changes while the view is null.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Podcast7404 podcast;

    BlinkRunnable4(Podcast7404 podcast7404) {
        podcast = podcast7404;
    }

    // Toggles the current time view so that it blinks
    @Override
    public final void run() {
        if(podcast.timeCurrentView != null) {
            if(podcast.pendingDownload) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingDownload = !podcast.pendingDownload;
        }
    }
}
