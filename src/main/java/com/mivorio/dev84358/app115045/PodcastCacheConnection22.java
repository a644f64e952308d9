/*
 * Binds the Podcast10528 list screen to the audio cache service. On connect it stores the service,
 * loads Podcast10528_cache.dat, and enables caching when the audio service shares this playlist.
 * It then hands the cache to the list adapter and refreshes the player views. On disconnect it
 * clears the service and the adapter's cache map.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection22 implements ServiceConnection
{
	final Podcast10528 podcast;
	PodcastCacheConnection22(Podcast10528 podcast) { this.podcast = podcast; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder b = (ServiceBinder) service;
		podcast.audioCacheService = (AudioCacheService) b.getService();
		podcast.audioCacheBound = true;
		podcast.audioCacheService.requestLoad("Podcast10528_cache.dat");
		// Caching is enabled only when the audio service holds the same playlist source as this
		// screen.
		if(podcast.audioService != null)
			if((podcast.playlist != null) && (podcast.playlist.isSameSource(podcast.audioService.getPlaylist())))
				podcast.audioService.setCachingEnabled(true);
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if(adapter != null)
			adapter.setCacheMap(podcast.audioCacheService);
		Podcast10528.updatePlayerViews(podcast);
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
