package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

/**
 * A simple listener that seeks for the user.
 */
final class Podcast379SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Podcast379_Episode episode;

	Podcast379SeekBarListener(final Podcast379_Episode episode) {

		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

		// only seek on user input
		if(!fromUser) {

			// Progress set from code, such as by the progress task, never seeks.
			return;
		}

		// Without an audio service nothing changes: not the time text and not the saved position.
		if(episode.audioService != null) {

			// don't seek if not the current item of the active playlist
			final boolean activePlaylist = (episode.playlist != null && episode.playlist.isSameSource(episode.audioService.getPlaylist()));
			final boolean currentItem = (activePlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex);
			// Seeks only when this screen's track is the service's current one; otherwise only the
			// displayed time and the saved position change.
			if(currentItem) {

				episode.audioService.seekTo(progress);
			}

			// update the time display...
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));

			// and finally, save the position to the cache if it's available...
			if(episode.audioCache != null) {

				// The position is saved against the URI of the track on screen.
				episode.audioCache.setProgress(episode.getCurrentUri(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {

		// no actions needed
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {

		// no actions needed
	}
};
