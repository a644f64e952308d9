/*
 * Makes the episode's current-time text blink. Each run shows or hides the text from the episode's
 * cacheBound flag, then flips that flag so the next run does the opposite. CacheConnection also
 * sets this flag when the service connects and clears it when it disconnects.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Podcast378_Episode episode;

    BlinkRunnable3(Podcast378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheBound)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            episode.cacheBound = !episode.cacheBound;
        }
    }
}
