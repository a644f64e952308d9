/*
 * Makes the current-time view blink. Each run sets the view's visibility from trackInfoRequested
 * and then flips that flag, so successive runs alternate between visible and invisible. A null
 * view leaves both the view and the flag alone.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class BlinkIndicatorRunnable
implements Runnable {
    final Podcast375 podcast;

    BlinkIndicatorRunnable(Podcast375 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.trackInfoRequested) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Podcast375 podcast375 = this.podcast;
            boolean toggled = !podcast375.trackInfoRequested;
            podcast375.trackInfoRequested = toggled;
        }
    }
}
