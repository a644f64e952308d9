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

		podcast.serviceBound = true;

		if (podcast.playlist != null && podcast.audioService != null) {
			Playlist serviceList = podcast.audioService.getPlaylist();
			// An empty service takes this playlist. If the service already holds this feed's list,
			// its instance is adopted so both share one list. Any other list in the service is
			// left untouched.
			if (serviceList == null || serviceList.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.applyPlaylist();
				podcast.audioService.setCachingEnabled(Podcast7405.showDownloadOptions);
			} else if (podcast.playlist.isSameSource(serviceList)) {
				podcast.playlist = serviceList;
				podcast.audioService.applyPlaylist();
				podcast.audioService.setCachingEnabled(Podcast7405.showDownloadOptions);

				PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(serviceList);
				}
			}

			Podcast7405.updatePlayerViews(podcast);

			// Finish a pending restore now that the service is bound.
			if (podcast.restorePending) {
				podcast.refreshListAdapter(podcast.getListView());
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
