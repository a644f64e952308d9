/*
 * Shows the downloader's progress, cancellation and errors on one Podcast375_Episode screen, for
 * the file whose FROM_URI equals the episode's current URI. Progress updates the status text and,
 * when the total size is known, the download progress bar; cancel and error hide that bar. Each
 * handled event also refreshes the options menu. The DOWNLOADED action is in the registered filter
 * but matches no branch here, so it has no effect in this receiver.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast375_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
    /**
     * Screen whose status text, progress bar and menus are updated; it is set once in the
     * constructor.
     */
    final Podcast375_Episode episode;
    
    public Podcast375_Episode$FileDownloaderReceiver(
            final Podcast375_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS"
                .equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            // A null or empty FROM_URI is rejected, so it cannot match the "" that getCurrentUri()
            // returns when no track is shown.
            if (fromUri != null && fromUri.length() > 0
                    && fromUri.equals(this.episode.getCurrentUri())) {
                final long progress = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 
                    0L);
                final long totalSize = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES",
                    0L);
                // A total of 0 means the size is unknown. In that case only the bytes received so
                // far are shown and the progress bar is left as it is.
                if (totalSize > 0L) {
                    final String progressText = TimeFormatter.formatByteProgress(context,
                            progress, totalSize, context
                                    .getString(R.string.downloading_x_of_y_bytesize));
                    this.episode.setStatusText(progressText);
                    // setDownloadProgress hides the bar once progress reaches the maximum, so a
                    // final event with equal values removes it.
                    Podcast375_Episode.setDownloadProgress(this.episode,
                            TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(totalSize));
                } else {
                    final String progressText = TimeFormatter.formatBytes(context, 
                            progress, context.getString(R.string.downloading_x_bytesize));
                    this.episode.setStatusText(progressText);
                }
                // Menus are refreshed on every matching progress event, but updateMenuItems
                // invalidates the menu only when a visibility actually changes.
                this.episode.updateMenuItems();
            }
        } else {
            if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED"
                    .equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0
                        && fromUri.equals(this.episode.getCurrentUri())) {
                    Podcast375_Episode.showStatus(this.episode, CacheStatus.CANCELLED);
                    Podcast375_Episode.hideDownloadProgress(this.episode);
                    this.episode.updateMenuItems();
                }
            } else {
                if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR"
                        .equals(action)) {
                    final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0
                            && fromUri.equals(this.episode.getCurrentUri())) {
                        final String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                        // A non-empty message is formatted into R.string.error_message; otherwise
                        // the generic ERROR label is shown.
                        if (errorMessage != null && errorMessage.length() > 0)
                        {
                            this.episode.setStatusText(context.getString(
                                    R.string.error_message, errorMessage));
                        } else {
                            Podcast375_Episode.showStatus(this.episode, CacheStatus.ERROR);
                        }
                        Podcast375_Episode.hideDownloadProgress(this.episode);
                        this.episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
