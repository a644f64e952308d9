/*
 * Copies the audio service's playback position into an episode screen's seek bar and time label
 * while audio is playing or paused.
 */
package com.mivorio.dev84358.app115045;

class Episode723ProgressUpdater implements Runnable {
	final Podcast723_Episode episode;
	Episode723ProgressUpdater(Podcast723_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.seekBar != null && episode.audioService != null) {
	    		if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
	    			// Progress is shown only when the service holds this screen's playlist at this
	    			// screen's track index, so another track's position never appears here.
	    			boolean matchingPlaylists = ((episode.playlist != null && episode.playlist.isSameSource(episode.audioService.getPlaylist())) &&
	    					episode.audioService.getTrackIndex() == episode.trackIndex);
	    			
	    			if (matchingPlaylists) {
	    				int currentPosition = episode.audioService.getPosition();
	    				// A zero or negative position resets the bar to 0 and the label to 0:00;
	    				// for example, -1 gives progress 0.
	    				if (currentPosition > 0) {
	    					episode.seekBar.setProgress(currentPosition);
	    					episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
	    				} else {
	    					episode.seekBar.setProgress(0);
	    					episode.setCurrentTime("0:00");
	    				}
	    			}
	    			
	    			if (episode.audioService.isPlaying()) {
		    			// The screen's progressUpdater is reposted one second later only while
		    			// playing, so pausing stops the cycle.
		    			episode.seekBar.postDelayed(episode.progressUpdater, 1000);
	    			}
	    		}
	    	}
		
	}
	
	
}
