package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
	private final Podcast7405 podcast;

	CacheServiceConnection6(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		ServiceBinder binder = (ServiceBinder) arg1;
		podcast.audioCacheService = (AudioCacheService) binder.getService();
		podcast.audioCacheBound = true;
		// The cache file is requested as soon as the service is bound, before the adapter gets it
		// as its cache.
		podcast.audioCacheService.requestLoad("Podcast7405_cache.dat");

		// Caching is turned on only when the service holds this activity's own list.
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameSource(podcast.audioService.getPlaylist())) {
			podcast.audioService.setCachingEnabled(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheMap(podcast.audioCacheService);
		}

		Podcast7405.updatePlayerViews(podcast);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The service is dropped and the adapter loses its cache, so nothing keeps reading from the
		// unbound service.
		podcast.audioCacheBound = false;

		podcast.audioCacheService = null;

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheMap((AudioCache) null);
		}
	}
}
