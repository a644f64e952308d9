/*
 * Shows download progress, cancellation and errors for the episode's current track from the file
 * downloader's broadcasts. Each action is ignored unless its FROM_URI equals the URI of the track
 * the episode shows. On a match it updates the status line and the shared download progress bar,
 * then refreshes the options menu so the download, cancel and delete items follow the new state.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast379_Episode$FileDownloaderReceiver extends BroadcastReceiver {

   final Podcast379_Episode episode;

   public Podcast379_Episode$FileDownloaderReceiver(Podcast379_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
         String from = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
         if (from != null && from.length() > 0 && from.equals(episode.getCurrentUri())) {
            long progress = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0L);
            long total = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0L);
            // A missing or zero TOTAL_BYTES switches to the plain byte-count text and leaves the
            // progress bar as it is.
            if (total > 0) {
               String text = TimeFormatter.formatByteProgress(context, progress, total, context.getString(R.string.downloading_x_of_y_bytesize));
               episode.setStatusText(text);

               // Both counts go through the same toProgressUnits conversion, so the bar's max and
               // progress share one scale as the int values ProgressBar takes.
               int progressMb = TimeFormatter.toProgressUnits(progress);
               int totalMb = TimeFormatter.toProgressUnits(total);

               if (episode.downloadProgress == null) {
                  episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
               }

               if (episode.downloadProgress != null) {
                  episode.downloadProgress.setMax(totalMb);
                  episode.downloadProgress.setProgress(progressMb);
                  // The bar stays visible only while converted progress is below the converted
                  // total. For example, 39 of 40 shows it and 40 of 40 hides it.
                  episode.downloadProgress.setVisibility(progressMb < totalMb ? View.VISIBLE : View.GONE);
               }
            } else {
               String text = TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize));
               episode.setStatusText(text);
            }

            episode.updateMenuItems();
         }
      } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
         String from = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

         if (from != null && from.length() > 0 && from.equals(episode.getCurrentUri())) {
            episode.showStatus(CacheStatus.CANCELLED);

            // Both the cancel and error branches hide the bar, so a stopped download leaves no
            // partial bar on screen.
            if (episode.downloadProgress == null) {
               episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }

            if (episode.downloadProgress != null) {
               episode.downloadProgress.setVisibility(View.GONE);
            }

            episode.updateMenuItems();
         }
      } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
         String from = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

         if (from != null && from.length() > 0 && from.equals(episode.getCurrentUri())) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

            if (errorMessage != null && errorMessage.length() > 0) {
               episode.setStatusText(context.getString(R.string.error_message, errorMessage));
            } else {
               episode.showStatus(CacheStatus.ERROR);
            }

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
