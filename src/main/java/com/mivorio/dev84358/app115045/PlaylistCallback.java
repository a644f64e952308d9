package com.mivorio.dev84358.app115045;

import android.view.View;

/**
 * Podcast377's blink: each run shows or hides time_current by the streamingEnabled toggle, then
 * flips the toggle.
 */
final class PlaylistCallback implements Runnable {
    final Podcast377 podcast;

    PlaylistCallback(Podcast377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.currentTimeView != null) {
            this.podcast.currentTimeView.setVisibility(this.podcast.streamingEnabled ? View.VISIBLE : View.INVISIBLE);
            this.podcast.streamingEnabled = !this.podcast.streamingEnabled;
        }
    }
}
