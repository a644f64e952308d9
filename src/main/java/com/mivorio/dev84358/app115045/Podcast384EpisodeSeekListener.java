package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

// SeekBar listener
final class Podcast384EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast384_Episode episode;
	
	Podcast384EpisodeSeekListener(final Podcast384_Episode episode) {
		this.episode = episode;
	}
	
    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int currentPosition, 
    		final boolean fromUser) {
    	// Update position if finger inputs position change
    	if (fromUser && episode.audioService != null) {
    		// Only set it if the AudioService has this track
    		boolean restarting = episode.playlist != null && 
    				episode.playlist.isSameSource(episode.audioService.getPlaylist());
    		// The seek reaches the service only when it holds this playlist and is on trackIndex.
    		// Otherwise only the time label and the cached position move.
    		restarting = restarting && 
    				episode.audioService.getTrackIndex() == episode.trackIndex;
    		
    		if (restarting)
    			episode.audioService.seekTo(currentPosition);
    		
            // show the new time
            episode.setCurrentTimeText(TimeFormatter.formatMillis(currentPosition));

            // Set cache position
            if (episode.cacheService != null) {
            	// The position is saved under the current URL even when the service is playing
            	// something else, so it can be restored when this episode is played later.
            	episode.cacheService.setProgress(episode.getCurrentUrl(), currentPosition);
            }
    	}
    }
    
    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
