/*
 * Updates the episode's seek bar and time text from the playback position, then posts
 * progressUpdater again after 1000 ms while playback continues. The position is shown only when
 * the service is on this episode's playlist source and track. A null seek bar or service ends the
 * loop.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressRunnable5 implements Runnable {

	EpisodeProgressRunnable5(final Podcast7408_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null) {
			if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
				boolean correctPlaylist = episode.playlist != null
						&& episode.playlist.isSameSource(episode.audioService
								.getPlaylist());
				// Both checks must pass; otherwise the bar keeps its current value but
				// rescheduling still happens below.
				boolean correctTrack = correctPlaylist
						&& episode.audioService.getTrackIndex() == episode.currentTrack;
				if (correctTrack) {
					int progress = episode.audioService.getPosition();

					// Any position of 0 or less shows the bar at 0 and "0:00"; a positive value
					// such as 5000 ms is formatted by TimeFormatter.
					if (progress > 0) {
						episode.seekBar.setProgress(progress);
						episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
					} else {
						episode.seekBar.setProgress(0);
						episode.setCurrentTimeText("0:00");
					}
				}
			}

			// Rescheduling depends only on playing, so a paused service ends the update loop after
			// one refresh.
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
			}
		}
	}

	final Podcast7408_Episode episode;

}
