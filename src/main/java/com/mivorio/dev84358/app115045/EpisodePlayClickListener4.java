/*
 * When clicked, starts the episode screen's track in its current playMode and records a Play
 * analytics event.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

class EpisodePlayClickListener4 implements View.OnClickListener {
	
	final Podcast384_Episode episode;
	EpisodePlayClickListener4(Podcast384_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onClick(View v) {
		episode.playTrack(episode.playMode);
		// Logged only after playTrack returns normally.
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast384");

	}
}
