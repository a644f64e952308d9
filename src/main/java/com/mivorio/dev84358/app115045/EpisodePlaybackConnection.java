/*
 * Ties an episode screen to the audio service once it binds. A screen with its own playlist adopts
 * the service's playlist if both share a source. Otherwise it pushes its own playlist into a
 * service that is empty or not preparing, playing or paused. It then refreshes the menu and starts
 * blinking if its track is the paused one. A screen without a playlist takes over the service's
 * playlist only for player type 2 and only when the playlist names this screen as owner.
 * Disconnecting clears the bound flag and the service.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class EpisodePlaybackConnection implements ServiceConnection {
	
	final Podcast723_Episode episode;
	EpisodePlaybackConnection(Podcast723_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		
		episode.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		
		if (episode.audioService != null) {
			episode.serviceBound = true;
			episode.updateSeekBar();
	
			if (episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
	            // A missing or empty service playlist is always replaced by the screen's own.
	            if (playlist != null && playlist.size() != 0) {
	            	if (episode.playlist.isSameSource(playlist)) {
	            		episode.playlist = playlist;
	            	} else {
	            		// leave the service alone while it is preparing,
	            		// playing or paused on another playlist
	            		PlaybackState state = playlist.getPlayerState();
	            		if (state != PlaybackState.Preparing && state != PlaybackState.Playing &&
	            				state != PlaybackState.Paused) {
			    			episode.audioService.setPlaylist(episode.playlist);
			    			episode.audioService.applyPlaylist();
	            		}
	            	}
	            } else {
	    			episode.audioService.setPlaylist(episode.playlist);
	    			episode.audioService.applyPlaylist();
	    		}
	            
	            episode.invalidateOptionsMenu();
	            
	            // Blinking starts only when the screen's track is the playlist's current index,
	            // the service is paused, and the current items match.
	            if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex) {
	            	if (episode.audioService.playbackState == PlaybackState.Paused) {
		            	AudioItem item = episode.playlist.getCurrentItem();
			            if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
			            	episode.startBlinking();
			            }
	            	}
	            }
	        } else {
	        	Playlist playlist = episode.audioService.getPlaylist();
	        	if (playlist != null && playlist.size() > 0) {
	        		if (episode.audioService.getPlayerType() == 2) {
	        			String code = episode.getClass().getName();

	        			// Either the full class name equals the playlist's owner class name, or
	        			// the owner name appears anywhere inside the class name.
	        			if (code.equals(playlist.getOwnerClassName()) || code.contains(playlist.getOwnerName())) {
	        				episode.playlist = playlist;
	        				episode.showTrack(episode.playlist.getCurrentIndex());
	        			}
	        		}
	        	}
	        }
		}
		
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		episode.serviceBound = false;
		episode.audioService = null;
	}
	
}
