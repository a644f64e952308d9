/*
 * Seeks the audio service when the user drags the episode seek bar, and stores the dragged
 * position as cached progress for the current file.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements android.widget.SeekBar.OnSeekBarChangeListener
{
	final Podcast10527_Episode episode;
	EpisodeSeekBarListener2(final Podcast10527_Episode episode) { this.episode = episode; }

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Changes made by code, such as setProgress in the progress runnable, are ignored so they
		// do not turn into seeks.
		if(!fromUser)
			return;
		if(episode.audioService == null)
			return;

		boolean activePlaylist = (episode.playlist != null) && (episode.playlist.isSameSource(episode.audioService.getPlaylist()));
		// The seek happens only when the service is on this track; the time text and cached
		// progress update regardless.
		if(activePlaylist && episode.audioService.getTrackIndex() == episode.trackIndex)
			episode.audioService.seekTo(progress);

		episode.showCurrentTime(TimeFormatter.formatMillis(progress));
		if(episode.cacheService != null)
			episode.cacheService.setProgress(episode.getCurrentFileUrl(), progress);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
