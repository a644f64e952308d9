package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Podcast7407 to the audio cache service. On connect it stores the service, marks the cache
 * as bound, asks the service to load its saved state, and enables caching on the audio service
 * when both use the same playlist source. It then hands the service to the list adapter as its
 * cache map and refreshes the player views. On disconnect it clears these references again.
 */
final class CacheServiceConnection8 implements ServiceConnection {
    final Podcast7407 podcast;

    CacheServiceConnection8(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheBound = true;
        podcast.audioCacheService.requestLoad("Podcast7407_cache.dat");
        // Caching is switched on only when an audio service exists and its playlist has the same
        // source as this screen's.
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameSource(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCachingEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheMap(podcast.audioCacheService);
        }
        Podcast7407.updatePlayerViews(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        podcast.cacheBound = false;
        podcast.audioCacheService = null;
        PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
        if (adapter != null) {
            // The cast picks the setCacheMap overload that takes an AudioCacheMap; null is passed
            // because the service reference was cleared just above.
            adapter.setCacheMap((AudioCacheMap) null);
        }
    }
}
