/*
 * Reconciles an episode screen's playlist with the playback service when the service connects.
 * Without a playlist of its own, the screen adopts the service's playlist if it belongs to this
 * screen's class and loads its current track. With one, it shares the service's copy when both
 * have the same source. Otherwise it pushes its own playlist to the service, but only when the
 * service is not preparing, playing or paused, or is empty. Disconnecting clears the bound flag
 * and the service reference.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackServiceConnection2 implements ServiceConnection
{
	EpisodePlaybackServiceConnection2(final Podcast7408_Episode container)
	{
		this.container = container;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		container.audioService = (AudioService)(((ServiceBinder)service).getService());

		// A null service leaves audioBound false and skips all playlist setup.
		if (container.audioService == null)
			return;

		container.audioBound = true;
		container.updateProgress();

		if (container.playlist == null)
		{
			final Playlist activePlaylist = container.audioService.getPlaylist();

			// The active playlist is adopted only when it is non-empty and the player type is 2.
			if (activePlaylist != null && activePlaylist.size() > 0 &&
				container.audioService.getPlayerType() == 2)
			{
				final String type = container.getClass().getName();

				// Ownership matches on either the full class name or a name contained in it.
				if (type.equals(activePlaylist.getOwnerClassName()) ||
					type.contains(activePlaylist.getOwnerName()))
				{
					container.playlist = activePlaylist;
					container.loadTrack(container.playlist.getCurrentIndex());
				}
			}
		}
		else
		{
			final Playlist activePlaylist = container.audioService.getPlaylist();

			if (activePlaylist != null && activePlaylist.size() != 0)
			{
				if (container.playlist.isSameSource(activePlaylist))
				{
					// The service's instance replaces the local one, so both share the same
					// current index and player state.
					container.playlist = activePlaylist;
				}
				else if (activePlaylist.getPlayerState() != PlaybackState.Preparing &&
						 activePlaylist.getPlayerState() != PlaybackState.Playing &&
						 activePlaylist.getPlayerState() != PlaybackState.Paused)
				{
					container.audioService.setPlaylist(container.playlist);
					container.audioService.applyPlaylist();
				}
			}
			else
			{
				// An empty or absent service playlist is always replaced with this screen's
				// playlist.
				container.audioService.setPlaylist(container.playlist);
				container.audioService.applyPlaylist();
			}

			container.invalidateOptionsMenu();

			// The paused state is shown only when the service is paused on this exact track and
			// its current item matches the playlist's current item.
			if (container.audioService != null &&
				container.playlist.getCurrentIndex() == container.currentTrack &&
				container.audioService.playbackState == PlaybackState.Paused)
			{
				final AudioItem active = container.playlist.getCurrentItem();

				if (active != null && active.isSameAs(container.audioService.getCurrentItem()))
				{
					container.showPausedState();
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		container.audioBound = false;
		container.audioService = null;
	}

	final Podcast7408_Episode container;
}
