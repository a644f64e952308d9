package com.mivorio.dev84358.app115045;

import android.view.View;

/**
 * A task that toggles the visibility of the current time view.
 */
final class Podcast380BlinkTask implements Runnable {

	/** The parent Activity. */
	final Podcast380 podcast;

	Podcast380BlinkTask(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	@Override
	public final void run() {

		if(podcast.currentTimeView != null) {

			// pendingFlag holds the blink phase. Each run shows or hides the text, then flips the
			// flag for the next run.
			if(podcast.pendingFlag) {

				// show text
				podcast.currentTimeView.setVisibility(View.VISIBLE);

			} else {

				// hide text
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// reverse flag...
			podcast.pendingFlag = !podcast.pendingFlag;
		}
	}
};
