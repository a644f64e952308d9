/*
 * Connects a Podcast723 episode screen to the audio cache service. On connect it loads the cache
 * file and refreshes the current track's status. Saved progress is refreshed unless the audio
 * service holds this playlist at this track index, and the menu is then updated. Disconnecting
 * clears the bound flag and the service.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class Podcast723EpisodeCacheConnection implements ServiceConnection {
	final Podcast723_Episode episode;
	Podcast723EpisodeCacheConnection(Podcast723_Episode episode) {
		this.episode = episode;
	}
	
	
	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		
		episode.cacheService = (AudioCacheService)
				((ServiceBinder) service).getService();
		
		episode.cacheServiceBound = true;
		
		if (episode.cacheService != null) {
			episode.cacheService.requestLoad("Podcast723_cache.dat");
			if (episode.playlist != null) {
				// A null item skips the status and progress refresh, but the menu is still
				// updated.
				AudioItem ai = episode.playlist.getItem(episode.trackIndex);
				if (ai != null) {
					episode.refreshStatus(ai.getUri());
					
					if (episode.audioService != null) {
						boolean matchingPlaylists = (episode.playlist.isSameSource(episode.audioService.getPlaylist()) &&
								episode.audioService.getTrackIndex() == episode.trackIndex);
						if (!matchingPlaylists) {
							episode.refreshProgress(ai.getUri());
						} 
					} else {
						episode.refreshProgress(ai.getUri());	
					}
				}
				episode.updateMenuItems();
			}
		}

		
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
	
}
