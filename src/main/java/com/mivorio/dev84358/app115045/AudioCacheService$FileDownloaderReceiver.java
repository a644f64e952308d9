/*
 * Mirrors FileDownloader progress into the service's cache entry for each URI and forwards it as
 * the service's own broadcasts. Every branch acts only for a non-empty FROM_URI that the cache
 * already holds, so downloads for unknown URIs are ignored. The DOWNLOADING test is a separate if
 * rather than part of the else-if chain, but only one action string can match. A cancellation
 * updates the status without a broadcast, while an error sends either its message or a generic
 * error.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	/**
	 * Service whose cache field is updated and whose broadcast helpers are called.
	 */
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String fromUri = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.hasItem(fromUri)) {
				// TO_PATH is passed on as given and may be null.
				final String filePath = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.TO_PATH");
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);
				service.broadcastDownloading(fromUri, filePath);
			}
		}
		if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String fromUri = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.hasItem(fromUri)) {
				final String filePath = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.TO_PATH");

				// The entry is marked cached before its status becomes DOWNLOADED, so isCached is
				// already true at that point.
				service.cache.setCached(fromUri, true);
				service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);

				// The autoplay flag set in download() comes back on this broadcast and defaults to
				// false when it is missing.
				final boolean mustPlay = intent
						.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY",
								false);
				
				service.broadcastDownloaded(fromUri, filePath, mustPlay);
			}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.hasItem(fromUri)) {
				// Only the status changes here, and nothing is rebroadcast.
				service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
			}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0
					&& service.cache.hasItem(fromUri)) {
				service.cache.setStatus(fromUri, CacheStatus.ERROR);

				final String errorMessageText = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

				// A missing or empty message falls back to the ERROR broadcast with an empty FILE
				// extra.
				if (errorMessageText != null && errorMessageText.length() > 0) {
					service.broadcastErrorMessage(fromUri, errorMessageText);
				} else {
					service.broadcastUnknownError();
				}
			}

		} 
	}
}
