package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
	private final Podcast7405_Episode episode;

	EpisodeSeekBarListener7(Podcast7405_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// No additional action necessary.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// No additional action necessary.
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags act; setProgress calls from the progress runnable arrive with fromUser
		// false and are ignored.
		if (fromUser && episode.audioService != null) {
			boolean matchingPlaylist = episode.playlist != null && episode.playlist.isSameSource(episode.audioService.getPlaylist());
			// The service seeks only when it holds this list and its current index is this
			// episode's track.
			boolean matchingItem = matchingPlaylist && episode.audioService.getTrackIndex() == episode.currentTrack;
			if (matchingItem) {
				// Update the playback time when this is the current item.
				episode.audioService.seekTo(progress);
			}

			// Unconditionally update the time label.
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));

			// Store the new position for this item in the cache.
			if (episode.cacheService != null) {
				// Saved even when no seek happened, so the dragged position is kept for this item.
				episode.cacheService.setProgress(episode.getCurrentUri(), progress);
			}
		}
	}
}
