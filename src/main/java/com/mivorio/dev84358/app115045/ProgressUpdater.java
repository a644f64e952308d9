/*
 * Updates the Podcast10526 progress bar and time label from the audio service's position. While
 * audio plays it reposts the screen's updateRunnable one second later, so the updates stop once
 * playback pauses or stops.
 */
package com.mivorio.dev84358.app115045;

final class ProgressUpdater implements Runnable {
	final Podcast10526 podcast;
	
	@Override
	public final void run() {
		if (this.podcast.audioService != null) {
			if (this.podcast.progressBar != null) {
				/* Update time on ProgressBar */
				final int position = this.podcast.audioService.getPosition();
				// A position of -1 is passed to the bar as-is and shows 0:00. Any other value,
				// including 0, is formatted as a time.
				if (position != -1) {
					this.podcast.progressBar.setProgress(position);
					this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					this.podcast.progressBar.setProgress(position);
					this.podcast.setCurrentTimeText("0:00");
				}
				if (this.podcast.audioService.isPlaying()) {
					this.podcast.progressBar.postDelayed(this.podcast.updateRunnable, 1000L);
				}
			}
		}
	}
	
	ProgressUpdater(final Podcast10526 podcast) {
		this.podcast = podcast;
	}
	
}
