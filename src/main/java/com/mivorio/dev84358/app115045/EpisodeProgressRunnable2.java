/*
 * Moves the episode's seek bar and time label to the service's position, and reposts itself every
 * second through the seek bar while playing.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressRunnable2 implements Runnable {
	private final Podcast7405_Episode episode;

	EpisodeProgressRunnable2(Podcast7405_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.seekBar == null || episode.audioService == null) {
			return;
		}

		if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
			boolean matchingPlaylist = episode.playlist != null && episode.playlist.isSameSource(episode.audioService.getPlaylist());
			// The display changes only when the service holds this playlist at this track; for
			// other tracks the loop still reschedules without touching it.
			boolean matchingItem = matchingPlaylist && episode.audioService.getTrackIndex() == episode.currentTrack;
			if (matchingItem) {
				int position = episode.audioService.getPosition();
				if (position > 0) {
					episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					// Reset the display.
					episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
				}
			}

			// Track playback progress, but only when actually playing.
			if (episode.audioService.isPlaying()) {
                // Once paused or stopped, no repost happens, so another post is needed to restart
                // updates.
                episode.seekBar.postDelayed(episode.progressRunnable, 1000);
            }
        }
	}
}
