package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to AudioService and reconciles the screen's playlist with the one the
 * service already holds.
 */
final class PodcastServiceConnection implements ServiceConnection {
	final Podcast10526 podcast;
	
	PodcastServiceConnection(final Podcast10526 parent) {
		this.podcast = parent;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		boolean playlistMatched = false;
		Playlist servicePlaylist;
		this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.podcast.serviceBound = true;
		if (this.podcast.playlist != null && this.podcast.audioService != null) {
			servicePlaylist = this.podcast.audioService.getPlaylist();

			// A null or empty service playlist is replaced by ours and prepared; caching follows the
			// download flag. A different non-empty list is left as it is, and nothing is started.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.applyPlaylist();
				this.podcast.audioService.setCachingEnabled(Podcast10526.restoreEnabled);
			} else {
				// Adopt the service's playlist when it holds the same list
				playlistMatched = this.podcast.playlist.isSameSource(servicePlaylist);
				if (playlistMatched) {
					// Sharing one instance keeps the screen, the adapter and the service on the
					// same object.
					this.podcast.playlist = servicePlaylist;
					this.podcast.audioService.applyPlaylist();
					this.podcast.audioService.setCachingEnabled(Podcast10526.restoreEnabled);
					final PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			}
			
			Podcast10526.updatePlayerViews(this.podcast);
			if (this.podcast.restorePending) {
				this.podcast.updateListAdapter(this.podcast.getListView());
			}
		}
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Only the flag is cleared here; audioService keeps its last reference.
		this.podcast.serviceBound = false;
	}

}
