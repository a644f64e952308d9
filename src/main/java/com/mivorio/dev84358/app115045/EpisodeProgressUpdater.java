/*
 * Refreshes the episode screen's seek bar and time label from the audio service. While audio
 * plays, it reposts the screen's progressUpdater on the seek bar one second later, so the loop
 * ends by itself on pause or stop.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressUpdater implements Runnable {
	final Podcast10526_Episode episode;

	@Override
	public final void run() {
		if (this.episode.seekBar != null && this.episode.audioService != null) {
			if (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused()) {
				boolean playlistMatch = false;
				if (this.episode.playlist != null) {
					playlistMatch = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
				}
				// The bar follows the service only when it plays this same list at this screen's
				// track index. For other tracks the loop keeps running but leaves the bar alone.
				final boolean playingMatch = playlistMatch && this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
				if (playingMatch) {
					final int position = this.episode.audioService.getPosition();
					// A position of 0 or below shows 0:00 with the bar at zero.
					if (position > 0) {
						this.episode.seekBar.setProgress(position);
						this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						this.episode.seekBar.setProgress(0);
						this.episode.setCurrentTime("0:00");
					}
				}
				if (this.episode.audioService.isPlaying()) {
					this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
				}
			}
		}
	}

	EpisodeProgressUpdater(final Podcast10526_Episode episode) {
		this.episode = episode;
	}
	
}
