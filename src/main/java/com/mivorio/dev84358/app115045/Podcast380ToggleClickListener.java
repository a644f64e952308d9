/*
 * On a click, passes control to the episode's pausePlayback; the clicked view is not used.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

// Pauses playback
final class Podcast380ToggleClickListener implements View.OnClickListener {
	final Podcast380_Episode episode;
	
	Podcast380ToggleClickListener(final Podcast380_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void onClick(final View v) {
		episode.pausePlayback();
	}
}
