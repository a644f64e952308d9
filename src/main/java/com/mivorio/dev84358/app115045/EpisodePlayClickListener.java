/*
 * When its view is clicked, starts playback in the episode screen's current playMode and then logs
 * a play event to Analytics for this podcast.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
	final Podcast10526_Episode episode;
	
	@Override
	public final void onClick(final View v) {
		this.episode.startPlayback(this.episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast10526");
	}
	
	EpisodePlayClickListener(final Podcast10526_Episode episode) {
		this.episode = episode;
	}

}
