/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given the stored repeat mode and the
 * activity's play order, handed to the audio service and shown in the list. When no saved list
 * could be loaded the feed is expanded instead, which answers later with PLAYLIST_EXPANDED. The
 * end of an expansion, and an expansion error, hide the refresh spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7407$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast7407 podcast;

	public Podcast7407$PlaylistManagerReceiver(Podcast7407 paramPodcast) {
		this.podcast = paramPodcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before podcast.playlist is replaced, so it compares the service's list with
			// the list the activity showed until now: the service adopts the new list only if it
			// had none or was playing that list.
			boolean updatePlaylist = podcast.audioService != null
				&& (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
			PlayOrder curMode = podcast.getPlayOrder();
			RepeatMode repeatMode = RepeatMode.stored(context);
			Playlist newPlaylist = Podcast7407_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				// Each new list gets the stored repeat mode and the activity's play order.
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setPlayOrder(curMode);
				podcast.updateServicePlaylist(podcast.playlist);
				podcast.updateListView(podcast.getListView());
				// Only a loaded list is saved here; expandPlaylist already asks the manager to
				// save after expanding.
				podcast.savePlaylist();
				if (updatePlaylist) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.applyPlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
		} else if ("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Without a usable saved list, the feed is rebuilt from the resource arrays; the
			// spinner shown by expandPlaylist stays until PLAYLIST_EXPANDED or ERROR arrives.
			podcast.expandPlaylist();
		} else if ("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updatePlaylist = podcast.audioService != null
				&& (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
			PlayOrder curMode = podcast.getPlayOrder();
			RepeatMode repeatMode = RepeatMode.stored(context);
			Playlist newPlaylist = Podcast7407_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setPlayOrder(curMode);
				podcast.updateServicePlaylist(podcast.playlist);
				podcast.updateListView(podcast.getListView());
				if (updatePlaylist) {
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.applyPlaylist();
				}
				podcast.invalidateOptionsMenu();
			}
			// Runs even when the manager has no current playlist, so the spinner never stays on
			// after an expansion finishes.
			podcast.hideRefreshProgress();
		} else if ("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.ERROR".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
			if (state != null) {
				// valueOf throws IllegalArgumentException for a status text that is not one of
				// DataState's constant names.
				DataState dataState = DataState.valueOf(state);
				switch (dataState) {
				// Only a failed expansion ends the spinner; other error states leave the view
				// unchanged.
				case ERROR_EXPANDING:
		    		podcast.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
