package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection5 implements ServiceConnection {
	private final Podcast7405 podcast;

	PlaylistServiceConnection5(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		ServiceBinder binder = (ServiceBinder) arg1;

		podcast.audioService = (AudioService) binder.getService();

		// Marked bound before sendUpdate so the update sees the service.
		podcast.serviceBound = true;

		podcast.sendUpdate();

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist serviceList = podcast.audioService.getPlaylist();
			// An empty service takes this playlist. If the service already holds the same items,
			// its instance is adopted so both share one list. Any other list in the service is
			// left untouched.
			if (serviceList == null || serviceList.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setRepeatEnabled(podcast.isPlaylistRepeatEnabled());
			} else if (podcast.playlist.hasSameItems(serviceList)) {
				podcast.playlist = serviceList;
				podcast.audioService.refreshPlaylist();
				podcast.audioService.setRepeatEnabled(podcast.isPlaylistRepeatEnabled());

				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}

			podcast.updateNowPlaying();

			// Finish a pending restore now that the service is bound.
			if (podcast.restorePending) {
				podcast.continueRestore();
				podcast.finishRestore();
			}
		}

		// Runs on every connect, including when no playlist is set.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		podcast.serviceBound = false;
	}
}
