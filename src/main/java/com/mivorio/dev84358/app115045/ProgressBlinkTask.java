/*
 * Runnable that switches the podcast's current-time view between visible and invisible, using
 * pendingFlag as the phase and flipping it on each run. Nothing happens while the view is null.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class ProgressBlinkTask implements Runnable {

    final Podcast7411 podcast;

    ProgressBlinkTask(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.pendingFlag) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingFlag = !podcast.pendingFlag;
        }
    }
}
