/*
 * Click listener that calls pausePlayback on the episode; the byte-taking constructor only
 * forwards to the private one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayPauseListener2 implements View.OnClickListener {
    final Podcast7407_Episode episode;

    @Override
    public final void onClick(View view) {
		episode.pausePlayback();
	}

	private EpisodePlayPauseListener2(Podcast7407_Episode episode) {
		this.episode = episode;
	}

	EpisodePlayPauseListener2(Podcast7407_Episode episode, byte b) {
		this(episode);
	}
}
