/*
 * Binds the Podcast10527 list screen to the audio cache service. On connect it stores the service,
 * asks it to load the cache file, and enables caching when the audio service shares this playlist.
 * It then gives the cache to the list adapter and refreshes the player views. On disconnect it
 * clears the service and detaches the adapter's cache map.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection2 implements ServiceConnection
{
	final Podcast10527 podcast;
	PodcastCacheConnection2(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder b = (ServiceBinder) service;
		podcast.audioCacheService = (AudioCacheService) b.getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestLoad("Podcast10527_cache.dat");
		if(podcast.audioService != null)
		{
			// Caching is turned on only when this screen's playlist is the one the audio service
			// holds.
			if((podcast.playlist != null) && (podcast.playlist.isSameSource(podcast.audioService.getPlaylist())))
				podcast.audioService.setCachingEnabled(true);
		}
		// The adapter reads cache state through the cache service passed here as its cache map.
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if(adapter != null)
			adapter.setCacheMap(podcast.audioCacheService);
		Podcast10527.updatePlayerViews(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		podcast.audioCacheBound = false;
		podcast.audioCacheService = null;
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		// Detaching the map keeps the adapter from reading a disconnected service.
		if(adapter != null)
			adapter.setCacheMap((AudioCacheMap) null);
	}
}
