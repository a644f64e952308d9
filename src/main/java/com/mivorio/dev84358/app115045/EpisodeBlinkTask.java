/*
 * Runnable that switches the episode's current-time text between visible and invisible on each
 * run, then flips blinkVisible. It does nothing while the view is null and never reposts itself.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeBlinkTask implements Runnable {

    final Podcast7411_Episode episode;

    EpisodeBlinkTask(Podcast7411_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.blinkVisible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.blinkVisible = !episode.blinkVisible;
        }
    }
}
