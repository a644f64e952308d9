/*
 * When the audio service connects, the Podcast10527 screen stores it and reconciles playlists. An
 * empty service gets the screen's list. A matching list replaces the screen's list and the
 * adapter's, and a different non-empty list is left untouched. It then refreshes the player views
 * and re-syncs the list view when needsResync is set. It rebuilds the options menu even when no
 * service or playlist is present.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast10527ServiceConnection implements ServiceConnection {
	final Podcast10527 podcast;

	@Override
	public final void onServiceConnected(final ComponentName className,
			final IBinder service) {
		boolean playlistMatched = false;
		Playlist servicePlaylist;

		this.podcast.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		// Set to whatever getService returned; the null check below only guards the playlist work.
		this.podcast.audioServiceBound = true;

		if (this.podcast.playlist != null && this.podcast.audioService != null) {
			servicePlaylist = this.podcast.audioService.getPlaylist();

			// A null or empty service playlist gets ours, and caching follows the screen's download flag.
			// A different non-empty list keeps playing, and nothing is started.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.applyPlaylist();
				this.podcast.audioService.setCachingEnabled(Podcast10527.downloadsEnabled);
			} else {
				// Adopt the service's playlist when it holds the same list
				playlistMatched = this.podcast.playlist
						.isSameSource(servicePlaylist);
				if (playlistMatched) {
					this.podcast.playlist = servicePlaylist;
					// applyPlaylist runs again on the matching path too, and caching is reapplied
					// from downloadsEnabled.
					this.podcast.audioService.applyPlaylist();
					this.podcast.audioService.setCachingEnabled(Podcast10527.downloadsEnabled);
					final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast
							.getListAdapter();
					if (adapter != null) {
						// The adapter is pointed at the service's instance, so the rows read the
						// same object that playback updates.
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}

			Podcast10527.updatePlayerViews(this.podcast);
			if (this.podcast.needsResync) {
				this.podcast.refreshListView(this.podcast.getListView());
			}
		}
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.podcast.audioServiceBound = false;
	}

	Podcast10527ServiceConnection(final Podcast10527 podcast) {
		this.podcast = podcast;
	}

}
