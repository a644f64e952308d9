/*
 * Handles user drags on the episode's SeekBar by updating the shown time and the cached position,
 * and by seeking the audio service when it holds this episode's track.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

// SeekBar listener
final class Podcast380SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast380_Episode episode;
	
	Podcast380SeekListener(final Podcast380_Episode episode) {
		this.episode = episode;
	}
	
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int currentPosition, 
    		final boolean fromUser) {
    	// Update position if finger inputs position change
    	if (fromUser && episode.audioService != null) {
    		// Only set it if the AudioService has this track
    		boolean restarting = episode.playlist != null && 
    				episode.playlist.isSameSource(episode.audioService.getPlaylist());
    		// Example: same playlist, but the service is on track 2 while currentTrack is 1; this
    		// gives false, so the service is not moved, yet the text and cache still take the new
    		// position.
    		restarting = restarting && 
    				episode.audioService.getTrackIndex() == episode.currentTrack;
    		
    		if (restarting)
    			episode.audioService.seekTo(currentPosition);
    		
            // show the new time
            episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));

            // Set cache position
            if (episode.audioCache != null) {
            	episode.audioCache.setProgress(episode.getCurrentUrl(), currentPosition);
            }
    	}
    }
    
    /**
     * Touch start and stop need no handling, because every drag step arrives in onProgressChanged.
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
