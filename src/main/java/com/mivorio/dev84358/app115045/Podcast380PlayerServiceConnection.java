package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * An audio service connection...
 */
final class Podcast380PlayerServiceConnection implements ServiceConnection {

	final Podcast380 podcast;

	Podcast380PlayerServiceConnection(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {

		// get binder and service, update binder flag...
		final ServiceBinder binder = (ServiceBinder)service;
		podcast.audioService = (AudioService)binder.getService();
		// The bound flag is set before any null check, so it is true even without a service.
		podcast.serviceBound = true;

		// get title information from service...
		Podcast380.refreshPlaybackControls();

		// check for a playlist...
		if(podcast.playlist != null && podcast.audioService != null) {

			final Playlist servicePlaylist = podcast.audioService.getPlaylist();
			// A missing or empty service playlist means this screen's playlist is installed and
			// started; a different non-empty one is neither replaced nor played.
			if(servicePlaylist != null && servicePlaylist.size() != 0) {

				// if it's the same playlist, get a reference to the current
				// active playlist...
				if(podcast.playlist.isSamePlaylist(servicePlaylist)) {

					// sync the playlist with the service
					podcast.playlist = servicePlaylist;

					// start playback...
					podcast.audioService.play();

					// set the preferred order on the service...
					podcast.audioService.setPlaybackOrder(Podcast380.getDefaultPlaybackOrder());
					Podcast380.getDefaultPlaybackOrder();

					// The adapter is pointed at the service's own playlist instance so the list
					// marks its current track.
					final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if(adapter != null) {

						// indicate the track in the ListView...
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {

				// starting playlist...
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.play();

				// set the preferred order on the service...
				podcast.audioService.setPlaybackOrder(Podcast380.getDefaultPlaybackOrder());
			}

			Podcast380.getDefaultPlaybackOrder();

			// update the list display with the latest state...
			Podcast380.refreshPlaylistState(podcast);

			// Pending list changes are applied before pending actions, and only when a refresh was
			// flagged.
			if(podcast.needsListRefresh) {

				// apply any pending changes...
				Podcast380.applyPendingRefresh(podcast);

				// then any pending actions...
				Podcast380.runPendingRefreshAction(podcast);
			}
		}

		// update the options menu...
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {

		podcast.serviceBound = false;
	}
}
