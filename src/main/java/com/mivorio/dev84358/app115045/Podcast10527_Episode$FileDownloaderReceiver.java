/*
 * Reflects byte-level progress from the file downloader on the episode screen. Only broadcasts
 * whose FROM_URI extra equals the episode's current file URL are handled. PROGRESS writes a status
 * text and fills the download progress bar, while CANCELLED and ERROR set a status and hide the
 * bar. Every handled case ends by refreshing the episode's menu items.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast10527_Episode$FileDownloaderReceiver extends
        BroadcastReceiver {

    final Podcast10527_Episode episode;

    public Podcast10527_Episode$FileDownloaderReceiver(Podcast10527_Episode episode) {
        this.episode = episode;
    }

    /**
     * The three branches share one pattern: read FROM_URI, ignore null, empty or foreign files,
     * then update the label, the bar and the menu in that order.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String fileName = "";
        if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
            // update progress
            fileName = intent
                    .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                // Broadcasts for files other than the shown track are dropped. This also covers
                // the case where no track is selected, because getCurrentFileUrl then returns an
                // empty string.
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    long progress = intent.getLongExtra(
                            "com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
                    long total = intent.getLongExtra(
                            "com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
                    // A total of 0, the default when TOTAL_BYTES is missing, means the size is
                    // unknown. Only the byte count is written and the bar is left untouched.
                    if (total > 0) {
                        // The downloading_x_of_y_bytesize string is passed as the format that
                        // formatByteProgress fills with the two byte counts.
                        this.episode.lbl_statusText(TimeFormatter.formatByteProgress(context,
                                progress,
                                total,
                                context.getString(R.string.downloading_x_of_y_bytesize)));
                        // Both byte counts go through toProgressUnits to get int values for
                        // ProgressBar, whose max and progress are ints. Both use the same
                        // conversion, so their ratio is kept.
                        int progressKb = TimeFormatter.toProgressUnits(progress);
                        int totalKb = TimeFormatter.toProgressUnits(total);
                        if (this.episode.downloadProgress == null) {
                            this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                        }
                        if (this.episode.downloadProgress != null) {
                            this.episode.downloadProgress.setMax(totalKb);
                            this.episode.downloadProgress.setProgress(progressKb);
                            // The bar hides itself once progress reaches the total. For example,
                            // 499 of 500 units keeps it visible, while 500 of 500 hides it.
                            this.episode.downloadProgress.setVisibility((progressKb < totalKb) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // With an unknown total, only the bytes received so far are shown, using
                        // the downloading_x_bytesize format.
                        this.episode.lbl_statusText(TimeFormatter
                                .formatBytes(context,
                                        progress,
                                        context.getString(R.string.downloading_x_bytesize)));
                    }
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // download cancelled, clear status and update the menu
            fileName = intent
                    .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    // CANCELLED updates the label first. The bar is then hidden so no stale
                    // partial progress remains on screen.
                    Podcast10527_Episode.setEpisodeStatus(this.episode, CacheStatus.CANCELLED);

                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
            fileName = intent
                    .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    String err = intent
                            .getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown through error_message. Otherwise the
                    // ERROR status label is used, and in both cases the progress bar is hidden.
                    if (err != null && err.length() > 0) {
                        this.episode.lbl_statusText(context.getString(
                                R.string.error_message,
                                err));
                    } else {
                        Podcast10527_Episode.setEpisodeStatus(this.episode, CacheStatus.ERROR);
                    }

                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateMenuItems();
                }
            }
        }
    }
}
