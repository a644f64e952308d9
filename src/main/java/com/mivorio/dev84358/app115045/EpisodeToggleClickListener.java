/*
 * Button handler that calls pausePlayback on the episode; the byte constructor only gives a
 * package-visible entry to the private one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeToggleClickListener implements View.OnClickListener {

	private EpisodeToggleClickListener(Podcast7408_Episode episode) {
		this.episode = episode;
	}

	EpisodeToggleClickListener(Podcast7408_Episode episode, byte ignored) {
		this(episode);
	}

	@Override
	public final void onClick(View button) {
		episode.pausePlayback();
	}

	final Podcast7408_Episode episode;

}
