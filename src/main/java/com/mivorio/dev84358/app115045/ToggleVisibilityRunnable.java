/*
 * Makes the playlist screen's current-time view blink. Each run shows the view when
 * trackInfoRequested is true and hides it otherwise, then inverts the flag for the next run.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Podcast379 podcast;

    ToggleVisibilityRunnable(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.trackInfoRequested)
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            else
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            podcast.trackInfoRequested = !podcast.trackInfoRequested;
        }
    }
}
