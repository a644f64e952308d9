/*
 * Click handler that pauses the episode's playback. The extra byte constructor argument is ignored
 * and only forwards to the private constructor.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class ControlClickListener implements View.OnClickListener {
    final Podcast378_Episode episode;

    private ControlClickListener(Podcast378_Episode episode) {
        this.episode = episode;
    }

    ControlClickListener(Podcast378_Episode episode, byte ignored) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
