package com.mivorio.dev84358.app115045;

import android.view.View;

class EpisodeStopClickListener implements View.OnClickListener {
	
	final Podcast384_Episode episode;
	EpisodeStopClickListener(Podcast384_Episode episode) {
		this.episode = episode;
	}
	
	/**
	 * Pause button; all work is done by pausePlayback.
	 */
	@Override
	public void onClick(View v) {
		episode.pausePlayback();

	}
	
	
}
