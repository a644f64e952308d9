/*
 * Handles user drags of the episode seek bar. It seeks the audio service only when the service is
 * on this episode's track, and it always updates the time text and the cached progress.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener5 implements
		SeekBar.OnSeekBarChangeListener {
	final Podcast377_Episode episode;

	EpisodeSeekBarListener5(Podcast377_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Only pay attention to progress changes made by the user
		if((fromUser)&&(this.episode.audioService != null)) {
			// The playlist counts as loaded only when it shares a source with the service's
			// playlist. A null playlist never counts as loaded.
			boolean isPlaylistLoaded;
			if(this.episode.playlist != null) {
				isPlaylistLoaded = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
			} else {
				isPlaylistLoaded = false;
			}
			
			// Both the source and the track index must match. Dragging on another episode
			// therefore never moves the track that is actually playing.
			final boolean isPlaylistCurrent = 
				(isPlaylistLoaded) &&
				(this.episode.audioService.getTrackIndex() == this.episode.trackIndex); 

			if(isPlaylistCurrent) {
				// Set the position
				this.episode.audioService.seekTo(progress);
			}
			
			// The time text and cached progress still change when no seek happens, so an episode
			// that isn't playing records the chosen position in the cache.
			this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				
			// Have a cache service?
			if(this.episode.audioCache != null) {
				this.episode.audioCache.setProgress(
						this.episode.getCurrentUri(), 
						progress);
			}
		}		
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
