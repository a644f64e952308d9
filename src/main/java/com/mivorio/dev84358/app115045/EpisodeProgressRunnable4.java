/*
 * Self-rescheduling runnable that copies the audio service position to the episode's seek bar and
 * time text while the service is playing or paused.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressRunnable4 implements Runnable {
    final Podcast7407_Episode episode;

    EpisodeProgressRunnable4(Podcast7407_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean podcast_track = false;
			if (episode.playlist != null) {
				podcast_track = episode.playlist.isSameSource(episode.audioService.getPlaylist());
			}
			// The bar moves only when the service plays this episode's playlist at the same track
			// index, so another track's position is not shown here.
			if (podcast_track && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
				int service_position = episode.audioService.getPosition();
				// A position of 0 or less is shown as 0 and "0:00".
				if (service_position > 0) {
					episode.seekBar.setProgress(service_position);
					episode.setCurrentTime(TimeFormatter.formatMillis(service_position));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
                }
            }
			if (episode.audioService.isPlaying()) {
				// It reposts itself through episode.progressUpdater once a second only while
				// playing, so a pause ends the loop after one refresh.
				episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }
}
