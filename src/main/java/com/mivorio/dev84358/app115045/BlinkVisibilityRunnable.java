/*
 * Blinks the episode's current-time text. Each run shows or hides the text according to
 * blinkVisible, then inverts blinkVisible, so repeated runs alternate the two states. When the
 * text view is null, nothing changes, not even the flag.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class BlinkVisibilityRunnable
implements Runnable {
    final Podcast10528_Episode episode;

    BlinkVisibilityRunnable(Podcast10528_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.blinkVisible) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            Podcast10528_Episode podcast10528_Episode = this.episode;
            boolean toggled = !podcast10528_Episode.blinkVisible;
            podcast10528_Episode.blinkVisible = toggled;
        }
    }
}
