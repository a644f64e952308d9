package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A cache service connection...
 */
final class Podcast379CacheServiceConnection implements ServiceConnection {

	final Podcast379_Episode episode;

	Podcast379CacheServiceConnection(final Podcast379_Episode episode) {

		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {

		// get binder and service, update binder flag...
		final ServiceBinder binder = (ServiceBinder)service;
		episode.audioCache = (AudioCacheService)binder.getService();
		// The bound flag is set before the null check, so it is true even if the binder gave no
		// service.
		episode.audioCacheBound = true;
		if(episode.audioCache != null) {

			// load cache data...
			episode.audioCache.requestLoad("Podcast379_cache.dat");

			// if there's a playlist, set its display to reflect the data...
			if(episode.playlist != null) {

				// get the playlist item at the current track index and load
				// data...
				final AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
				// A null item skips the status and position update; menu items are still refreshed
				// below.
				if(item != null) {

					episode.updateStatus(item.getUri());
					if(episode.audioService == null) {

						// update the saved position...
						episode.updateSavedPosition(item.getUri());

					} else {

						final boolean activePlaylist = episode.playlist.isSameSource(episode.audioService.getPlaylist());
						final boolean currentItem = (activePlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex);
						// The service's current item keeps its live position; the saved position
						// is only loaded for other tracks.
						if(!currentItem) {

							// update the saved position if not the
							// service's current item...
							episode.updateSavedPosition(item.getUri());
						}
					}
				}

				// set menu items...
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {

		episode.audioCacheBound = false;
		episode.audioCache = null;
	}
};
