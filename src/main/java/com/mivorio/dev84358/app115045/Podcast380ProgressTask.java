package com.mivorio.dev84358.app115045;

/**
 * A task for incrementing a progress bar via a handler loop.
 */
final class Podcast380ProgressTask implements Runnable {

	/** The parent Activity. */
	final Podcast380 podcast;

	Podcast380ProgressTask(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	@Override
	public final void run() {

		if(podcast.audioService != null) {
			// Without a progress bar the task is not posted again.
			if(podcast.progressBar != null) {

				final int currentPosition = podcast.audioService.getPosition();
				// -1 means there is no position; the bar is set to -1 too and the text to 0:00.
				if(currentPosition != -1) {

					// update the progress bar
					podcast.progressBar.setProgress(currentPosition);
					podcast.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));

				} else {

					// position -1, so reset the progress bar too...
					podcast.progressBar.setProgress(currentPosition);
					podcast.setCurrentTimeText("0:00");
				}

				// keep the animation going if the media is still playing...
				if(podcast.audioService.isPlaying()) {

					// Posts refreshRunnable again every 1000 ms while playing; otherwise the loop
					// ends.
					podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000L);
				}

			}
		}
	}
};
