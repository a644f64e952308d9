/*
 * When the cache service binds, it is stored on the episode screen and the cache file load is
 * requested. Then the current track's status, saved position and download menu are refreshed.
 * Disconnecting drops the reference and the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection3 implements ServiceConnection {
	private final Podcast7405_Episode episode;

	EpisodeCacheServiceConnection3(Podcast7405_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        ServiceBinder binder = (ServiceBinder) arg1;
        episode.cacheService = (AudioCacheService) binder.getService();

        episode.cacheServiceBound = true;

		if (episode.cacheService != null) {
			episode.cacheService.requestLoad("Podcast7405_cache.dat");

			if (episode.playlist != null) {
                // A null item for currentTrack skips the status and position updates, but the
                // download menu is still refreshed.
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
        			episode.refreshStatus(item.getUri());

		           	// Update the saved position unless this item is playing in the service.
		           	if (episode.audioService != null) {
                		boolean matchingPlaylist = episode.playlist.isSameSource(episode.audioService.getPlaylist());
                		// A match needs both the same playlist source and the same track index;
                		// the service's live position then wins over the saved one.
                		boolean matchingItem = matchingPlaylist && episode.audioService.getTrackIndex() == episode.currentTrack;
        				if (!matchingItem) {
        					episode.updateSavedPosition(item.getUri());
        				}
		           	} else {
		           		// With no audio service nothing here can be playing, so the saved position
		           		// is applied.
		           		episode.updateSavedPosition(item.getUri());
		           	}
                }

        		episode.updateDownloadMenu();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		episode.cacheServiceBound = false;
		episode.cacheService = null;
	}
}
