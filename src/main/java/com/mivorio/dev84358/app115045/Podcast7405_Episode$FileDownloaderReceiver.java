/*
 * Reflects the file downloader's progress, cancel and error broadcasts for the episode being
 * shown. Each branch compares FROM_URI with the episode's current URI and ignores other downloads.
 * The progress branch formats status text and scales the byte counts for the shared download
 * ProgressBar. The cancel and error branches hide that bar. Every matched branch ends by
 * refreshing the download menu. DOWNLOADED is in the filter registered in onStart but has no
 * branch here, so it has no effect.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/** Receives file download broadcasts for the episode screen. */
public class Podcast7405_Episode$FileDownloaderReceiver extends BroadcastReceiver {

    /**
     * Activity whose status text, progress bar and menu this receiver updates.
     */
    final Podcast7405_Episode episode;

    public Podcast7405_Episode$FileDownloaderReceiver(Podcast7405_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                // Both counts default to 0. A total of 0 means the size is unknown, so only the
                // loaded amount is shown, without a bar.
                long loaded = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
                long total = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);

                if (total > 0) {

                    // Status text built from the downloading_x_of_y_bytesize format with the
                    // loaded and total counts.
                    episode.showStatusText(TimeFormatter.formatByteProgress(context, loaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));

                    // Both counts pass through the same conversion so their ratio holds, and the
                    // results fit the int-based ProgressBar max and progress.
                    int progressKBytes = TimeFormatter.toProgressUnits(loaded);
                    int totalKBytes = TimeFormatter.toProgressUnits(total);

                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setMax(totalKBytes);
                        episode.downloadProgress.setProgress(progressKBytes);
                        // The bar stays visible until progress reaches the total. Equal values
                        // hide it.
                        episode.downloadProgress.setVisibility(progressKBytes < totalKBytes ? View.VISIBLE : View.GONE);
                    }

                } else {
                    episode.showStatusText(TimeFormatter.formatBytes(context, loaded, context.getString(R.string.downloading_x_bytesize)));
                }

                episode.updateDownloadMenu();
            }

        } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                episode.showStatus(CacheStatus.CANCELLED);

                // Lazy lookup of the shared progress bar, cached on the activity.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();
            }

        } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                // Same error display rule as the cache receiver: formatted text when a message is
                // present, otherwise the ERROR label.
                String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.showStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }

                // The bar is hidden on error so a stale partial progress is not left on screen.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();
            }
        }
    }
}
