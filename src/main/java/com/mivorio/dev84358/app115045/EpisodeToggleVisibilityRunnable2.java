/*
 * Each run flips the episode's current-time text between visible and invisible, using
 * audioCacheFlag as the phase, so posting it repeatedly makes the text blink. It does nothing
 * while the view is null.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeToggleVisibilityRunnable2 implements Runnable {

	EpisodeToggleVisibilityRunnable2(final Podcast7408_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.audioCacheFlag) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			// Flipped only when the view exists, so the phase pauses while the view is null.
			episode.audioCacheFlag = !episode.audioCacheFlag;
		}
	}

	final Podcast7408_Episode episode;

}
