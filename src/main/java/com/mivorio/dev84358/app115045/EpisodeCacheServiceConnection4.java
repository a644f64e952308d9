/*
 * Connects Podcast7407_Episode to the audio cache service. Once bound, it asks the service to load
 * its saved state, refreshes the shown track's status, and restores that track's saved position
 * unless the audio service holds it as its current track. It then updates the download items. On
 * disconnect it clears the service reference and the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection4 implements ServiceConnection {
    final Podcast7407_Episode episode;

    EpisodeCacheServiceConnection4(Podcast7407_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		episode.cacheBound = true;
		// The bound flag is already set even if getService returned null; everything below is
		// skipped in that case.
		if (episode.cacheService != null) {
			episode.cacheService.requestLoad("Podcast7407_cache.dat");
			if (episode.playlist != null) {
				AudioItem current_item = episode.playlist.getItem(episode.currentTrackIndex);
				if (current_item != null) {
					episode.refreshStatus(current_item.getUri());
					boolean current_item_playing = false;
					if (episode.audioService != null) {
						current_item_playing = episode.playlist.isSameSource(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrackIndex;
                    }
					// Restoring only when the service is not on this track keeps a live playback
					// position from being replaced by the saved one.
					if (!current_item_playing) {
						episode.restoreSavedPosition(current_item.getUri());
					}
                }
				// The download items are updated whenever a playlist exists, even if the current
				// index has no item.
				episode.updateDownloadItems();
			}
		}
	}

	@Override
    public final void onServiceDisconnected(ComponentName className) {
        episode.cacheBound = false;
		episode.cacheService = null;
	}
}
