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
		// The flag is set even when getService returns null.
		episode.cacheBoundFlag = true;
		if(episode.cacheService != null)
		{
			// Same cache file name as PodcastCacheConnection2 uses.
			episode.cacheService.requestLoad("Podcast10527_cache.dat");

			if(episode.playlist != null)
			{
				AudioItem item = episode.playlist.getItem(episode.currentIndex);
				if(item != null)
				{
					episode.refreshStatus(item.getUrl());
					// The cached position is restored unless the service is playing this episode's
					// index, where the live position takes over.
					if(episode.audioService == null)
						episode.restoreCachedPosition(item.getUrl());
					else
					{
						boolean isActive = (episode.playlist.isCurrentPlaylist(episode.audioService.getPlaylist()));
						if(!(isActive && (episode.audioService.getPlayingIndex() == episode.currentIndex)))
							episode.restoreCachedPosition(item.getUrl());
					}
				}
				episode.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		episode.cacheBoundFlag = false;
		episode.cacheService = null;
	}
}
