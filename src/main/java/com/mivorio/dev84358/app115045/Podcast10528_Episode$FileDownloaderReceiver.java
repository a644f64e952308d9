/*
 * Shows file-downloader progress, cancellation and errors for the displayed track on the episode
 * screen. Each branch checks FROM_URI against the screen's current URI, so downloads of other
 * files are ignored. Progress events update the status text and the shared download bar,
 * cancellations and errors hide the bar, and each handled event refreshes the download menu items.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast10528_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose status text, download bar and menu items these events update; it is set
	 * once, at construction.
	 */
	final Podcast10528_Episode episode;
	
	public Podcast10528_Episode$FileDownloaderReceiver(Podcast10528_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
			
        	String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        	
        	// Consume this event only if it is meant for the current URL.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
        	
	        	// A missing byte count reads as 0; a total of 0 takes the branch that shows only
	        	// the downloaded bytes.
	        	long progress = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
	        	long progressTotal = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
	        	
	        	// If the total is known, show progress in x of y bytes form.
	        	// Otherwise, show only the number of bytes that have been downloaded.
	        	if (progressTotal > 0) {
	        		// With a known total the status shows both the done count and the total, using
	        		// the downloading_x_of_y_bytesize format.
	        		episode.setStatusText(TimeFormatter.formatByteProgress(context, progress, progressTotal, context.getString(R.string.downloading_x_of_y_bytesize)));
	        		// Both counts pass through the same conversion, so the bar maximum and the bar
	        		// value use one scale.
	        		int progressValue = TimeFormatter.toProgressUnits(progress);
	        		int totalValue = TimeFormatter.toProgressUnits(progressTotal);
	        		
	        		// Don't display a progress bar for downloads that have already completed.
	        		if (episode.downloadProgress == null)
	        			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	        		if (episode.downloadProgress != null) {
	        			episode.downloadProgress.setMax(totalValue);
	        			episode.downloadProgress.setProgress(progressValue);
	        			// The bar hides once the converted value reaches the converted total; a
	        			// final event where both convert to the same number leaves no bar behind.
	        			episode.downloadProgress.setVisibility(progressValue < totalValue ? View.VISIBLE : View.GONE);
	        		}
	        	} else {
	        		// With an unknown total, only the byte count is shown and the bar is left as
	        		// it was.
	        		episode.setStatusText(TimeFormatter.formatBytes(context, progress, context.getString(R.string.downloading_x_bytesize)));
	        	}
	        
	    	    // Every progress event refreshes the menu, so Download and Cancel follow the cache
	    	    // status as it changes.
	    	    episode.updateDownloadMenuItems();
        	}
			
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        	
        	// Consume this event only if it is meant for the current URL.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
        	
	        	// A cancelled download shows the CANCELLED label and hides the bar, so no
	        	// part-filled bar is left behind.
	        	episode.updateStatusText(CacheStatus.CANCELLED);
	        	
				if (episode.downloadProgress == null)
					episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	    		if (episode.downloadProgress != null)
	    			episode.downloadProgress.setVisibility(View.GONE);
	    		
	    	    episode.updateDownloadMenuItems();
        	}
		} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        	
        	// Consume this event only if it is meant for the current URL.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {

        		// An error shows its message when one is present, otherwise the generic ERROR
        		// label; the bar is hidden in both cases.
        		String errorText = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
            	if (errorText != null && errorText.length() > 0)
	        		episode.setStatusText(context.getString(R.string.error_message, errorText));
            	else
	        		episode.updateStatusText(CacheStatus.ERROR);
	        	
	    	    if (episode.downloadProgress == null)
	    	    	episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
	    	    if (episode.downloadProgress != null)
	    	    	episode.downloadProgress.setVisibility(View.GONE);             
	    	    episode.updateDownloadMenuItems();     		
        	}
		}
	}
}
