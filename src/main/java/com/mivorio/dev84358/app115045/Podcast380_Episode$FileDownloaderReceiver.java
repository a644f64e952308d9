/*
 * Shows download progress and download results from the file downloader for the episode's current
 * track. Each branch first checks that the broadcast's source URI equals the episode's current
 * URL. It then updates the status text, the download progress bar and the download menu items
 * through the episode's package-visible methods. The receiver never starts playback.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast380_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    final Podcast380_Episode episode;

    public Podcast380_Episode$FileDownloaderReceiver(Podcast380_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            // A missing or empty source URI, or one for another track, is ignored. Without a shown
            // track the current URL is an empty string, so nothing matches then.
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                long download_bytes = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
                long total_bytes = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
                // When the total size is unknown, which reads as 0, only the downloaded byte count
                // is shown and the progress bar is left as it was. With a known total, the text
                // shows both counts.
                if (total_bytes > 0) {
                    String progressText = TimeFormatter.formatByteProgress(context, download_bytes, total_bytes, context.getString(R.string.downloading_x_of_y_bytesize));
                    episode.setStatusText(progressText);
                    // Both byte counts go through the same toProgressUnits call before reaching
                    // the int-based bar. setDownloadProgress hides the bar as soon as progress is
                    // no longer below the maximum, so a completed download (equal counts) hides
                    // it.
                    episode.setDownloadProgress(TimeFormatter.toProgressUnits(download_bytes), TimeFormatter.toProgressUnits(total_bytes));
                }
                else episode.setStatusText(TimeFormatter.formatBytes(context, download_bytes, context.getString(R.string.downloading_x_bytesize)));
                // The menu is refreshed on every progress event, so the download and cancel items
                // follow the cache status while the download runs.
                episode.updateDownloadItems();
            }
        } 
        else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                // On cancellation the status line shows CANCELLED, the progress bar is hidden and
                // the menu items are recomputed.
                episode.setStatus(CacheStatus.CANCELLED);
                episode.hideDownloadProgress();
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // A non-empty error message is shown formatted, and a missing or empty one falls
                // back to the ERROR label. Either way the progress bar is hidden and the menu is
                // refreshed.
                if ((errorMessage != null) && (errorMessage.length() > 0)) episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                else episode.setStatus(CacheStatus.ERROR);
                episode.hideDownloadProgress();
                episode.updateDownloadItems();
            }
        }
    }
}
