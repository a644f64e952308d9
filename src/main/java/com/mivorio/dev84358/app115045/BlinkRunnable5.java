/*
 * Makes the podcast screen's current-time view blink: each run shows or hides it according to
 * pendingFlag and then flips that flag, and it does nothing while the view is null.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Podcast7406 podcast;

    BlinkRunnable5(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.pendingFlag) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.pendingFlag = this.podcast.pendingFlag ? false : true;
        }
    }
}
