package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection for the list screen. It hands the cache to the list adapter while the
 * service is bound.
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
		podcast.audioCacheService.requestLoad("Podcast723_cache.dat");
		
		if (podcast.audioService != null && podcast.playlist != null) {
			if (podcast.playlist.isSameSource(
					podcast.audioService.getPlaylist())) {
				// Caching is turned on whenever the audio service holds this screen's playlist.
				podcast.audioService.setCachingEnabled(true);
			}
		}
		
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheMap(podcast.audioCacheService);
		}
			
		Podcast723.updatePlayerViews(podcast);
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		podcast.audioCacheBound = false;
		
		// Disconnecting drops the service and detaches the adapter from the cache.
		podcast.audioCacheService = null;
		
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheMap(null);
		}
		
	}
	
}
