/*
 * Copies the audio service's position into the list screen's seek bar and time text. It reposts
 * playbackProgressUpdater each second while audio is playing.
 */
package com.mivorio.dev84358.app115045;

class PlaybackProgressUpdater implements Runnable {
	final Podcast723 podcast;
	PlaybackProgressUpdater(Podcast723 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		if (podcast.audioService != null) {
			if (podcast.seekBar != null) {
				int currentPosition = podcast.audioService.getPosition();
				// A position of -1 is still passed to setProgress as is, but the text shows 0:00.
				if (currentPosition != -1) {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));
				} else {
					podcast.seekBar.setProgress(currentPosition);
					podcast.setCurrentTimeText("0:00");
				}
				
				if (podcast.audioService.isPlaying()) {
					podcast.seekBar.postDelayed(podcast.playbackProgressUpdater, 1000);
				}
			}
		}
		
	}
	
	
}
