/*
 * Binds the podcast screen to the audio cache service. On connect it stores the service, marks it
 * bound and asks it to load its data file. It turns on caching in the audio service only when that
 * service holds a playlist of the same source, hands the cache service to the list adapter as its
 * cache map, and refreshes the player views. On disconnect it clears the reference, the bound flag
 * and the adapter's cache map.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5
		implements ServiceConnection
{
	final Podcast7404 podcast;

	CacheServiceConnection5(Podcast7404 podcast7404)
	{
		podcast = podcast7404;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		podcast.cacheServiceBound = true;
		podcast.audioCacheService.requestLoad("Podcast7404_cache.dat");
		if((podcast.audioService != null) && (podcast.playlist != null) && podcast.playlist.isSameSource(podcast.audioService.getPlaylist()))
		{
			podcast.audioService.setCachingEnabled(true);
		}
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if(adapter != null)
		{
			adapter.setCacheMap(podcast.audioCacheService);
		}
		Podcast7404.updatePlayerViews(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		podcast.cacheServiceBound = false;
		podcast.audioCacheService = null;
		PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if(adapter != null)
		{
			adapter.setCacheMap((AudioCacheMap)null);
		}
	}
}
