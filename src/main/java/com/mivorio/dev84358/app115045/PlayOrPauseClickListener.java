/*
 * Passes a click on its view straight to the episode's pausePlayback, with nothing else done here.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PlayOrPauseClickListener implements View.OnClickListener {
	private final Podcast7405_Episode episode;

	PlayOrPauseClickListener(Podcast7405_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View v) {
		episode.pausePlayback();
	}
}
