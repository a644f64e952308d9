/*
 * Each run flips the current-time label between visible and invisible and inverts pendingRefresh,
 * so repeated posting makes it blink. A missing label makes it a no-op.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeToggleVisibilityRunnable implements Runnable {
	private final Podcast7405_Episode episode;

	EpisodeToggleVisibilityRunnable(Podcast7405_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.currentTimeText == null) {
			return;
		}

		if (episode.pendingRefresh) {
            episode.currentTimeText.setVisibility(View.VISIBLE);
		} else {
            episode.currentTimeText.setVisibility(View.INVISIBLE);
		}
		episode.pendingRefresh = !episode.pendingRefresh;
	}
}
