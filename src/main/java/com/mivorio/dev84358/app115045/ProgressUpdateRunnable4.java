package com.mivorio.dev84358.app115045;

/**
 * Seek bar ticker. It updates only while the service is playing or paused and this episode is its
 * current track.
 */
final class ProgressUpdateRunnable4 implements Runnable {
	final Podcast377_Episode episode;

	ProgressUpdateRunnable4(Podcast377_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run() 
	{
		// Only update while the service is playing or paused
		if((this.episode.seekBar != null)&&(this.episode.audioService != null)&&(
				(this.episode.audioService.isPlaying())||(this.episode.audioService.isPaused()))) {
			// First, let's check for a playlist
			boolean isPlaylistLoaded;
			if(this.episode.playlist != null) {
				isPlaylistLoaded = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
			} else {
				isPlaylistLoaded = false;
			}

			// Now, if the playlist is loaded, do we match the track we're playing?
			final boolean isPlaylistCurrent = 
				(isPlaylistLoaded) &&
				(this.episode.audioService.getTrackIndex() == this.episode.trackIndex); 

			if(isPlaylistCurrent) {
				final int currentPosition = this.episode.audioService.getPosition();
				// A zero or negative position shows as 0 and "0:00" instead of being formatted.
				if(currentPosition > 0) {
					this.episode.seekBar.setProgress(currentPosition);
					this.episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					// Set the progress to 0
					this.episode.seekBar.setProgress(0);
					this.episode.setCurrentTime("0:00");
				}
			}

			// Try again later
			if(this.episode.audioService.isPlaying()) {
				this.episode.seekBar.postDelayed(this.episode.progressTicker, 1000);
			}
		}			
	}
}
