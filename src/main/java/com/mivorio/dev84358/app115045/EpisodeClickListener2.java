/*
 * Click listener that pauses playback on the episode screen. The byte constructor ignores its byte
 * and delegates to the private one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeClickListener2 implements View.OnClickListener {
	final Podcast7404_Episode episode;

	private EpisodeClickListener2(Podcast7404_Episode episode1) {
		episode = episode1;
	}

	EpisodeClickListener2(Podcast7404_Episode episode1, byte byte0) {
		this(episode1);
	}

	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
