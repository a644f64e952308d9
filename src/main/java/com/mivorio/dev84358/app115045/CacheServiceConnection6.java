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
		// as provider.
		podcast.audioCacheService.requestLoad("Podcast7405_cache.dat");

		// Repeat is turned on only when the service holds this activity's own list.
		if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameList(podcast.audioService.getPlaylist())) {
			podcast.audioService.setRepeatEnabled(true);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheProvider(podcast.audioCacheService);
		}

		podcast.updateNowPlaying();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The refresh is cancelled and the adapter loses its provider, so nothing keeps reading
		// from the unbound service.
		podcast.audioCacheBound = false;

		podcast.cancelCacheRefresh();

		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.setCacheProvider(null);
		}
	}
}
