/*
 * Each run toggles the visibility of the podcast screen's current-time view, using the shared
 * autoPlayPending flag as the blink phase. A null view leaves the flag unchanged.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Podcast10526 podcast;

	@Override
	public final void run() {
		if (this.podcast.timeCurrentView != null) {
			if (this.podcast.autoPlayPending) {
				this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.podcast.autoPlayPending = !this.podcast.autoPlayPending;
		}
	}
	
	BlinkRunnable(final Podcast10526 podcast) {
		this.podcast = podcast;
	}
	
}
