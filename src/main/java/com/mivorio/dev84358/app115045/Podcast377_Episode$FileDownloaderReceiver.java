/*
 * Mirrors file downloader broadcasts about the shown episode onto the owning screen. PROGRESS
 * writes the byte count to the status text and, when the total size is known, drives the download
 * progress bar. CANCELLED and ERROR hide that bar and set the status. Each branch first checks
 * that FROM_URI equals the screen's current URI and ends by refreshing the download menu items.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

    /**
     * Receiver for when file downloads status changes.
     */
    public class Podcast377_Episode$FileDownloaderReceiver extends BroadcastReceiver {

        /**
         * The activity whose status text, progress bar and menu items each branch updates.
         */
        final Podcast377_Episode episode;

        public Podcast377_Episode$FileDownloaderReceiver(Podcast377_Episode episode) {
            super();

            // Keep a reference to the owning activity.
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    // Both counts default to 0 when the extra is missing; a total of 0 then
                    // selects the unknown-size branch.
                    final long progressBytes = intent.getLongExtra(
                            "com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", (long)0);

                    final long totalBytes = intent.getLongExtra(
                            "com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", (long)0);

                    // If the total size is known, show the progress bar.
                    if (totalBytes > 0) {
                        episode.setStatusText(TimeFormatter.formatByteProgress(context,
                                progressBytes, totalBytes, context
                                        .getString(R.string.downloading_x_of_y_bytesize)));

                        // ProgressBar takes ints, so both byte counts go through the same
                        // toProgressUnits conversion, which puts the bar's max and progress in one
                        // unit.
                        final int updateProgress = TimeFormatter
                                .toProgressUnits(progressBytes);
                        final int totalProgress = TimeFormatter
                                .toProgressUnits(totalBytes);

                        if (episode.downloadProgress == null) {
                            episode.downloadProgress = (ProgressBar) episode
                                    .findViewById(R.id.download_progress);
                        }

                        if (episode.downloadProgress != null) {
                            episode.downloadProgress.setMax(totalProgress);
                            episode.downloadProgress
                                    .setProgress(updateProgress);
                            // The bar stays visible while progress is below the total and hides
                            // once they are equal. For example, 40 of 100 units keeps it shown,
                            // and 100 of 100 hides it.
                            episode.downloadProgress
                                    .setVisibility((updateProgress < totalProgress) ? View.VISIBLE
                                            : View.GONE);
                        }
                    } else {
                        // When the total is unknown (0 or less), only the downloaded amount is
                        // shown and the progress bar is left as it was.
                        episode.setStatusText(TimeFormatter.formatBytes(context,
                                progressBytes, context
                                        .getString(R.string.downloading_x_bytesize)));
                    }

                    episode.updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    // Shows the CANCELLED label and hides the bar, which may be looked up here for
                    // the first time.
                    episode.setStatusState(CacheStatus.CANCELLED);

                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode
                                .findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    final String errorMessage = intent
                            .getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

                    // A non-empty error message replaces the generic ERROR label; a null or empty
                    // one falls back to it.
                    if (errorMessage != null && (errorMessage.length() > 0)) {
                        episode.setStatusText(context.getString(
                                R.string.error_message, errorMessage));
                    } else {
                        episode.setStatusState(CacheStatus.ERROR);
                    }

                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode
                                .findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    episode.updateDownloadMenuItems();
                }
            }
        }
    }
