/*
 * On a click, starts playback in the episode's current play mode, then records a play event for
 * analytics.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

// Starts playback
final class Podcast380PlayClickListener implements View.OnClickListener {
	final Podcast380_Episode episode;
	
	Podcast380PlayClickListener(final Podcast380_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void onClick(final View v) {
		episode.startPlayback(episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast380");
	}
}
