package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When the audio service connects, matches this screen's playlist with the service's and starts
 * the sync timer.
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
		podcast.serviceBound = true;
		
		Podcast723.isDebug();

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist playlist = podcast.audioService.getPlaylist();
			// A matching service playlist replaces the screen's own, so its state carries over. An
			// empty or missing one is replaced by the screen's. A non-matching one is left
			// untouched.
			if (playlist != null && playlist.size() != 0) {
				if (podcast.playlist.matches(playlist)) {
					podcast.playlist = playlist;
					podcast.audioService.preparePlaylist();
					podcast.audioService.setRepeat(Podcast723.getPlaylistRepeat());
					Podcast723.getPlaylistRepeat();
					
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			} else {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.preparePlaylist();
				podcast.audioService.setRepeat(Podcast723.getPlaylistRepeat());
			}
			
			Podcast723.getPlaylistRepeat();
			
			podcast.startSyncTimer();
			
			// Controls are resynced only when pendingSync was set.
			if (podcast.pendingSync) {
				podcast.syncPlaybackState();
				podcast.updatePlaybackControls();
			}
		}
		
		// Runs even without a playlist, so the menu reflects the bound service.
		podcast.invalidateOptionsMenu();

	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		podcast.serviceBound = false;

	}
	
}
