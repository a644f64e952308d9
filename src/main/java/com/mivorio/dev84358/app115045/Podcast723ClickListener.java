/*
 * Click listener that pauses playback on the Podcast723 episode screen. The two-argument
 * constructor ignores its byte and delegates to the one-argument one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class Podcast723ClickListener implements View.OnClickListener {
	final Podcast723_Episode episode;

	Podcast723ClickListener(Podcast723_Episode episode1) {
		episode = episode1;
	}

	Podcast723ClickListener(Podcast723_Episode episodeEpisodePlayClickListener, byte byte0) {
	    this(episodeEpisodePlayClickListener);
	}

	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}
}
