/*
 * Handles a click by pausing the episode's playback. The constructor taking a byte only forwards
 * to the private one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeClickListener
implements View.OnClickListener {
    final Podcast10528_Episode episode;

    private EpisodeClickListener(Podcast10528_Episode episode) {
        this.episode = episode;
    }

    EpisodeClickListener(Podcast10528_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
