package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeBlinkRunnable5 implements Runnable {
	final Podcast7404_Episode episode;

	EpisodeBlinkRunnable5(Podcast7404_Episode episode1) {
		episode = episode1;
	}

	// Toggles the current time view so that it blinks
	@Override
	public final void run() {
		if(episode.timeCurrent != null) {
			if(episode.blinkVisible) {
				episode.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				episode.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// Each run flips blinkVisible, alternating visible and invisible. Nothing flips while
			// timeCurrent is null.
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
