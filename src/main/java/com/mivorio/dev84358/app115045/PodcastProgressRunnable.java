package com.mivorio.dev84358.app115045;

final class PodcastProgressRunnable implements Runnable {
	final Podcast378 podcast;

	PodcastProgressRunnable(Podcast378 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run() 
	{
		if(this.podcast.audioService != null) {
			// Make sure we have a time control
			if(this.podcast.seekBar != null) {
				// Get the position
				final int currentPosition = this.podcast.audioService.getPosition();

				// Check the validity of the position
				if(currentPosition != -1) {
					// Set progress
					this.podcast.seekBar.setProgress(currentPosition);

					// Update current display
					this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
				} else {
					// Set progress
					this.podcast.seekBar.setProgress(currentPosition);

					// Set time to 0
					this.podcast.setCurrentTimeText("0:00");
				}

				// Play it again
				if(this.podcast.audioService.isPlaying()) {
					// Reposts every 1000 ms only while playing.
					this.podcast.seekBar.postDelayed(this.podcast.updateTask, 1000);
				}
			}
			// With no seek bar, nothing is reposted.
		}		
	}
}
