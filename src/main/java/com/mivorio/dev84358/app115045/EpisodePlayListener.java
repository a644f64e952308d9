/*
 * Click listener that starts episode playback in its preferred play mode and then records a play
 * event with Analytics.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayListener implements View.OnClickListener {
    final Podcast7407_Episode episode;

    @Override
    public final void onClick(View view) {
		episode.startPlayback(episode.preferredPlayMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7407");
	}

	private EpisodePlayListener(Podcast7407_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The unused byte parameter gives package code a way to reach the private constructor.
	 */
	EpisodePlayListener(Podcast7407_Episode episode, byte b) {
		this(episode);
	}
}
