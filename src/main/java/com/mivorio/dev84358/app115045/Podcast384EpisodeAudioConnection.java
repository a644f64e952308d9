package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Audio playback service connection
final class Podcast384EpisodeAudioConnection implements ServiceConnection {
	final Podcast384_Episode episode;
	
	Podcast384EpisodeAudioConnection(final Podcast384_Episode episode) {
		this.episode = episode;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(final ComponentName className, 
			final IBinder service) {
		// Get the service
		episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		
		// If getService returns null, nothing here runs and audioServiceBound keeps its previous
		// value.
		if (episode.audioService != null) {
			episode.audioServiceBound = true;
	        // Set up the SeekBar
			episode.setupSeekBar();
			if (episode.playlist != null) {
				final Playlist p = episode.audioService.getPlaylist();
				// The service has no playlist or an empty one, so it takes ours.
				if (p == null || p.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				} else {
					// Switch to the service's playlist if it is the same playlist
					if (episode.playlist.isSameSource(p)) {
						// Taking the service's own instance means later isSameSource checks against
						// getPlaylist() match this playlist.
						episode.playlist = p;
			        } else if (p.getPlayerState() == PlaybackState.Preparing || 
							p.getPlayerState() == PlaybackState.Playing || 
							p.getPlayerState() == PlaybackState.Paused) {
						// Don't touch it
			        } else {
						// The service's playlist is replaced only when it is not preparing,
						// playing or paused, so another screen's running playback is never cut
						// off.
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.applyPlaylist();
					}
				}
				// Update options to show pause button
				episode.invalidateOptionsMenu();
				
				// If the service is paused on this track, show the paused state
				if (episode.audioService != null && 
	    				episode.playlist.getCurrentIndex() == episode.trackIndex &&
	    				episode.audioService.playbackState == PlaybackState.Paused) {
	                // We are paused
	    			final AudioItem item = episode.playlist.getCurrentItem();
	                // The progress timer stops only when the paused item is the very item the
	                // service holds. An index match alone is not enough.
	                if (item != null && 
	                		item.isSameAs(episode.audioService.getCurrentItem())) {
	                	// Stop updating status
	        			episode.stopProgressTimer();
	        		}        			
	    		}
			} else {
				final Playlist p = episode.audioService.getPlaylist();
				// See if we are playing a track from this activity
				if (p != null && p.size() > 0 && 
						episode.audioService.getPlayerType() == 2) {
					// With no playlist of our own, the service's playlist is taken only in mode 2
					// and only if its owner is this activity class, matched either by the full
					// name or by the owner name being contained in it.
					final String podcastEpisodeActivityName = episode.getClass().getName();
					if (podcastEpisodeActivityName.equals(p.getOwnerClassName()) || 
							podcastEpisodeActivityName.contains(p.getOwnerName())) {
						episode.playlist = p;
				        // Show this playlist's current track
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		// With the reference cleared, the seek listener and updaters skip all service calls until
		// the next connect.
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
}
