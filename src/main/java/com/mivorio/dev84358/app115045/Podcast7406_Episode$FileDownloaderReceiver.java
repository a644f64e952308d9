/*
 * Turns broadcasts from the file downloader into progress and status updates on the episode
 * screen, which registers this receiver in onStart and unregisters it in onStop. Each handled
 * action acts only when its FROM_URI extra is non-empty and equals the screen's current track URI.
 * Progress shows an "x of y" text and a progress bar when the total size is known, or just the
 * byte count when it is not. Cancellation and errors hide the bar, and every handled action
 * refreshes the download menu items.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7406_Episode$FileDownloaderReceiver extends BroadcastReceiver {
	/**
	 * The screen whose status text, progress bar and menu are updated, set once in the
	 * constructor.
	 */
	final Podcast7406_Episode episode;

	public Podcast7406_Episode$FileDownloaderReceiver(Podcast7406_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String uri;
		String action = intent.getAction();

		if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
			uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

			if (uri != null) {
				if (uri.length() > 0) {
					if (uri.equals(episode.getCurrentUri())) {
						long progress;
						long bytesTotal;

						// Missing extras read as 0 bytes.
						progress = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
						bytesTotal = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);

						// A total of 0, missing or unknown, takes the else branch, which shows
						// only the running byte count and leaves the progress bar as it is.
						if (bytesTotal > 0) {
							String message;
							String pattern = context.getString(R.string.downloading_x_of_y_bytesize);
							message  = TimeFormatter.formatByteProgress(context, progress, bytesTotal, pattern);
							episode.setStatusText(message);

							// Both counts go through the same toProgressUnits call because the
							// ProgressBar takes int values while the byte counts are long.
							int currentUnits = TimeFormatter.toProgressUnits(progress);
							int totalUnits = TimeFormatter.toProgressUnits(bytesTotal);
							// updateDownloadProgress hides the bar once progress reaches the total
							// and shows it while it is below.
							Podcast7406_Episode.updateDownloadProgress(episode, currentUnits, totalUnits);
						} else {
							String message;
							String pattern = context.getString(R.string.downloading_x_bytesize);
							message = TimeFormatter.formatBytes(context, progress, pattern);
							episode.setStatusText(message);
						}

						episode.updateDownloadMenu();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String cancelledUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (cancelledUri != null) {
				if (cancelledUri.length() > 0) {
					if (cancelledUri.equals(episode.getCurrentUri())) {
						Podcast7406_Episode.showStatus(episode, CacheStatus.CANCELLED);
						Podcast7406_Episode.hideDownloadProgress(episode);
						episode.updateDownloadMenu();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
			String failedUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (failedUri != null) {
				if (failedUri.length() > 0) {
					if (failedUri.equals(episode.getCurrentUri())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

						// Null and empty messages both show the generic ERROR label; only a
						// non-empty one is put into the error_message string.
						if (errorMessage != null) {
							if (errorMessage.length() > 0) {
								String message = context.getString(R.string.error_message, errorMessage);
								episode.setStatusText(message);
							} else {
								Podcast7406_Episode.showStatus(episode, CacheStatus.ERROR);
							}
						} else {
							Podcast7406_Episode.showStatus(episode, CacheStatus.ERROR);
						}
						// The download has stopped, so the progress bar is hidden before the menu
						// items are recomputed.
						Podcast7406_Episode.hideDownloadProgress(episode);
						episode.updateDownloadMenu();
					}
				}
			}
		}
	}
}
