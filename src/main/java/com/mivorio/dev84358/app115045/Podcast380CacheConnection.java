package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection
final class Podcast380CacheConnection implements ServiceConnection {
	final Podcast380_Episode episode;
	
	Podcast380CacheConnection(final Podcast380_Episode episode) {
		this.episode = episode;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(final ComponentName className, 
			final IBinder service) {
		// Get the service
		episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		// The flag is set before the null check, so it is true even when getService returned null.
		episode.audioCacheBound = true;

		if (episode.audioCache != null) {
			// Load cache for this episode
			episode.audioCache.requestLoad("Podcast380_cache.dat");
			
			// Restore saved position
			if (episode.playlist != null) {
				// A currentTrack with no item skips the restore, but updateDownloadItems still
				// runs.
				final AudioItem item = episode.playlist.getItem(episode.currentTrack);
				if (item != null) {
					episode.refreshStatus(item.getUri());
					if (episode.audioService != null) {
			    		// Only set it if the AudioService does not have this track
			    		boolean restarting = episode.playlist.isSameSource(episode.audioService.getPlaylist());
			    		restarting = restarting && 
			    				episode.audioService.getTrackIndex() == episode.currentTrack;
			    		// The saved position is restored only if the service is not already on
			    		// this track, so the live playback position is not overwritten by the
			    		// stored one.
			    		if (!restarting)
			    	        // Restore last playback position and set the control
			    			episode.restoreSavedPosition(item.getUri());
					} else
				        // Restore last playback position and set the control
						episode.restoreSavedPosition(item.getUri());
				}

				episode.updateDownloadItems();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		episode.audioCacheBound = false;
		episode.audioCache = null;
	}
}
