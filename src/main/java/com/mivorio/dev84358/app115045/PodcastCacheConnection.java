/*
 * Binds the Podcast10526 screen to the audio cache service. On connect it stores the service and
 * loads the cache file, and it enables caching in the audio service when that service plays the
 * same list. It then gives the adapter the cache map and refreshes the player views. On disconnect
 * it clears the flag, the service field and the adapter's map.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
	final Podcast10526 podcast;
	
	PodcastCacheConnection(final Podcast10526 parent) {
		this.podcast = parent;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.podcast.cacheServiceBound = true;
		this.podcast.audioCacheService.requestLoad("Podcast10526_cache.dat");

		if (null != this.podcast.audioService && null != this.podcast.playlist
				&& this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist())) {
			// Caching is switched on outright here, whereas the audio connection sets it from
			// restoreEnabled.
			this.podcast.audioService.setCachingEnabled(true);
		}
		
		final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheMap(this.podcast.audioCacheService);
		}
		Podcast10526.updatePlayerViews(this.podcast);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.podcast.cacheServiceBound = false;
		// The screen drops the service before the adapter loses its cache map.
		this.podcast.audioCacheService = null;
		final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheMap(null);
		}
	}

}
