/*
 * Connects the cache service to an episode screen. On connect it stores the service, asks it to
 * load its data file, and refreshes the status for the current track's URI. Unless playback is
 * already on this track, it restores the track's saved progress, then updates the menu items. On
 * disconnect it clears the service reference and the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection5 implements ServiceConnection
{
	EpisodeCacheServiceConnection5(final Podcast7408_Episode container)
	{
		this.container = container;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		container.audioCache = (AudioCacheService)((ServiceBinder)service).getService();
		container.audioCacheBound = true;

		// Guards against a binder that yields no service; the bound flag is still set above.
		if (container.audioCache != null)
		{
			container.audioCache.requestLoad("Podcast7408_cache.dat");
			if (container.playlist != null)
			{
				final AudioItem item = container.playlist.getItem(container.currentTrack);

				if (item != null)
				{
					container.updateStatus(item.getUri());

					boolean restore = false;

					if (container.audioService == null)
					{
						restore = true;
					}
					else
					{
						// Example: if the service plays this playlist source at index equal to
						// currentTrack, restore is false and the live position is used; any other
						// index, or a different playlist, restores the saved progress.
						restore = !(container.playlist.isSameSource(container.audioService.getPlaylist()) &&
								    container.audioService.getTrackIndex() == container.currentTrack);
					}

					if (restore)
						container.restoreProgress(item.getUri());
				}

				container.updateMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		container.audioCacheBound = false;
		container.audioCache = null;
	}

	final Podcast7408_Episode container;
}
