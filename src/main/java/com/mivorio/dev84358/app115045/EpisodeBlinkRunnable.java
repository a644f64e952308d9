package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
	final Podcast10526_Episode episode;

	@Override
	public final void run() {
		// Each run flips the visibility of timeCurrentView. A null view leaves blinkVisible unchanged.
		if (this.episode.timeCurrentView != null) {
			if (this.episode.blinkVisible) {
				this.episode.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.episode.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.episode.blinkVisible = !this.episode.blinkVisible;
		}
	}
	
	EpisodeBlinkRunnable(final Podcast10526_Episode episode) {
		this.episode = episode;
	}

}
