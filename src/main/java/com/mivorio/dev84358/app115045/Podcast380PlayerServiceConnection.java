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

		// check for a playlist...
		if(podcast.playlist != null && podcast.audioService != null) {

			final Playlist servicePlaylist = podcast.audioService.getPlaylist();
			// A missing or empty service playlist means this screen's playlist is installed; a
			// different non-empty one is left alone.
			if(servicePlaylist != null && servicePlaylist.size() != 0) {

				// if it's the same playlist, get a reference to the current
				// active playlist...
				if(podcast.playlist.isSameSource(servicePlaylist)) {

					// sync the playlist with the service
					podcast.playlist = servicePlaylist;

					// re-read the playlist, without starting playback...
					podcast.audioService.applyPlaylist();

					// caching follows the screen's download flag...
					podcast.audioService.setCachingEnabled(Podcast380.downloadEnabled);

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
				podcast.audioService.applyPlaylist();

				// caching follows the screen's download flag...
				podcast.audioService.setCachingEnabled(Podcast380.downloadEnabled);
			}

			// update the list display with the latest state...
			Podcast380.updatePlayerViews(podcast);

			// Pending list changes are applied before pending actions, and only when a refresh was
			// flagged.
			if(podcast.needsListRefresh) {

				// apply any pending changes, then any pending actions...
				podcast.refreshList(podcast.getListView());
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
