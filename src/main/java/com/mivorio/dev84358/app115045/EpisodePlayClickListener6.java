/*
 * Play button handler that starts the episode's track in its current playMode and records a "Play"
 * analytics event.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayClickListener6 implements View.OnClickListener {

	private EpisodePlayClickListener6(Podcast7408_Episode episode) {
		this.episode = episode;
	}

	/**
	 * The byte argument is unused; it only gives a package-visible constructor distinct from the
	 * private one.
	 */
	EpisodePlayClickListener6(Podcast7408_Episode episode, byte ignored) {
		this(episode);
	}

	@Override
	public final void onClick(View button) {
		episode.playTrack(episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7408");
	}

	final Podcast7408_Episode episode;

}
