/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, asks it
 * to load its cache file, and refreshes the current track's status. Unless the audio service is
 * already on this track of this playlist, it then restores the cached position, and it updates the
 * menu. On disconnect it drops the reference and the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection
{
	final Podcast10527_Episode episode;
	EpisodeCacheConnection2(Podcast10527_Episode episode) { this.episode = episode; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder b = (ServiceBinder) service;
		episode.cacheService = (AudioCacheService) b.getService();
		// The bound flag is set even when getService returned null.
		episode.cacheServiceBound = true;
		if(episode.cacheService != null)
		{
			episode.cacheService.requestLoad("Podcast10527_cache.dat");

			if(episode.playlist != null)
			{
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if(item != null)
				{
					episode.refreshStatus(item.getUri());
					if(episode.audioService == null)
						episode.restoreCachedPosition(item.getUri());
					else
					{
						boolean isActive = (episode.playlist.isSameSource(episode.audioService.getPlaylist()));
						// The cached position is restored only when the service is not on this
						// exact track, so a live playback position is not overwritten.
						if(!(isActive && (episode.audioService.getTrackIndex() == episode.trackIndex)))
							episode.restoreCachedPosition(item.getUri());
					}
				}
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
