package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Podcast378 podcast;

	CacheServiceConnection2(Podcast378 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) 
	{
		this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
		this.podcast.cacheServiceBound = true;

		// Load the cache
		this.podcast.audioCacheService.requestLoad("Podcast378_cache.dat");

		// Enable caching if our playlist is the one loaded in the service
		if((this.podcast.audioService != null)&&
				(this.podcast.playlist != null)&&
				(this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist()))) {
			// Caching is enabled only when our playlist is the one loaded in the service.
			this.podcast.audioService.setCachingEnabled(true);
		}

		// Give the playlist adapter the cache service
		final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			// The adapter reads cache state through the service until the disconnect clears its
			// map.
			adapter.setCacheMap(this.podcast.audioCacheService);
		}
		
		// Update the menu
		Podcast378.updatePlayerViews(this.podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) 
	{
		// The flag, the cache service reference and the adapter map are reset.
		this.podcast.cacheServiceBound = false;
		this.podcast.audioCacheService = null;
		
		// Let's patch to make sure the adapter tracks the disconnect
		final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			adapter.setCacheMap((AudioCacheMap)null);
		}
	}
}
