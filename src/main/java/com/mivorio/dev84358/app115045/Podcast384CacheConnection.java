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

		podcast.isCachingEnabled();
		// Caching is enabled in the service only when it holds this exact playlist instance.
		if (podcast.audioService != null &&
				podcast.playlist != null && 
				podcast.playlist.isSameAs(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCachingEnabled(true);
		}

    	// The adapter reads cache state from this service. The source is removed again on
    	// disconnect.
    	final EpisodeListAdapter listAdapter = (EpisodeListAdapter) podcast.getListAdapter();
    	if (listAdapter != null) {
        	listAdapter.setCacheSource(podcast.audioCache);
    	}
			
		podcast.updateDownloadItems();
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		// The cache is saved and the adapter is detached, so the list stops reading from the lost
		// service. The audioCache reference is kept.
		podcast.cacheServiceBound = false;
		
		podcast.saveCache();
		podcast.isCachingEnabled();
		
    	final EpisodeListAdapter listAdapter = (EpisodeListAdapter) podcast.getListAdapter();
    	if (listAdapter != null) {
        	listAdapter.setCacheSource((CacheSource) null);
    	}
	}
}
