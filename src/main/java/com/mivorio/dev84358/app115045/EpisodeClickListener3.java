/*
 * Click listener that pauses playback on the episode it holds, whatever view was clicked.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeClickListener3 implements View.OnClickListener {

    final Podcast7411_Episode episode;

    EpisodeClickListener3(Podcast7411_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the one-argument form.
     */
    EpisodeClickListener3(Podcast7411_Episode episode, byte unused) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
