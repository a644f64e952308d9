/*
 * Moves the SeekBar and time text to the service's playback position, and reposts itself every
 * second while the service is playing.
 */
package com.mivorio.dev84358.app115045;

// Update playback position of the SeekBar
final class Podcast384ProgressUpdater implements Runnable {
	final Podcast384 podcast;
	
	Podcast384ProgressUpdater(final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				final int pos = podcast.audioService.getPosition();
		        // Move the SeekBar
				if (pos != -1) {
					podcast.seekBar.setProgress(pos);
					podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
				} else {
					podcast.seekBar.setProgress(pos);
					podcast.setCurrentTimeText("0:00");
				}

				// Once playback stops, polling ends.
				if (podcast.audioService.isPlaying())
					// Poll again in 1s
					podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
			}
		}
	}
}
