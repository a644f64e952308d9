/*
 * Applies the playlist manager service's results to the list activity. When a playlist has been
 * loaded or expanded, the manager's current playlist replaces the activity's playlist. It takes
 * the stored repeat mode and the activity's play order, goes to the audio service and is shown in
 * the list. A failed load starts an expansion instead, and an expansion error hides the refresh
 * spinner. The loaded branch also saves the playlist; the expanded branch always hides the
 * spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7404$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast7404 podcast;

	public Podcast7404$PlaylistManagerReceiver(Podcast7404 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist field is replaced. The player is re-pointed only when
			// the service has no playlist yet or holds one from the same source as the old
			// playlist, so a service playing another source keeps it.
			boolean updatePlayer = this.podcast.audioService != null
					&& (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService
							.getPlaylist().isSameSource(this.podcast.playlist));

			RepeatMode repeatMode = RepeatMode.stored(context);
			PlayOrder shuffleMode = this.podcast.getShuffleMode();
			Playlist newPlaylist = Podcast7404_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.podcast.playlist = newPlaylist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setPlayOrder(shuffleMode);

				this.podcast.updateServicePlaylist(this.podcast.playlist);

				this.podcast.updateListAdapter(this.podcast.getListView());
				this.podcast.savePlaylist();
				if (updatePlayer) {
					this.podcast.audioService.setPlaylist(this.podcast.playlist);
					this.podcast.audioService.applyPlaylist();
				}
				this.podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			this.podcast.expandPlaylist();
		} else if ("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updatePlayer = this.podcast.audioService != null
					&& (this.podcast.audioService.getPlaylist() == null || this.podcast.audioService
							.getPlaylist().isSameSource(this.podcast.playlist));

			RepeatMode repeatMode = RepeatMode.stored(context);
			PlayOrder shuffleMode = this.podcast.getShuffleMode();
			Playlist newPlaylist = Podcast7404_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				this.podcast.playlist = newPlaylist;
				this.podcast.playlist.setRepeatMode(repeatMode);
				this.podcast.playlist.setPlayOrder(shuffleMode);

				this.podcast.updateServicePlaylist(this.podcast.playlist);

				this.podcast.updateListAdapter(this.podcast.getListView());
				if (updatePlayer) {
					this.podcast.audioService.setPlaylist(this.podcast.playlist);
					this.podcast.audioService.applyPlaylist();
				}
				this.podcast.invalidateOptionsMenu();
			}
			// Runs even when no playlist came back, so the spinner is cleared after every
			// expansion broadcast.
			this.podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must be the exact name of a DataState constant, or valueOf
				// throws IllegalArgumentException.
				DataState savedState = DataState.valueOf(statusString);
				switch (savedState) {
					case ERROR_EXPANDING:
						this.podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
