/*
 * Handles user drags on the episode seek bar while the audio service is bound. It seeks the
 * service only if the service is playing this screen's track, but on every such drag it updates
 * the time label and stores the position as the current file's cached progress.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast10526_Episode episode;

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Calls to setProgress from the progress updater have fromUser false, so they never seek
		// back into the service.
		if (fromUser && this.episode.audioService != null) {
			boolean playlistMatch = false;
			if (this.episode.playlist != null) {
				playlistMatch = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
			}
			final boolean playingMatch = playlistMatch && this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
			if (playingMatch) {
				this.episode.audioService.seekTo(progress);
			}
			this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (this.episode.audioCacheService != null) {
				// Progress is keyed by the current file name, so a position dragged on a track
				// that is not playing is still kept by the cache service.
				this.episode.audioCacheService.setProgress(this.episode.getCurrentFilename(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
	
	EpisodeSeekBarListener(final Podcast10526_Episode episode) {
		this.episode = episode;
	}
	
}
