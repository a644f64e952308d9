/*
 * Binds the Podcast10528 screen to the audio service. A missing or empty service playlist is
 * replaced by the screen's. A same-source one replaces the screen's and is passed to the list
 * adapter. A playlist from another source is left untouched. Caching follows the static
 * downloadEnabled setting in the first two cases.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastServiceConnection2 implements ServiceConnection
{
	final Podcast10528 podcast;
	PodcastServiceConnection2(Podcast10528 podcast) { this.podcast = podcast; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder b = (ServiceBinder) service;
		podcast.audioService = (AudioService) b.getService();
		podcast.serviceBound = true;
		if((podcast.playlist != null) && (podcast.audioService != null))
		{
			Playlist playlist = podcast.audioService.getPlaylist();
			if((playlist == null) || (playlist.size() == 0))
			{
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.applyPlaylist();
				podcast.audioService.setCachingEnabled(Podcast10528.downloadEnabled);
			}
			else
			{
				if(podcast.playlist.isSameSource(playlist))
				{
					podcast.playlist = playlist;
					podcast.audioService.applyPlaylist();
					podcast.audioService.setCachingEnabled(Podcast10528.downloadEnabled);

					PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
					if(adapter != null)
						adapter.setPlaylist(playlist);
				}
			}
			Podcast10528.updatePlayerViews(podcast);
			// When needsPlaylistRestore is set, the list view is updated against the playlist now
			// in use.
			if(podcast.needsPlaylistRestore)
			{
				podcast.updateListView(podcast.getListView());
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// Only the bound flag is cleared; audioService keeps its reference.
		podcast.serviceBound = false;
	}
}
