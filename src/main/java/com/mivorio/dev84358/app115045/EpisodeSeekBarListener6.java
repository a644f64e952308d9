/*
 * Handles user drags on an episode seek bar. It seeks the audio service when the service holds
 * this screen's track, updates the time label, and saves the position in the cache.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

class EpisodeSeekBarListener6  implements SeekBar.OnSeekBarChangeListener {
	
	final Podcast723_Episode episode;
	EpisodeSeekBarListener6(Podcast723_Episode episode){
		this.episode = episode;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Calls to setProgress from code report fromUser as false and are ignored here, so
		// progress updates cannot trigger seeks.
		if (fromUser) {
			if (episode.audioService != null) {
				boolean matchingPlaylists = ((episode.playlist != null && episode.playlist.isSameSource(episode.audioService.getPlaylist())) &&
    					episode.audioService.getTrackIndex() == episode.trackIndex);
				if (matchingPlaylists) {
					episode.audioService.seekTo(progress);
				}
				
				// The label and cache are updated even when another track is playing, but nothing
				// happens while the audio service is unbound.
				episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				
				if (episode.cacheService != null) {
					episode.cacheService.setProgress(episode.getCurrentFilename(), progress);
				}
			}
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {}
	
}
