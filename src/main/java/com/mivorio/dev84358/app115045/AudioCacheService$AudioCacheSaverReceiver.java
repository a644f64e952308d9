/*
 * Handles result broadcasts from the cache saver and continues any load that was queued behind the
 * save. Each branch acts only when the FILENAME extra equals the service's savingFilename. Saved,
 * cancelled and error outcomes all rebroadcast, clear the saving state and then start loading
 * pendingFilename if it is set. That last step is how requestLoad's save-then-load sequence
 * finishes even when the save fails.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	/**
	 * Service whose saving and pending fields this receiver changes directly.
	 */
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	// listen for notifications from Saver Service
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			final String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (filePath != null && filePath.equals(service.savingFilename)) {
				service.broadcastSaved(filePath);
				service.saving = false;
				// savingFilename is cleared before startLoading, and startLoading checks only
				// loadingFilename, not the saving state.
				service.savingFilename = "";
				if (service.pendingFilename != null
						&& service.pendingFilename.length() > 0) {
					service.startLoading(service.pendingFilename);
					// startLoading clears pendingFilename itself when it starts that file.
					// Clearing it here also drops the request when startLoading skipped it because
					// that name is already loading.
					service.pendingFilename = "";
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			final String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (filePath != null && filePath.equals(service.savingFilename)) {
				service.broadcastCancelled(filePath);
				service.saving = false;
				service.savingFilename = "";
				if (service.pendingFilename != null
						&& service.pendingFilename.length() > 0) {
					service.startLoading(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			final String filePath = intent
					.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (filePath != null && filePath.equals(service.savingFilename)) {
				service.broadcastUnknownError();
				service.saving = false;
				service.savingFilename = "";
				if (service.pendingFilename != null
						&& service.pendingFilename.length() > 0) {
					service.startLoading(service.pendingFilename);
					service.pendingFilename = "";
				}
			}
		}
	}
}
