/*
 * Handles result broadcasts from the cache loader and updates the owning service's loading state.
 * Each branch acts only when the FILENAME extra equals the service's loadingFilename, so results
 * for a load that is no longer current are ignored. On success it swaps in the loaded map as the
 * service's cache, clears a matching pending request, attaches a listener, rebroadcasts and clears
 * the loading state. Cancellation and error only rebroadcast and clear that state.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	/**
	 * Service whose package-private fields this receiver reads and writes directly.
	 */
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			final String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			// A null extra, or a name other than the one being loaded, leaves the service
			// unchanged.
			if (filePath != null && filePath.equals(service.loadingFilename)) {

				service.loadedFilename = filePath;
				// The whole cache object is replaced rather than merged, and the cast assumes the
				// loader put an AudioCacheMap under this key.
				service.cache = (AudioCacheMap) intent
						.getParcelableExtra("com.mivorio.dev84358.app115045.extra.AUDIO_CACHE");
				// if requested while loading new file is still the same that's ok.
				if (filePath.equals(service.pendingFilename)) {
					service.pendingFilename = "";
				}
				service.cache.addListener(new ReceiverCacheListener(this));
				service.broadcastLoaded(filePath);
				// The loading state is cleared only after the LOADED rebroadcast, so a new load
				// can start once this branch finishes.
				service.loading = false;
				service.loadingFilename = "";
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			final String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (filePath != null && filePath.equals(service.loadingFilename)) {

				service.broadcastCancelled(filePath);
				service.loading = false;
				service.loadingFilename = "";
				
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			final String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (filePath != null && filePath.equals(service.loadingFilename)) {
				service.broadcastUnknownError();
				service.loading = false;
				service.loadingFilename = "";
			}
		}
	}
}
