/*
 * A click handler that starts playback of the episode, then records a play event with analytics.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

/**
 * A simple "play" listener.
 * 
 */
final class Podcast379PlayClickListener implements View.OnClickListener {

	final Podcast379_Episode episode;

	private Podcast379PlayClickListener(final Podcast379_Episode episode) {

		this.episode = episode;
	}

	Podcast379PlayClickListener(final Podcast379_Episode episode, final byte unused) {

		this(episode);
	}

	@Override
	public final void onClick(final View view) {

		// The player mode is read from the episode's playerMode field at click time, not when the
		// listener was built.
		episode.playTrack(episode.playerMode);

		// analytics
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast379");
	}
}
