/*
 * Turns broadcasts from the file downloader into feedback on the episode screen for the track it
 * shows. Progress broadcasts write a status line and drive the download progress bar. Cancel and
 * error broadcasts set a final status, hide the bar and refresh the menu items. Broadcasts whose
 * FROM_URI extra is missing, empty or names another file are ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast10526_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    
    /**
     * The screen whose status view, downloadProgress bar and menu items these handlers update.
     */
    final Podcast10526_Episode episode;

    public Podcast10526_Episode$FileDownloaderReceiver(Podcast10526_Episode episode) {
    	this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
			String fromFilename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromFilename != null &&
				fromFilename.length() > 0) {                		
				if (fromFilename.equals(episode.getCurrentFilename())) {
					// Missing byte extras default to 0, so an update without a total takes the
					// byte-count-only branch below.
					long progressBytes = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
					String status;
					// With a known total, the bar uses units from TimeFormatter.toProgressUnits for
					// both values. With total 0, only the byte count is shown and the bar is left
					// alone.
					if (totalBytes > 0) {
						status = TimeFormatter.formatByteProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
						
						int progress = TimeFormatter.toProgressUnits(progressBytes);
						int total = TimeFormatter.toProgressUnits(totalBytes);
						// The bar is found on first use and kept in the field the cache receiver
						// also uses.
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(total);
							episode.downloadProgress.setProgress(progress);
							// The bar shows only while the download is incomplete: with 300 of 512
							// units it is visible, and at 512 of 512 it is hidden.
							episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					} else {
						status = TimeFormatter.formatBytes(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
					}
						
					episode.setStatusMessage(status);
					// Menu items are recomputed on each progress step so the download, cancel and
					// delete entries follow the cache status.
					episode.updateMenuItems();
				}                	
			}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromFilename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromFilename != null &&
				fromFilename.length() > 0) {                		 
				if (fromFilename.equals(episode.getCurrentFilename())) {
					episode.setStatusText(CacheStatus.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}                	
			}              	
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromFilename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromFilename != null &&
				fromFilename.length() > 0) {                		
				if (fromFilename.equals(episode.getCurrentFilename())) {
					String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					if (message != null &&
						message.length() > 0) {
						// A non-empty message is embedded in the error_message format string;
						// without one the generic ERROR label is shown instead.
						episode.setStatusMessage(context.getString(R.string.error_message, message));
					} else {							
						episode.setStatusText(CacheStatus.ERROR);
					}
					// The bar is hidden after an error so a partial progress value is not left on
					// screen.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
				}                	
			}              	
		}
    }
}
