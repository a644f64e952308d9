/*
 * Handles a click by starting playback in the episode's current play mode and logging a play event
 * to analytics. The constructor taking a byte forwards to the private one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PlayButtonListener
implements View.OnClickListener {
    final Podcast10528_Episode episode;

    private PlayButtonListener(Podcast10528_Episode episode) {
        this.episode = episode;
    }

    PlayButtonListener(Podcast10528_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast10528");
    }
}
