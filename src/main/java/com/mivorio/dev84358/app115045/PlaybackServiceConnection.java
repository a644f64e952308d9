/*
 * Links the list screen to the audio service. A non-empty service playlist from the same source
 * replaces the screen's playlist, is reapplied and goes to the adapter. A different non-empty one
 * is left untouched. An empty or missing one is replaced by the screen's playlist. In both
 * adopting branches, caching follows showDownloadOptions.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the audio service connects, matches this screen's playlist with the service's and refreshes
 * the rows and the menu.
 */
class PlaybackServiceConnection implements ServiceConnection {
	final Podcast723 podcast;
	PlaybackServiceConnection(Podcast723 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName className,
			IBinder service) {
		
		podcast.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		// The bound flag is set before the null check, so it is true even if getService returned
		// null.
		podcast.serviceBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist playlist = podcast.audioService.getPlaylist();
			if (playlist != null && playlist.size() != 0) {
				if (podcast.playlist.isSameSource(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.applyPlaylist();
					podcast.audioService.setCachingEnabled(Podcast723.showDownloadOptions);
					
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.applyPlaylist();
				podcast.audioService.setCachingEnabled(Podcast723.showDownloadOptions);
			}
			
			Podcast723.updatePlayerViews(podcast);
			
			// The list is resynced only when pendingPlaybackSync was set.
			if (podcast.pendingPlaybackSync) {
				podcast.refreshList(podcast.getListView());
			}
		}
		
		// The menu is refreshed even when the screen has no playlist.
		podcast.invalidateOptionsMenu();

	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		podcast.serviceBound = false;

	}
	
}
