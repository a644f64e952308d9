/*
 * Installs the playlist manager service's results in the activity. A PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED reply is read from the manager's static current-playlist slot, given the
 * stored repeat mode and the current play order, synced to the playback service and bound to the
 * list. PLAYLIST_NOT_LOADED starts an expansion, which the receiver then handles as
 * PLAYLIST_EXPANDED. An ERROR carrying status ERROR_EXPANDING only stops the refresh spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10526$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast10526 activity;

	public Podcast10526$PlaylistManagerReceiver(Podcast10526 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			Playlist playlist;
			// Evaluated before activity.playlist is replaced, so it compares the service's
			// playlist with the old one: true when the service has none or holds the same source.
			boolean startPlaying = this.activity.audioService != null
					&& (
					this.activity.audioService.getPlaylist() == null
							|| this.activity.audioService.getPlaylist().isSameSource(this.activity.playlist)
			);

			RepeatMode repeatMode = RepeatMode.stored(context);
			PlayOrder playOrder = this.activity.currentPlaybackOrder();
			playlist = Podcast10526_PlaylistManager.getCurrentPlaylist();
			// A null slot leaves the activity's playlist and list as they were.
			if (playlist != null) {
				this.activity.playlist = playlist;
				// Every load sets the stored repeat mode and the order to currentPlaybackOrder.
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				/**
				 * If the service has already been started, we need to pass the
				 * new playlist to the playback service so it knows what to play
				 */
				Podcast10526.syncCurrentPlaylist(this.activity, this.activity.playlist);

				// Creates or refreshes the adapter, restores the saved scroll position and may
				// start a pending restore playback.
				this.activity.updateListAdapter(this.activity.getListView());
				// Only the load path saves here; the expand request sent by expandPlaylist already
				// asks the manager to save after expanding.
				this.activity.savePlaylist();
				if (startPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}

				// Rebuilds the options menu so the go-to-current-track item reflects the new
				// playlist.
				this.activity.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			this.activity.expandPlaylist();
		} else if ("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			Playlist playlist;
			boolean startPlaying = this.activity.audioService != null
					&& (
					this.activity.audioService.getPlaylist() == null
							|| this.activity.audioService.getPlaylist().isSameSource(this.activity.playlist)
			);

			RepeatMode repeatMode = RepeatMode.stored(context);
			PlayOrder playOrder = this.activity.currentPlaybackOrder();
			playlist = Podcast10526_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playOrder);

				/**
				 * If the service has already been started, we need to pass the
				 * new playlist to the playback service so it knows what to play
				 */
				Podcast10526.syncCurrentPlaylist(this.activity, playlist);

				this.activity.updateListAdapter(this.activity.getListView());
				if (startPlaying) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.applyPlaylist();
				}

				this.activity.invalidateOptionsMenu();
			}
			// Runs even when no playlist arrived, so the spinner stops whether or not the
			// expansion produced one.
			this.activity.hideRefreshProgress();
		} else if ("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do here
		} else if ("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra(
					"com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS"
			);
			if (statusString != null) {
				// Enum valueOf throws IllegalArgumentException for a status name the enum does not
				// have.
				DataState status = DataState.valueOf(statusString);
				switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
