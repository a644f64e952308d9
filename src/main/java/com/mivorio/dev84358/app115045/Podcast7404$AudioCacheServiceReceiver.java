/*
 * Reacts to the audio cache service's broadcasts for the list activity passed to its constructor.
 * A status change redraws the rows. A finished or already cached download whose URI is in the
 * current playlist starts that track, but only when the broadcast asked for autoplay. A deletion
 * of a playlist file shows a notice, a reload of the cache data file restarts the cache refresh
 * task, and error messages appear as toasts. Each branch reads and writes the activity's fields
 * directly, which works because registered receivers run on the main thread by default.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7404$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast7404 podcast;

	public Podcast7404$AudioCacheServiceReceiver(Podcast7404 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Start playing the file if autoplay was requested
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			// An empty or missing URI is ignored. A null playlist leaves the index at -1, so only
			// URIs that indexOfUri finds in the current playlist lead to playback.
			if (uri != null && uri.length() > 0) {
				int trackIndex = -1;
				if (this.podcast.playlist != null) {
					trackIndex = this.podcast.playlist.indexOfUri(uri);
				}
				if (trackIndex != -1) {
					boolean autoPlay = intent.getBooleanExtra(
							"com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
					if (autoPlay) {
						Podcast7404 podcast = this.podcast;
						// A bound audio service gets the playlist and manual control first, so the
						// TRACK_INDEX sent below points into that list.
						if (podcast.audioService != null) {
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.applyPlaylist();
							podcast.audioService.setManualControl(true);
						}

						Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, podcast,
								AudioService.class);
						serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
						serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						// The PLAY request goes out as a started-service command.
						// startAudioService then binds only if no binding exists or is already
						// pending.
						podcast.startService(serviceIntent);
						podcast.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				if (this.podcast.playlist != null && this.podcast.playlist.indexOfUri(uri) != -1) {
					Toast.makeText(this.podcast, R.string.downloaded_file_deleted,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
			// Refresh the cache state
			String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			// Only this cache data file triggers a refresh; loads of any other file are ignored.
			if (filename != null && filename.equals("Podcast7404_cache.dat")) {

				Podcast7404 podcast = this.podcast;
				// Any earlier refresh task is asked to cancel before the new one takes the shared
				// trackInfoTask field, which onStop also cancels.
				if (podcast.trackInfoTask != null) {
					podcast.trackInfoTask.cancel(true);
				}
				podcast.trackInfoTask = new CacheRefreshTask3(
						podcast);
				if (podcast.trackInfoTask != null) {
					podcast.trackInfoTask.execute();
				}

				BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
			// An error with an empty or missing message shows nothing.
			String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
			if (message != null && message.length() > 0) {
				Toast.makeText(this.podcast, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
