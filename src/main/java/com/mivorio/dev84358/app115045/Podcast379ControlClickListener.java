/*
 * A click handler that asks the episode screen to pause playback.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

/**
 * A simple "pause" listener.
 * 
 */
final class Podcast379ControlClickListener implements View.OnClickListener {

	final Podcast379_Episode episode;

	private Podcast379ControlClickListener(final Podcast379_Episode episode) {

		this.episode = episode;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	Podcast379ControlClickListener(final Podcast379_Episode episode, final byte unused) {

		this(episode);
	}

	@Override
	public final void onClick(final View view) {

		episode.pausePlayback();
	}
}
