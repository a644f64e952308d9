package com.mivorio.dev84358.app115045;

/**
 * Updates the seek bar and time text once, then reposts itself every second while playing.
 */
class Episode723ProgressUpdater implements Runnable {
	final Podcast723_Episode episode;
	Episode723ProgressUpdater(Podcast723_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.seekBar != null && episode.audioService != null) {
	    		if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
	    			// The progress is shown only when the service is on this episode's playlist at
	    			// this track. Otherwise the bar keeps its value.
	    			boolean matchingPlaylists = ((episode.playlist != null && episode.playlist.isSameAs(episode.audioService.getPlaylist())) &&
	    					episode.audioService.getCurrentIndex() == episode.trackIndex);
	    			
	    			if (matchingPlaylists) {
	    				int currentPosition = episode.audioService.getCurrentPosition();
	    				// Zero or negative positions show as 0:00.
	    				if (currentPosition > 0) {
	    					episode.seekBar.setProgress(currentPosition);
	    					episode.setCurrentTimeText(TimeFormatter.formatTime(currentPosition));
	    				} else {
	    					episode.seekBar.setProgress(0);
	    					episode.setCurrentTimeText("0:00");
	    				}
	    			}
	    			
	    			// Paused shows one update and then ends the loop.
	    			if (episode.audioService.isPlaying()) {
		    			episode.seekBar.postDelayed(episode.seekUpdater, 1000);
	    			}
	    		}
	    	}
		
	}
	
	
}
