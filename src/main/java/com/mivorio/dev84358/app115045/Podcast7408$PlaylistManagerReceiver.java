/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * becomes the activity's playlist, is pushed to the playback service and is bound to the list
 * view. A failed load falls back to expanding the playlist from resource arrays. The playlist
 * itself is read from Podcast7408_PlaylistManager.getCurrentPlaylist() rather than from the
 * intent. The refresh spinner is hidden on an EXPANDED broadcast or on an ERROR whose status is
 * ERROR_EXPANDING.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts sent by Podcast7408_PlaylistManager
 */
public class Podcast7408$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity that receives the new playlist; it is set once in the constructor.
	 */
	final Podcast7408 podcast;

	public Podcast7408$PlaylistManagerReceiver(Podcast7408 audioListActivity) {
		super();
		podcast = audioListActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
				|| "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// This is computed before the playlist field is replaced. It is true when the service
			// has no playlist yet, or plays one from the same source as the old list, so that the
			// new list may take over the service.
			boolean isInPlaylist = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.stored(context);
			PlayOrder shuffleMode = podcast.getShuffleMode();
			Playlist savedPlaylist = Podcast7408_PlaylistManager.getCurrentPlaylist();
			if (savedPlaylist != null) {
				podcast.playlist = savedPlaylist;
				// Repeat mode is the one setRepeatMode stored, and play order is taken from getShuffleMode().
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setPlayOrder(shuffleMode);
				// syncAudioServicePlaylist carries the service's current track and player state
				// into the new list before handing the list over.
				podcast.syncAudioServicePlaylist(podcast.playlist);
				// bindListAdapter creates or updates the adapter and scrolls back to the saved
				// list position.
				podcast.bindListAdapter(podcast.getListView());
				if ("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
					// Only a load calls savePlaylist here. expandPlaylist instead sends the
					// SAVE_AFTER_EXPANDING extra to the manager.
					podcast.savePlaylist();
				}
				if (isInPlaylist) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.applyPlaylist();
				}
				// The options menu is rebuilt so that the visibility of the go-to-current-track
				// item matches the new list.
				podcast.invalidateOptionsMenu();
			}
			if ("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				podcast.hideRefreshProgress();
			}
		}
		else if ("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so the list is rebuilt from the resource arrays.
			podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		}
		else if ("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status string that is not a
				// DataState constant name.
				DataState state = DataState.valueOf(statusString);
				switch (state) {
				case ERROR_EXPANDING:
					// Only a failed expansion clears the spinner that expandPlaylist started;
					// other error states leave the UI as it is.
					podcast.hideRefreshProgress();
					break;
				default:
					// Do nothing
					break;
				}
			}
		}
	}
}
