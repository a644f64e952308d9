/*
 * Click listener that starts playback on the episode screen in its current playbackMode, then logs
 * a Play event under the Podcast Episode analytics category.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayClickListener5 implements View.OnClickListener {
	final Podcast7404_Episode episode;

	private EpisodePlayClickListener5(Podcast7404_Episode episode1) {
		episode = episode1;
	}

	EpisodePlayClickListener5(Podcast7404_Episode episode1, byte byte0) {
		this(episode1);
	}

	@Override
	public final void onClick(View v) {
		Podcast7404_Episode.startPlayback(episode, episode.playbackMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast7404");
	}
}
