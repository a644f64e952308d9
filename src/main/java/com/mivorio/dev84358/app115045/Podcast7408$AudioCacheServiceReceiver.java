/*
 * Reacts to the audio cache service's broadcasts for the podcast list screen by reading and
 * writing the activity's shared fields: playlist, audioService, cacheLoader and the list adapter.
 * Status changes and a reload of this screen's cache file redraw the list rows. A finished or
 * already cached download starts playback only when the broadcast's autoplay extra is set and its
 * URI is in the current playlist. Deletions of listed files and any error message show a toast.
 * The activity registers this receiver in onStart and unregisters it in onStop, so it acts only
 * while the screen is started.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7408$AudioCacheServiceReceiver extends BroadcastReceiver {
		
		/**
		 * Activity whose fields every branch reads and writes; it is set once in the constructor.
		 */
		final Podcast7408 podcast;

		public Podcast7408$AudioCacheServiceReceiver(Podcast7408 audioListActivity) {
			super();
			podcast = audioListActivity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Podcast7408 activity = podcast;
			String action = intent.getAction();
			if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
			  		|| "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// DOWNLOADED and ALREADY_IN_CACHE are handled the same way, and a null or empty
				// source URI is ignored.
				String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					int listIndex = -1;
					if (podcast.playlist != null) {
						// indexOfUri maps the URI to a playlist index. The result stays -1 when no
						// playlist is loaded or the file is not in this list, and then nothing is
						// played.
						listIndex = podcast.playlist.indexOfUri(uri);
					}
					if (listIndex != -1) {
						// Only a request sent with autoplay starts playback, such as the DOWNLOAD
						// intent from the download-and-play context item; any other download just
						// finishes.
						boolean loadAndPlay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
						if (loadAndPlay) {
							if (podcast.audioService != null) {
								// The activity's playlist is handed to the bound service and
								// applied before the PLAY intent, so TRACK_INDEX refers to this
								// list's rows.
								podcast.audioService.setPlaylist(podcast.playlist);
								podcast.audioService.applyPlaylist();
								podcast.audioService.setManualControl(true);
							}
							// PLAY is sent through startService even when the service is not bound
							// yet. startAudioService then binds it, unless a binding already
							// exists or is pending.
							Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, podcast, AudioService.class);
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", listIndex);
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							podcast.startService(playIntent);
							podcast.startAudioService();
						}
					}
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					int listIndex = -1;
					if (podcast.playlist != null) {
						listIndex = podcast.playlist.indexOfUri(uri);
					}
					if (listIndex != -1) {
						Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
				String fname = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
				// A LOADED broadcast for any file name other than this screen's cache file is
				// skipped.
				if (fname != null && fname.equals("Podcast7408_cache.dat")) {
					if (podcast.cacheLoader != null) {
						// Any earlier status task is cancelled before a new one replaces it, so
						// cacheLoader only ever holds the newest task.
						podcast.cacheLoader.cancel(true);
					}
					podcast.cacheLoader = new AudioCacheStatusTask(podcast);
					if (podcast.cacheLoader != null) {
						podcast.cacheLoader.execute();
					}
					BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Nothing to do when a download is cancelled
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					// Errors that carry a null or empty message are dropped without a toast.
					Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
