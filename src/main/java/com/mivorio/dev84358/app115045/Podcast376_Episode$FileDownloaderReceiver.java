/*
 * Shows download progress for the current track from the file downloader's broadcasts. PROGRESS
 * writes a byte count into the status text and drives the download progress bar. CANCELLED and
 * ERROR set the status and hide the bar, and all three refresh the options menu. Each action
 * applies only when FROM_URI is non-empty and equals episode.getCurrentUrl(). A DOWNLOADED
 * broadcast, which the activity's filter also admits, matches no branch here and has no effect.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast376_Episode$FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The activity whose status text, progress bar and menu are updated; it is shared with the
     * other two receivers.
     */
    final Podcast376_Episode episode;

    public Podcast376_Episode$FileDownloaderReceiver(Podcast376_Episode episode)
    {
        super();

        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((url != null) && (url.length() > 0)) {
                if (url.equals(episode.getCurrentUrl())) {
                    long curValue = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
                    long maxValue = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
                    // A total of 0 is also the default when TOTAL_BYTES is absent, and it means
                    // the size is unknown. In that case only the bytes received so far are shown
                    // and the progress bar is left as it was.
                    if (maxValue > 0) {
                        episode.setStatusText(TimeFormatter.formatByteProgress(context, curValue, maxValue, context.getString(R.string.downloading_x_of_y_bytesize)));

                        // Both byte counts go through the same conversion before reaching the
                        // int-based ProgressBar, so the bar's max and progress stay in the same
                        // units.
                        int curProgress = TimeFormatter.toProgressUnits(curValue);
                        int maxProgress = TimeFormatter.toProgressUnits(maxValue);

                        if(episode.downloadProgress==null){
                            episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        }
                        if(episode.downloadProgress!=null){
                            episode.downloadProgress.setMax(maxProgress);
                            episode.downloadProgress.setProgress(curProgress);
                            // The bar stays visible only while progress is below max. For example,
                            // 40 of 100 shows it, while 100 of 100 hides it as the download
                            // completes.
                            episode.downloadProgress.setVisibility(curProgress<maxProgress?View.VISIBLE:View.GONE);
                        }
                    } else {
                        episode.setStatusText(TimeFormatter.formatBytes(context, curValue, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // The menu is refreshed on each progress event so the download and cancel
                    // items follow the cache status while bytes arrive.
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((url != null) && (url.length() > 0)) {
                if (url.equals(episode.getCurrentUrl())) {
                    // CANCELLED sets its label and then hides the progress bar, looking it up
                    // first if this receiver has not touched it yet.
                    episode.setStatus(CacheStatus.CANCELLED);
                    if(episode.downloadProgress==null){
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        if(episode.downloadProgress!=null){
                            episode.downloadProgress.setVisibility(View.GONE);
                        }
                    }else{
                        if(episode.downloadProgress!=null){
                            episode.downloadProgress.setVisibility(View.GONE);
                        }
                    }
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((url != null) && (url.length() > 0)) {
                if (url.equals(episode.getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown through the R.string.error_message
                    // format; otherwise the generic ERROR label is used. Either way the bar is
                    // hidden and the menu refreshed.
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        episode.setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage}));
                    } else {
                        episode.setStatus(CacheStatus.ERROR);
                    }
                    if(episode.downloadProgress==null){
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        if(episode.downloadProgress!=null){
                            episode.downloadProgress.setVisibility(View.GONE);
                        }
                    }else{
                        if(episode.downloadProgress!=null){
                            episode.downloadProgress.setVisibility(View.GONE);
                        }
                    }
                    episode.updateMenuItems();
                }
            }
        }
    }
}
