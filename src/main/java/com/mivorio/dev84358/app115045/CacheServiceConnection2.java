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
		Podcast378.myPlaylistId();

		// Enable caching if our playlist is the one loaded in the service
		if((this.podcast.audioService != null)&&
				(this.podcast.playlist != null)&&
				(this.podcast.playlist.isSame(this.podcast.audioService.getPlaylist()))) {
			// Caching is enabled only when our playlist is the one loaded in the service.
			this.podcast.audioService.setCacheEnabled(true);
		}

		// Give the playlist adapter the cache service
		final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			// The adapter reads cache state through the service until the disconnect clears its
			// map.
			adapter.setCacheMap(this.podcast.audioCacheService);
		}
		
		// Update the menu
		this.podcast.updateDownloadMenuItems();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) 
	{
		// The audioCacheService reference is kept. The flag, current view and adapter map are
		// reset.
		this.podcast.cacheServiceBound = false;
		this.podcast.clearCurrentView();
		Podcast378.myPlaylistId();
		
		// Let's patch to make sure the adapter tracks the disconnect
		final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
		if(adapter != null) {
			adapter.setCacheMap((AudioCacheMap)null);
		}
	}
}
