/*
 * Connects the podcast screen to the audio service and syncs playlists. If the service holds a
 * non-empty playlist from the same source, the screen and its adapter switch to the service's
 * copy. If the service's playlist is null or empty, the screen's playlist is installed. In both
 * cases caching follows the static downloadEnabled flag. A non-empty playlist from another source
 * is left in place. The player views then refresh, and the list adapter is rebuilt when
 * pendingResume is set. Disconnect only clears serviceBound.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection4 implements ServiceConnection
{
	PlaylistServiceConnection4(Podcast7404 podcast7404)
	{
		podcast = podcast7404;
	}

	@Override
	public final void onServiceConnected(ComponentName comp, IBinder binder)
	{
		podcast.audioService = (AudioService)((ServiceBinder)binder).getService();
		podcast.serviceBound = true;
		if(podcast.playlist != null && podcast.audioService != null)
		{
			Playlist playlist1 = podcast.audioService.getPlaylist();
			if(playlist1 != null && playlist1.size() != 0)
			{
				if(podcast.playlist.isSameSource(playlist1))
				{
					podcast.playlist = playlist1;
					podcast.audioService.applyPlaylist();
					podcast.audioService.setCachingEnabled(Podcast7404.downloadEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if(adapter != null)
					{
						adapter.setPlaylist(playlist1);
					}
				}
			} else
			{
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.applyPlaylist();
				podcast.audioService.setCachingEnabled(Podcast7404.downloadEnabled);
			}
			Podcast7404.updatePlayerViews(podcast);
			if(podcast.pendingResume)
			{
				podcast.updateListAdapter(podcast.getListView());
			}
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.serviceBound = false;
	}

	final Podcast7404 podcast;
}
