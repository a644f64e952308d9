/*
 * Reacts to audio cache service broadcasts for the episode screen it is built with, refreshing
 * that screen's status text, download menu items and progress bar. Almost every action is checked
 * against the URI extra and acts only when it equals the episode's current track URL, so events
 * for other tracks change nothing. LOADED is the exception: it is matched against the
 * Podcast7407_cache.dat file name instead. When a download finishes or the track is already
 * cached, the receiver records the new status and position in the cache service. If the AUTOPLAY
 * extra is set, it then starts playback through the audio service.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast7407_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Every branch reads this activity's playlist, services and handler directly and calls its UI
	 * methods, so this receiver only works while those fields reflect the shown track.
	 */
	final Podcast7407_Episode episode;
	
	public Podcast7407_Episode$AudioCacheServiceReceiver(Podcast7407_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED is keyed on the cache file name that onStop saves, not on a URL. Any track
		// therefore refreshes its menu items when that file finishes loading.
		if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			if (fileName != null && fileName.equals("Podcast7407_cache.dat")) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			// The length check means an empty URL never matches. getCurrentUrl returns an empty
			// string when there is no item at the current index.
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) ||
					"com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				// Hide progress bar
				episode.hideDownloadProgress();
				episode.updateDownloadItems();
				// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
				// track DOWNLOADED and does not play it.
				if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
					// Start playing the track
					Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
					episode.updateStatusText(CacheStatus.PLAYING);
					if (fileName != null && episode.cacheService != null && episode.playlist != null) {
						// A position of -1 means no audio service is bound. In that case only the
						// status is stored, and the cache keeps whatever progress it already had.
						int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.cacheService.setProgressAndStatus(fileName, position, CacheStatus.PLAYING);
						} else episode.cacheService.setStatus(fileName, CacheStatus.PLAYING);
					}
					// Player type 2 is the value AudioServiceReceiver requires before it applies
					// state changes to this screen. That lets the later state broadcasts for this
					// track reach the UI.
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.currentTrackIndex);
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					// startAudioService starts the service, then binds to it only if it is not
					// already bound.
					episode.startAudioService(playIntent);
				} else {
					episode.updateStatusText(CacheStatus.DOWNLOADED);
					if (fileName != null && episode.cacheService != null && episode.playlist != null) {
						// This is the same position rule as the autoplay branch, but the status
						// stored is DOWNLOADED.
						int position = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (position != -1) {
							episode.cacheService.setProgressAndStatus(fileName, position, CacheStatus.DOWNLOADED);
						} else episode.cacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
			// Update delete and download menu options
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				// The deleted notice stays up for 4500 ms before EpisodeCacheStateRunnable3 is
				// posted. Posting it through the activity's handler runs it on that handler's
				// thread.
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					episode.handler.postDelayed(new EpisodeCacheStateRunnable3(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Update download and cancel menu options
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				episode.updateStatusText(CacheStatus.CANCELLED);
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
			// Update download, cancel, and delete options
			// Display error
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					// A non-empty ERROR_MESSAGE extra is formatted into the error_message string.
					// An absent or empty message falls back to the generic ERROR label.
					episode.setStatusText(context.getString(R.string.error_message, message));
				} else episode.updateStatusText(CacheStatus.ERROR);
				episode.updateDownloadItems();
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// STATUS_CHANGE carries the URL in the FILE extra, not FROM_URI as the other cache
			// actions do.
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
			if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUrl())) {
				String statusText = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
				if (statusText != null) {
					// valueOf throws IllegalArgumentException when STATUS is not the exact name of
					// a CacheStatus constant. Nothing here catches it.
					CacheStatus status = CacheStatus.valueOf(statusText);
					episode.updateStatusText(status);
					episode.updateDownloadItems();
				}
			}
		}
	}

}
