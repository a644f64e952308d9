/*
 * Turns audio cache service broadcasts into updates of the list activity it was built with. Status
 * changes and loads of this podcast's cache file redraw the rows. A DOWNLOADED or ALREADY_IN_CACHE
 * broadcast for a URI in the current playlist starts playback at that row when its AUTOPLAY extra
 * is true. Deletions of playlist tracks and error messages appear as long toasts. It reads and
 * replaces the activity's playlist, audioService and cacheLoadTask fields directly, and the
 * activity registers it in onStart and drops it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast10526$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast10526 activity;

	public Podcast10526$AudioCacheServiceReceiver(Podcast10526 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast10526 activity = this.activity;
		String action = intent.getAction();
		if("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// The adapter is null until a playlist has been bound, so status changes that arrive
			// before that redraw nothing.
			final BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		} else if("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// Stays -1 when there is no playlist or the URI is not in it, so downloads for
				// other playlists never start playback.
				int relItemPosition = -1;
				if (this.activity.playlist != null) {
					relItemPosition = this.activity.playlist.indexOfUri(fromUri);
				}

				if (relItemPosition != -1) {
					// The extra defaults to false, so playback starts only for requests sent with
					// AUTOPLAY true, such as the download-and-play menu action when no cache
					// service is bound.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
					if (autoplay) {
						Intent trackIntent;
						if (this.activity.audioService != null) {
							// Giving the service this playlist first makes TRACK_INDEX refer to a
							// row of this list rather than to whatever the service held before.
							this.activity.audioService.setPlaylist(this.activity.playlist);
							this.activity.audioService.applyPlaylist();
							this.activity.audioService.setManualControl(true);
						}
						trackIntent = new Intent(
								"com.mivorio.dev84358.app115045.audio.action.PLAY",
								null,
								this.activity,
								AudioService.class
						);
						trackIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", relItemPosition);
						trackIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						this.activity.startService(trackIntent);
						// Binds the service only if the activity has neither bound nor asked to
						// bind yet; otherwise it does nothing.
						this.activity.startAndBindAudioService();
					}
				}
			}
		} else if("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if(fromUri != null && fromUri.length() > 0) {
				if(this.activity.playlist != null && this.activity.playlist.indexOfUri(fromUri) != -1) {
					Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		} else if("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
			// Make sure it was this podcast's cache that was loaded
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			// Only this podcast's cache file counts; LOADED broadcasts that name another file are
			// ignored.
			if(fileName != null && fileName.equals("Podcast10526_cache.dat")) {
				if(this.activity.cacheLoadTask != null) {
					// Cancelling the old task before replacing it keeps at most one cache sync
					// running.
					this.activity.cacheLoadTask.cancel(true);
				}
				this.activity.cacheLoadTask = new CacheSyncTask(this.activity);
				if(this.activity.cacheLoadTask != null) {
					this.activity.cacheLoadTask.execute();
				}
				final BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
				if(listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}
		} else if("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Nothing to do for cancelled downloads
		} else if("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
			if(errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(this.activity, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
