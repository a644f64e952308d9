package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection for the list screen. The sync timer runs only while this service is
 * bound.
 */
class CacheServiceConnection4 implements ServiceConnection {
	final Podcast723 podcast;
	CacheServiceConnection4(Podcast723 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		
		podcast.audioCacheBound = true;
		// The service is used without a null check, so getService must return one. The cache loads
		// before the adapter receives the service.
		podcast.audioCacheService.loadCache("Podcast723_cache.dat");
		
		Podcast723.getPlaylistRepeat();
		
		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSameAs(
					podcast.audioService.getPlaylist())) {
				// Repeat is forced on whenever the audio service holds this screen's playlist.
				podcast.audioService.setRepeat(true);
			}
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheSource(podcast.audioCacheService);
		}
			
		podcast.startSyncTimer();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		podcast.audioCacheBound = false;
		
		// Disconnecting stops syncing and detaches the adapter from the cache.
		podcast.stopSyncTimer();
		
		Podcast723.getPlaylistRepeat();
		
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheSource(null);
		}
		
	}
	
}
