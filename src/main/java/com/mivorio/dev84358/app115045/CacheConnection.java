/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, asks it
 * to load the episode's cache file and refreshes the status of the current track. It also restores
 * that track's progress from the cache unless the playback service is already on the same track.
 * On disconnect it clears the stored service and the flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Podcast378_Episode episode;

    CacheConnection(Podcast378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        final ServiceBinder cacheBinder = (ServiceBinder)binder;
        episode.cacheService = (AudioCacheService)cacheBinder.getService();
        episode.cacheBound = true;
        if (episode.cacheService != null) {
            episode.cacheService.requestLoad("Podcast378_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrackIndex);
                if (item != null) {
                    String filename = item.getUri();
                    episode.refreshStatus(filename);
                    if (episode.audioService != null) {
                        // The cached time is skipped only when the playback service holds this
                        // same playlist at this same index. For example, with currentTrackIndex 2
                        // and the service on the same playlist at index 2, nothing is restored; if
                        // the service is at index 3, the cache time is used.
                        boolean useCacheTime = true;
                        if (episode.playlist.isSameSource(episode.audioService.getPlaylist())) {
                            if (episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                                useCacheTime = false;
                            }
                        }
                        if (useCacheTime) {
                            episode.updateProgressFromCache(filename);
                        }
                    } else {
                        episode.updateProgressFromCache(filename);
                    }
                }
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
