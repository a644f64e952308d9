package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection
final class Podcast384CacheConnection implements ServiceConnection {
	final Podcast384 podcast;
	
	Podcast384CacheConnection(final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(final ComponentName className, 
			final IBinder service) {
		// Get the service
		podcast.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
		podcast.cacheServiceBound = true;

		// Load the cache file when available
		podcast.audioCache.requestLoad("Podcast384_cache.dat");

		// Caching is enabled in the service only when it holds this screen's playlist.
		if (podcast.audioService != null &&
				podcast.playlist != null && 
				podcast.playlist.isSameSource(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCachingEnabled(true);
		}

    	// The adapter reads cache state from this service. The source is removed again on
    	// disconnect.
    	final PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
    	if (listAdapter != null) {
        	listAdapter.setCacheMap(podcast.audioCache);
    	}
			
		Podcast384.updatePlayerViews(podcast);
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		// The reference is cleared and the adapter is detached, so the list stops reading from the
		// lost service.
		podcast.cacheServiceBound = false;
		
		podcast.audioCache = null;
		
    	final PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
    	if (listAdapter != null) {
        	listAdapter.setCacheMap((AudioCache) null);
    	}
	}
}
