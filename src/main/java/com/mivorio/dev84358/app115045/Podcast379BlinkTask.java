package com.mivorio.dev84358.app115045;

import android.view.View;

/**
 * A task that toggles the visibility of the current time text.
 */
final class Podcast379BlinkTask implements Runnable {

	/** The parent Activity. */
	final Podcast379_Episode episode;

	Podcast379BlinkTask(final Podcast379_Episode episode) {

		this.episode = episode;
	}

	@Override
	public final void run() {

		if(episode.currentTimeText != null) {

			// cacheReady holds the blink phase. Each run shows or hides the text, then flips the
			// flag for the next run.
			if(episode.cacheReady) {

				// show text
				episode.currentTimeText.setVisibility(View.VISIBLE);

			} else {

				// hide text
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}

			// reverse flag...
			episode.cacheReady = !episode.cacheReady;
		}
	}
};
