/*
 * Turns file-downloader broadcasts into download feedback on the episode screen. Each handled
 * action first requires the FROM_URI extra to equal the current track URL. PROGRESS writes a
 * byte-count status line and, when the total size is known, drives the download progress bar.
 * CANCELLED and ERROR show their status and hide the bar. All three handled actions then refresh
 * the options menu.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast384_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * Screen whose status line, download bar and menu this receiver updates. It is registered in
     * onStart and unregistered in onStop.
     */
    final Podcast384_Episode episode;

    public Podcast384_Episode$FileDownloaderReceiver(final Podcast384_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (stringExtra != null && stringExtra.length() > 0 && stringExtra.equals(this.episode.getCurrentUrl())) {
                final long longExtra = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0L);
                final long longExtra2 = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0L);
                // TOTAL_BYTES defaults to 0 when the extra is absent. That selects the size-only
                // message below, since no "x of y" fraction can be formed.
                if (longExtra2 > 0L) {
                    this.episode.showStatusMessage(TimeFormatter.formatByteProgress(context, longExtra, longExtra2, context.getString(R.string.downloading_x_of_y_bytesize)));
                    // The byte counts are longs but ProgressBar takes ints, so both values go
                    // through the same helper before use as progress and max.
                    final int progress = TimeFormatter.toProgressUnits(longExtra);
                    final int total = TimeFormatter.toProgressUnits(longExtra2);
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setMax(total);
                        this.episode.downloadProgress.setProgress(progress);
                        // The bar stays visible until progress reaches the total. For example, 500
                        // of 1000 units shows it, and 1000 of 1000 hides it.
                        this.episode.downloadProgress.setVisibility((progress < total) ? View.VISIBLE : View.GONE);
                    }
                }
                else {
                    this.episode.showStatusMessage(TimeFormatter.formatBytes(context, longExtra, context.getString(R.string.downloading_x_bytesize)));
                }
                // The menu is refreshed on every progress event, so the download and cancel items
                // track the cache status while the transfer runs.
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (stringExtra2 != null && stringExtra2.length() > 0 && stringExtra2.equals(this.episode.getCurrentUrl())) {
                // Cancelling hides the bar so a partial fill is not left on screen.
                this.episode.showStatus(CacheStatus.CANCELLED);
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
            final String stringExtra3 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (stringExtra3 != null && stringExtra3.length() > 0 && stringExtra3.equals(this.episode.getCurrentUrl())) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // A non-empty service message goes through the error_message template. Otherwise
                // the generic ERROR label is shown.
                if (stringExtra4 != null && stringExtra4.length() > 0) {
                    this.episode.showStatusMessage(context.getString(R.string.error_message, stringExtra4));
                }
                else {
                    this.episode.showStatus(CacheStatus.ERROR);
                }
                // The bar is hidden after an error, looked up lazily like in the other branches.
                if (this.episode.downloadProgress == null) {
                    this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                }
                if (this.episode.downloadProgress != null) {
                    this.episode.downloadProgress.setVisibility(View.GONE);
                }
                this.episode.updateMenuItems();
            }
        }
    }
}
