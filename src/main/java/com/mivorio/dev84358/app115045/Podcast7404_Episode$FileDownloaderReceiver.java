/*
 * Shows file downloader progress and outcomes for the episode screen. Every handled action first
 * requires the FROM_URI extra to equal the current track URI, so downloads of other episodes leave
 * the screen alone. PROGRESS writes a byte count, or "x of y" when the total is known, and moves
 * the progress bar. CANCELLED and ERROR set the status, hide the bar and refresh the download
 * menu.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7404_Episode$FileDownloaderReceiver
  extends BroadcastReceiver
{
  final Podcast7404_Episode episode;
  
  public Podcast7404_Episode$FileDownloaderReceiver(Podcast7404_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
      // An empty or different URI returns at once. getCurrentUri yields an empty string when no
      // track is shown, and empty URIs are rejected first.
      if ((fromUri == null) || (fromUri.length() <= 0) || (!fromUri.equals(this.episode.getCurrentUri()))) {
        return;
      }
      long progress = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0L);
      
      long totalSize = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0L);
      // A total of 0, which is also the default when the extra is missing, means the size is
      // unknown. Only the downloaded byte count is written, and the progress bar keeps its last
      // state. Example: 1048576 of 5242880 bytes takes the first branch, while 1048576 with no
      // total takes the second.
      if (totalSize > 0L)
      {
        String status = TimeFormatter.formatByteProgress(context, progress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize));
        
        this.episode.setStatusText(status);
        
        // Both sizes pass through toProgressUnits, so max and progress share one scale.
        // updateDownloadProgress hides the bar once they are equal.
        Podcast7404_Episode.updateDownloadProgress(this.episode, TimeFormatter.toProgressUnits(progress), TimeFormatter.toProgressUnits(totalSize));
      }
      else
      {
        String status = TimeFormatter.formatBytes(context, progress, 
          context.getString(R.string.downloading_x_bytesize));
        
        this.episode.setStatusText(status);
      }
      // The menu is refreshed on every progress event, so Cancel appears while the download runs.
      this.episode.updateDownloadMenu();
    }
    else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
      if ((fromUri == null) || (fromUri.length() <= 0) || (!fromUri.equals(this.episode.getCurrentUri()))) {
        return;
      }
      Podcast7404_Episode.showStatus(this.episode, CacheStatus.CANCELLED);
      Podcast7404_Episode.hideDownloadProgress(this.episode);
      this.episode.updateDownloadMenu();
    }
    else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
      if ((fromUri == null) || (fromUri.length() <= 0) || (!fromUri.equals(this.episode.getCurrentUri()))) {
        return;
      }
      String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
      // A non-empty message replaces the generic ERROR label in the status line.
      if ((errorMessage != null) && (errorMessage.length() > 0)) {
        this.episode.setStatusText(context.getString(R.string.error_message, new Object[] { errorMessage }));
      } else {
        Podcast7404_Episode.showStatus(this.episode, CacheStatus.ERROR);
      }
      // The bar is hidden on both cancel and error, because no further PROGRESS for this URI will
      // hide it.
      Podcast7404_Episode.hideDownloadProgress(this.episode);
      this.episode.updateDownloadMenu();
    }
  }
}
