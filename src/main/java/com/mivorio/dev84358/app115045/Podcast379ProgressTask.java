package com.mivorio.dev84358.app115045;

/**
 * A task for incrementing a progress bar via a handler loop.
 */
final class Podcast379ProgressTask implements Runnable {

	/** The parent Activity. */
	final Podcast379_Episode episode;

	Podcast379ProgressTask(final Podcast379_Episode episode) {

		this.episode = episode;
	}

	@Override
	public final void run() {

		// Runs only while playing or paused; when stopped, nothing is updated and the task is not
		// posted again.
		if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {

			// don't animate if the playlist's selected track does not
			// match the loaded UI...
			final boolean activePlaylist = (episode.playlist != null && episode.playlist.isSameSource(episode.audioService.getPlaylist()));
			final boolean currentItem = (activePlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex);

			if(currentItem) {

				final int position = episode.audioService.getPosition();
				// A zero or negative position resets both the bar and the text to 0:00.
				if(position > 0) {

					// update the progress bar
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));

				} else {

					// position reset... reset the progress bar too
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}

			// keep the animation going if the media is still playing...
			if(episode.audioService.isPlaying()) {

				// Posts itself again via progressUpdater every 1000 ms while playing; a pause ends
				// the loop after this last update.
				episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
			}
		}
	}
};
