package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * An audio service connection...
 */
final class Podcast379ServiceConnection implements ServiceConnection {

	final Podcast379_Episode episode;

	Podcast379ServiceConnection(final Podcast379_Episode episode) {

		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {

		// get binder and service...
		final ServiceBinder binder = (ServiceBinder)service;
		episode.audioService = (AudioService)binder.getService();
		// A null service leaves audioServiceBound unchanged and skips all playlist syncing.
		if(episode.audioService == null) {

			return;
		}

		// update binder flag...
		episode.audioServiceBound = true;

		// update seek bar...
		episode.updateSeekBar();

		// check for a playlist...
		if(episode.playlist != null) {

			final Playlist servicePlaylist = episode.audioService.getPlaylist();
			// A missing or empty service playlist counts as nothing playing, so this screen's
			// playlist is installed; playback waits for a PLAY intent.
			if(servicePlaylist != null && servicePlaylist.size() != 0) {

				// if it's the same playlist, get a reference to the current
				// active playlist...
				if(episode.playlist.isSameSource(servicePlaylist)) {

					// sync the playlist with the service
					episode.playlist = servicePlaylist;

				} else {

					// check if an active playlist is playing or preparing, or
					// is paused...
					final PlaybackState state = servicePlaylist.getPlayerState();
					// A different playlist that is preparing, playing or paused is left running;
					// only a stopped or idle one is replaced.
					final boolean activePlayback = (state == PlaybackState.Preparing || state == PlaybackState.Playing || state == PlaybackState.Paused);

					if(!activePlayback) {

						// nothing playing, or just stopped, so set the new
						// playlist...
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.applyPlaylist();
					}
				}

			} else {

				// install this screen's playlist...
				episode.audioService.setPlaylist(episode.playlist);
				episode.audioService.applyPlaylist();
			}

			// update menu items...
			episode.invalidateOptionsMenu();

			// might need to update the progress bar...
			if(episode.audioService != null) {

				// only if the playlist's selected track matches the loaded UI...
				if(episode.playlist.getCurrentIndex() == episode.currentTrackIndex) {

					// The animation is stopped only when the service is paused on this same item,
					// so the seek bar keeps the paused position.
					if(episode.audioService.playbackState == PlaybackState.Paused) {

						// see if the service is on the same track...
						final AudioItem playlistItem = episode.playlist.getCurrentItem();
						if(playlistItem != null && playlistItem.isSameAs(episode.audioService.getCurrentItem())) {

							episode.stopProgressAnimation();
						}
					}
				}
			}
		} else {

			// might be a playlist in there...
			final Playlist servicePlaylist = episode.audioService.getPlaylist();
			// With no playlist of its own, the screen only takes over a non-empty service
			// playlist.
			if(servicePlaylist != null && servicePlaylist.size() > 0) {

				// only restore when the service reports state 2...
				if(episode.audioService.getPlayerType() == 2) {

					// restore the playlist if this Activity's class name
					// matches its name or contains its tag...
					final String name = episode.getClass().getName();
					// Matches on the exact class name, or on the playlist's tag found inside it;
					// the service's current index is then loaded as the track.
					if(name.equals(servicePlaylist.getOwnerClassName()) || name.contains(servicePlaylist.getOwnerName())) {

						episode.playlist = servicePlaylist;
						episode.loadTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {

		// Clearing the service makes later callbacks see null and skip every service call.
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
};
