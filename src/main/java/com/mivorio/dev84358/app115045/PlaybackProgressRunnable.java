/*
 * Sets the list screen's progress bar and time label from the audio service position, reposting
 * itself every second while playing.
 */
package com.mivorio.dev84358.app115045;

final class PlaybackProgressRunnable implements Runnable {
	private final Podcast7405 podcast;

	PlaybackProgressRunnable(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		if (podcast.audioService == null) {
			return;
		}

		if (podcast.progressBar != null) {
			int position = podcast.audioService.getPosition();
			// A position of -1 shows "0:00" in the label instead of a formatted time.
			if (position != -1) {
				podcast.progressBar.setProgress(position);
				podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
			} else {
				// Reset the display.
				podcast.progressBar.setProgress(position);
				podcast.setCurrentTimeText("0:00");
			}

			// Track playback progress, but only when actually playing.
			if (podcast.audioService.isPlaying()) {
				podcast.progressBar.postDelayed(podcast.updateRunnable, 1000);
			}
		}
	}
}
