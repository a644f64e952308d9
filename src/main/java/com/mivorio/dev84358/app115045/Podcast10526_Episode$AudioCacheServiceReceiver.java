/*
 * Relays broadcasts from the audio cache to the episode screen it was built with. Each action
 * except LOADED counts only when its file extra is non-empty and equals the episode's current
 * filename, so broadcasts about other tracks are dropped. A matching broadcast refreshes the
 * episode's status text, download bar or menu items. A finished download that carries the autoplay
 * flag also records the PLAYING status in the cache service and starts the shown track through the
 * episode's startAudioService, which binds the audio service if needed.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast10526_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    /**
     * The activity whose views, flags and service references every branch reads and writes; it is
     * set once in the constructor.
     */
    final Podcast10526_Episode episode;

    public Podcast10526_Episode$AudioCacheServiceReceiver(Podcast10526_Episode episode) {
    	this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED names a cache file rather than a track, and only the file name the episode saves
		// in onStop counts; once that file is loaded the cached state of the shown track can
		// differ, so the menu items are recomputed.
		if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME"); 
			if (filename != null &&
				filename.equals("Podcast10526_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromUri != null &&
				fromUri.length() > 0) {                		
				if (fromUri.equals(episode.getCurrentFilename())) {
					episode.updateMenuItems();
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				   "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromUri != null &&
				fromUri.length() > 0) {                		 
				if (fromUri.equals(episode.getCurrentFilename())) {
					// downloadProgress is shared with the file-downloader receiver and found
					// lazily; it stays null if the layout has no such view, and the bar is only
					// hidden when it was found.
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateMenuItems();
					
					// AUTOPLAY defaults to false when the extra is missing, so a plain download
					// only marks the file DOWNLOADED.
					if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
						final Intent updateIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.setStatusText(CacheStatus.PLAYING);
						if (fromUri != null &&
							episode.audioCacheService != null &&
							episode.playlist != null) {
							// -1 stands for no known position; it stays -1 when the audio service
							// is not bound, and then setStatus is used instead of
							// setProgressAndStatus, so no progress value is passed.
							int progress = -1;
							if (episode.audioService != null) {
								progress = episode.audioService.getPosition();
							}
							if (progress != -1) {
								episode.audioCacheService.setProgressAndStatus(fromUri, progress, CacheStatus.PLAYING);
							} else {
								episode.audioCacheService.setStatus(fromUri, CacheStatus.PLAYING);
							}
						} 
						// Player type 2 is the value the audio-service receiver requires before it
						// applies state changes to this screen.
						updateIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.trackIndex);
						updateIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						episode.startAudioService(updateIntent);
					} else {
						episode.setStatusText(CacheStatus.DOWNLOADED);
						if (fromUri != null &&
							episode.audioCacheService != null &&
							episode.playlist != null) {
							int progress = -1;
							if (episode.audioService != null) {
								progress = episode.audioService.getPosition();
							}
							if (progress != -1) {
								episode.audioCacheService.setProgressAndStatus(fromUri, progress, CacheStatus.DOWNLOADED);
							} else {
								episode.audioCacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}               				
					}
				}                	
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromUri != null &&
				fromUri.length() > 0) {                		
				if (fromUri.equals(episode.getCurrentFilename())) {
					episode.setStatusMessage(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// 4500 ms after the deleted message is set, the UI handler runs an
						// EpisodeStatusRefresher built from this receiver; with no handler the
						// message simply stays.
						episode.handler.postDelayed(new EpisodeStatusRefresher(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}                	
			}                	
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromUri != null &&
				fromUri.length() > 0) {                		
				if (fromUri.equals(episode.getCurrentFilename())) {
					episode.setStatusText(CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}                	
			}                	
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI"); 
			if (fromUri != null &&
				fromUri.length() > 0) {                		
				if (fromUri.equals(episode.getCurrentFilename())) {
					String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					if (message != null &&
						message.length() > 0) {
						// A non-empty error text goes through the error_message format string; a
						// missing or empty one falls back to the generic ERROR label.
						episode.setStatusMessage(context.getString(R.string.error_message, message));
					} else {							
						episode.setStatusText(CacheStatus.ERROR);
					}
					episode.updateMenuItems();
				}                	
			}              	
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries its file in the FILE extra, not in FROM_URI like the other
			// cache actions, and a missing STATUS extra is ignored.
			String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE"); 
			if (filename != null &&
				filename.length() > 0) {
				if (filename.equals(episode.getCurrentFilename())) {
		            String statusName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");            
		    		if (statusName != null) {
			    	    CacheStatus status = CacheStatus.valueOf(statusName);
						episode.setStatusText(status);
						episode.updateMenuItems();
		    		}				
				}
			}
    	}
    }
}
