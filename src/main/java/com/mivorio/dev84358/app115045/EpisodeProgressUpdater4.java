/*
 * Self-rescheduling Runnable that moves the episode seek bar and elapsed-time text while the
 * player is on this screen's track.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressUpdater4 implements Runnable {
	final Podcast7404_Episode episode;

	EpisodeProgressUpdater4(Podcast7404_Episode episodeActivity) {
		episode = episodeActivity;
	}

	@Override
	public final void run() {
		// If the seek bar or audio service is missing, or the player is neither playing nor
		// paused, it does nothing and does not reschedule.
		if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			boolean onCurrentTrack = false;
			if(episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
				onCurrentTrack = false;
				if(episode.playlist.isSameSource(playlist)) {
					int trackIndex = episode.audioService.getTrackIndex();
					onCurrentTrack = false;
					if(trackIndex == episode.currentTrack) {
						onCurrentTrack = true;
					}
				}
			}
			if(onCurrentTrack) {
				int position = episode.audioService.getPosition();
				// A position of 0 or below shows progress 0 and the text 0:00 rather than a
				// formatted time.
				if(position > 0) {
					episode.seekBar.setProgress(position);
					episode.setTimeCurrent(TimeFormatter.formatMillis(position));
				} else {
					episode.seekBar.setProgress(0);
					episode.setTimeCurrent("0:00");
				}
			}
			// It reposts itself after 1000 ms only while playing. A paused player gets one update
			// and the loop ends.
			if(episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressRunnable, 1000L);
			}
		}
	}
}
