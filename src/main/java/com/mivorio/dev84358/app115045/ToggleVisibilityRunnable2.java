/*
 * Each run flips timeCurrentView between visible and invisible and inverts pendingFlag, so
 * repeated runs make the time label blink. Nothing happens while the view is null.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class ToggleVisibilityRunnable2 implements Runnable {
	private final Podcast7405 podcast;

	ToggleVisibilityRunnable2(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		if (podcast.timeCurrentView == null) {
			return;
		}

		if (podcast.pendingFlag) {
			podcast.timeCurrentView.setVisibility(View.VISIBLE);
		} else {
			podcast.timeCurrentView.setVisibility(View.INVISIBLE);
		}
		podcast.pendingFlag = !podcast.pendingFlag;
	}
}
