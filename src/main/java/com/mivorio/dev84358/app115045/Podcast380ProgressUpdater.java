package com.mivorio.dev84358.app115045;

// Update playback position of the SeekBar
final class Podcast380ProgressUpdater implements Runnable {
	final Podcast380_Episode episode;
	
	Podcast380ProgressUpdater(final Podcast380_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public final void run() {
		// This polls only while the service is playing or paused. Otherwise it returns without
		// rescheduling, and the loop ends.
		if (episode.seekBar != null && episode.audioService != null &&
				(episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Only set it if the AudioService has this track
    		boolean playing = episode.playlist != null && 
    				episode.playlist.isSameSource(episode.audioService.getPlaylist());
    		playing = playing && episode.audioService.getTrackIndex() == episode.currentTrack;
			if (playing) {
				// A position of zero or less resets the bar and shows 0:00.
				final int pos = episode.audioService.getPosition();
		        // Move the SeekBar
				if (pos > 0) {
					episode.seekBar.setProgress(pos);
					episode.setCurrentTime(TimeFormatter.formatMillis(pos));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}

			// The next poll is scheduled whenever the service plays, even on another track. Once
			// playback is paused or stopped the loop ends until something posts it again.
			if (episode.audioService.isPlaying())
				// Poll again in 1s
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
		}
	}
}
