/*
 * Makes the episode's current-time text blink: each run shows or hides it by the current value of
 * audioCacheBound and then flips that flag; nothing happens while the text view is null.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeBlinkRunnable6 implements Runnable {
    final Podcast7406_Episode episode;

    EpisodeBlinkRunnable6(Podcast7406_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.currentTimeText != null) {
            if (this.episode.audioCacheBound) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.audioCacheBound = !this.episode.audioCacheBound;
        }
    }
}
