package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A cache service connection...
 */
final class Podcast380CacheServiceConnection implements ServiceConnection {

	final Podcast380 podcast;

	Podcast380CacheServiceConnection(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {

		// get binder and service, update binder flag...
		final ServiceBinder binder = (ServiceBinder)service;
		podcast.audioCacheService = (AudioCacheService)binder.getService();
		podcast.cacheServiceBound = true;

		// load cache data...
		podcast.audioCacheService.requestLoad("Podcast380_cache.dat");

		// enable caching if this is the active playlist...
		if(podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameSource(podcast.audioService.getPlaylist())) {

			// Caching is only turned on when this screen's playlist is the one the service is
			// playing.
			podcast.audioService.setCachingEnabled(true);
		}

		// update the list display with the latest state...
		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		// The cache service is the adapter's cache map, so rows can show download status.
		if(adapter != null) {

			// show the cache status as needed...
			adapter.setCacheMap(podcast.audioCacheService);
		}

		// The list state is refreshed even when there is no adapter.
		Podcast380.updatePlayerViews(podcast);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {

		podcast.cacheServiceBound = false;
		podcast.audioCacheService = null;

		// hide the list display caching...
		final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
		if(adapter != null) {

			// Clearing the cache map makes rows stop showing cache status after the disconnect.
			adapter.setCacheMap((AudioCacheMap)null);
		}
	}
};
