/*
 * Runnable that flips the episode's currentTimeText between visible and invisible, using the
 * cacheServiceAttached flag of Podcast7407_Episode as the blink phase.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeBlinkRunnable7 implements Runnable {
    final Podcast7407_Episode episode;

    EpisodeBlinkRunnable7(Podcast7407_Episode episode) {
        this.episode = episode;
    }

    // Toggles the visibility of the time display on each run
    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheServiceAttached) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag is inverted after each flip so runs alternate; nothing changes while the
            // view is null.
            episode.cacheServiceAttached = !episode.cacheServiceAttached;
        }
    }
}
