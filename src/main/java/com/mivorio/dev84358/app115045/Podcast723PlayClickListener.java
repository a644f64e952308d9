package com.mivorio.dev84358.app115045;

import android.view.View;

/**
 * Starts playback in the episode's current playMode, then logs a Play analytics event.
 */
final class Podcast723PlayClickListener implements View.OnClickListener {
	final Podcast723_Episode episode;

	Podcast723PlayClickListener(Podcast723_Episode episode1) {
		episode = episode1;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor.
	 */
	Podcast723PlayClickListener(Podcast723_Episode episode1, byte byte0) {
		this(episode1);
	}

	@Override
	public final void onClick(View v) {
		episode.playTrack(episode.playMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast723");
	}
}
