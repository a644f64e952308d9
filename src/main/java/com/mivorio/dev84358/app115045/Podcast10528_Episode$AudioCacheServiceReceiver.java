/*
 * Turns audio-cache broadcasts into updates on the episode screen it was built with, reading and
 * writing that screen's package-visible fields directly. Each action picks the extra that names
 * its file and acts only when that extra matches the displayed track; the one exception is LOADED,
 * which is matched by cache file name. On a finished download it hides the progress bar and
 * refreshes the menu items. It then records either PLAYING or DOWNLOADED in the cache, and when
 * AUTOPLAY was requested it also starts the audio service on the current track.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast10528_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose views, cache binding and current track every branch below reads and
	 * changes; it is set once, at construction.
	 */
	final Podcast10528_Episode episode;
	
	public Podcast10528_Episode$AudioCacheServiceReceiver(Podcast10528_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    
		final String action = intent.getAction();
		// LOADED carries a file name rather than a track URI, and only the file name that the
		// screen's onStop saves the cache under refreshes the menu items.
		if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
			
        	String loadedCachePath = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");        	
        	if (loadedCachePath != null && loadedCachePath.equals("Podcast10528_cache.dat")) {
	        	episode.updateDownloadMenuItems();
        	}
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
        	String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        	// The length check matters because getCurrentUri returns an empty string when no track
        	// is loaded, so an empty extra would otherwise match that case.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
        	{
    	        episode.updateDownloadMenuItems();
        	}
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	
			// DOWNLOADED and ALREADY_IN_CACHE share this branch, so a file that was already cached
			// gets the same bar hiding, status write and optional autoplay as a fresh download.
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        	
        	// The cache status is usually DOWNLOADED but may be PLAYING already.         	
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
        	{
        		// Hide the progress indicator after the download.
        		if (episode.downloadProgress == null)
        			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
        		// The bar is looked up lazily and kept on the screen, where FileDownloaderReceiver
        		// shares it; the layout may lack the view, hence the null check.
        		if (episode.downloadProgress != null)
        			episode.downloadProgress.setVisibility(View.GONE);
        		
    	        episode.updateDownloadMenuItems();
    	        
    	        // If the user asked to play after the download, start playback here.
    	        if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
        			// Player type 2 is the value that AudioServiceReceiver requires before it
        			// treats a state broadcast as belonging to this screen.
        			Intent svc = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
        			
        	        episode.updateStatusText(CacheStatus.PLAYING);
        			// The status is written to the cache only while the cache service is bound and
        			// a playlist is loaded; otherwise only the status text changes.
        			if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
            			// A result of -1 means there is no bound service or the service reported
            			// -1; either way only the status is stored and any saved progress is kept.
            			// A service at 90000 ms instead stores progress 90000 together with the
            			// status.
            			int seekTo = episode.audioService != null ? episode.audioService.getPosition() : -1;
            			if (seekTo != -1)
            				episode.audioCache.setProgressAndStatus(fromUri, seekTo, CacheStatus.PLAYING);
            			else
                    		episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
        			}

        			svc.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.currentTrack);
        			svc.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
        			// startAudioService binds the service when it is not yet bound, or resyncs the
        			// seek bar and buttons when it is.
        			episode.startAudioService(svc);
    	        } else {
        	        // Without autoplay the status is recorded as DOWNLOADED, using the same rule
        	        // for saving the position as the autoplay branch.
        	        episode.updateStatusText(CacheStatus.DOWNLOADED);
        			if (fromUri != null && episode.audioCache != null && episode.playlist != null) {
            			int seekTo = episode.audioService != null ? episode.audioService.getPosition() : -1;
            			if (seekTo != -1)
            				episode.audioCache.setProgressAndStatus(fromUri, seekTo, CacheStatus.DOWNLOADED);
            			else
            				episode.audioCache.setStatus(fromUri, CacheStatus.DOWNLOADED);
        			}
    	        }
        	}
			
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {

			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			
        	// Only deal with the file of the current screen.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
        	{
        		episode.setStatusText(context.getString(R.string.status_deleted));
        		// The deleted status shows first; the runnable, which is given this receiver, is
        		// posted to run 4500 ms later.
        		if (episode.handler != null)
        			episode.handler.postDelayed(new UpdateStateRunnable(this), 4500);
        		Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
        	}
			
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        	
        	// Only deal with the file of the current screen.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
        	{
        		episode.updateStatusText(CacheStatus.CANCELLED);
        		episode.updateDownloadMenuItems();
        	}
			
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        	
        	// Only deal with the file of the current screen.
        	if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri()))
        	{
            	// A non-empty error message is put into the error_message string; a missing or
            	// empty one falls back to the generic ERROR label.
            	String errorText = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
            	if (errorText != null && errorText.length() > 0)
            		episode.setStatusText(context.getString(R.string.error_message, errorText));
            	else
            		episode.updateStatusText(CacheStatus.ERROR);
        		
        		episode.updateDownloadMenuItems();
        	}
			
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        	// STATUS_CHANGE names its file in the FILE extra, not in FROM_URI as the other actions
        	// do.
        	String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
        	
        	// See if the notification matches the current track.
        	if (url != null && url.length() > 0 && url.equals(episode.getCurrentUri())) {
                String status = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                if (status != null) {
                	// valueOf requires the exact name of a CacheStatus constant and throws
                	// IllegalArgumentException for any other string.
                	CacheStatus tempStatus = CacheStatus.valueOf(status);
                	
                    episode.updateStatusText(tempStatus);
                	episode.updateDownloadMenuItems();
                }
        	}
        }
	}
}
