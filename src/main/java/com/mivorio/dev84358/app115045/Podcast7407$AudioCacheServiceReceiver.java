/*
 * Reacts to broadcasts from the audio cache service on behalf of the podcast list activity passed
 * to its constructor. Status changes and a finished load of the activity's cache state file redraw
 * the list rows, and the load also restarts the cache state task. A finished download or a cache
 * hit for a track in the current playlist starts playback when the broadcast asked for autoplay.
 * Deletions of listed tracks and cache errors are reported in toasts. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7407$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose playlist, services, list adapter and cache load task this receiver reads and
	 * replaces.
	 */
	final Podcast7407 podcast;

	public Podcast7407$AudioCacheServiceReceiver(Podcast7407 paramPodcast) {
		this.podcast = paramPodcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter list = (BaseAdapter) podcast.getListAdapter();
			if (list != null) {
				list.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// indexOfUri gives -1 for a URI outside the list, and a null playlist is treated
				// the same way, so broadcasts about other URIs end here.
				int index = (podcast.playlist != null ? podcast.playlist.indexOfUri(fromUri) : -1);
				if (index != -1) {
	    			// The extra defaults to false, so a download started without AUTOPLAY only
	    			// refreshes nothing and plays nothing here.
	    			if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
						if (podcast.audioService != null) {
							// The service is given this playlist first so that the TRACK_INDEX
							// sent below points into the same list the index was found in.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.applyPlaylist();
							podcast.audioService.setManualControl(true);
						}

						Intent i = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, podcast, AudioService.class);
						i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
						i.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						podcast.startService(i);
						// Binds the audio service only if no bind is done or pending, so a
						// repeated DOWNLOADED broadcast does not bind twice.
						podcast.startAudioService();
	    			}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (null != fromUri && fromUri.length() > 0) {
				if (podcast.playlist != null) {
					int index = podcast.playlist.indexOfUri(fromUri);
					if (index != -1) {
						Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			// Only the broadcast for this activity's own state file triggers a reload; loads of
			// other files are ignored.
			if (fileName != null && fileName.equals("Podcast7407_cache.dat")) {
				// Reload once the cache service has restored its states.
				if (podcast.cacheLoadTask != null) {
					// The running task is cancelled before it is replaced, so only one
					// CacheStateTask2 writes into the activity at a time.
					podcast.cacheLoadTask.cancel(true);
				}
				podcast.cacheLoadTask = new CacheStateTask2(podcast);
				if (podcast.cacheLoadTask != null) {
					podcast.cacheLoadTask.execute();
				}
				
				BaseAdapter list = (BaseAdapter) podcast.getListAdapter();
				if (list != null) {
					list.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Cancelled downloads need no handling here.
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
			// An error without a message, or with an empty one, shows no toast.
			String msg = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
			if (msg != null && msg.length() > 0) {
				Toast.makeText(podcast, msg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
