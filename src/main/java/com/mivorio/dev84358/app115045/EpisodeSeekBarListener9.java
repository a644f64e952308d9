/*
 * Handles user drags on the episode's seek bar. The service is sought only when it is playing this
 * episode's track. The time text and the cached progress for the current URI are updated for any
 * user drag while the service is bound.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener9 implements SeekBar.OnSeekBarChangeListener {

	EpisodeSeekBarListener9(Podcast7408_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Changes made in code, such as the progress updater's setProgress calls, and drags with
		// no bound service are ignored.
		if (!fromUser || episode.audioService == null) {
			return;
		}

		boolean correctPlaylist = episode.playlist != null
				&& episode.playlist.isSameSource(episode.audioService
						.getPlaylist());
		boolean correctTrack = correctPlaylist
				&& episode.audioService.getTrackIndex() == episode.currentTrack;

		// On another track or playlist, only the displayed time and stored progress move; the
		// service's playback is left alone.
		if (correctTrack) {
			episode.audioService.seekTo(progress);
		}

		episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));

		// Saving the position lets it be restored later when the service is not on this track.
		if (episode.audioCache != null) {
			episode.audioCache.setProgress(episode.getCurrentUri(), progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	final Podcast7408_Episode episode;

}
