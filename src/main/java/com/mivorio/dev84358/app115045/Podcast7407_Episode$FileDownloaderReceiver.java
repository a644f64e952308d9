/*
 * Turns file downloader broadcasts about the current track's URL into status text, a download
 * progress bar and refreshed download menu items on the episode screen. When the total size is
 * known, progress sets the bar's maximum and progress in TimeFormatter units and hides the bar
 * once they meet. When the total is unknown, only the bytes read are shown. Cancel and error both
 * hide the bar and refresh the menu items.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast7407_Episode$FileDownloaderReceiver extends BroadcastReceiver {
			
	final Podcast7407_Episode episode;
	
	public Podcast7407_Episode$FileDownloaderReceiver(Podcast7407_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {

				long downloadBytes = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
				long totalBytes = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
				// A total of 0 covers both a missing TOTAL_BYTES extra and an unknown length. In
				// that case only the byte count is shown and the bar is left untouched.
				if (totalBytes > 0) {
					String progressText = TimeFormatter.formatByteProgress(context, downloadBytes, totalBytes,
							context.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusText(progressText);
					int progressMax = TimeFormatter.toProgressUnits(totalBytes);
					int progress = TimeFormatter.toProgressUnits(downloadBytes);
					// The bar is looked up lazily and cached in the activity's field, which
					// hideDownloadProgress shares.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setMax(progressMax);
						episode.downloadProgress.setProgress(progress);
						// For example, 40 of 100 units keeps the bar visible, and 100 of 100 hides
						// it, so a finished download clears the bar.
						episode.downloadProgress.setVisibility(progress < progressMax ? View.VISIBLE : View.GONE);
					}
				} else {
					String bytesReadText = TimeFormatter.formatBytes(context, downloadBytes, context.getString(R.string.downloading_x_bytesize));
					episode.setStatusText(bytesReadText);
				}
				// Update the download menu item to remove/add cancel download
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
				// The status shown is the same one the cache receiver uses for its own CANCELLED
				// broadcast.
				episode.updateStatusText(CacheStatus.CANCELLED);
				// Hide download progress
				episode.hideDownloadProgress();
				// Update download menu options to reflect successful cancel operation

				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
			// Display error message
			// Hide download progress
			// Update download menu options to reflect error
			String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (url != null && url.length() > 0 && url.equals(episode.getCurrentUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					// A non-empty message is shown formatted. Otherwise the generic ERROR label is
					// used.
					episode.setStatusText(context.getString(R.string.error_message, message));
				} else episode.updateStatusText(CacheStatus.ERROR);
				episode.hideDownloadProgress();
				episode.updateDownloadItems();
			}
		}
	}

}
