package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the activity's playlist with the audio service once the service connects.
 */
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
		Podcast7404.access$3000();
		if(podcast.playlist != null && podcast.audioService != null)
		{
			Playlist playlist1 = podcast.audioService.getPlaylist();
			// A non-empty service playlist is adopted only when it matches ours. A mismatching one
			// is left untouched.
			if(playlist1 != null && playlist1.getCount() != 0)
			{
				if(podcast.playlist.matches(playlist1))
				{
					podcast.playlist = playlist1;
					podcast.audioService.reloadPlaylist();
					podcast.audioService.setCacheEnabled(Podcast7404.access$4000());
					Podcast7404.access$4000();
					PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
					if(adapter != null)
					{
						adapter.setPlaylist(playlist1);
					}
				}
			} else
			{
				// An empty or absent service playlist is replaced by ours and reloaded.
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.reloadPlaylist();
				podcast.audioService.setCacheEnabled(Podcast7404.access$4000());
			}
			Podcast7404.access$4000();
			Podcast7404.access$5900(podcast);
			// A resume requested before the service connected is carried out now.
			if(podcast.pendingResume)
			{
				Podcast7404.access$6500(podcast);
				Podcast7404.access$6600(podcast);
			}
		}
		// The options menu is rebuilt even when no playlist is set.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.serviceBound = false;
	}

	final Podcast7404 podcast;
}
