/*
 * Links the podcast list screen to the audio cache service. On connect it stores the service on
 * the podcast and asks it to load its saved state. It turns caching on in the audio service when
 * both hold a playlist from the same source, gives the service to the list adapter as its cache
 * map, and refreshes the player views. On disconnect the podcast's reference and the adapter's
 * cache map are both cleared.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10 implements ServiceConnection {

    final Podcast7411 podcast;

    CacheServiceConnection10(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        podcast.cacheServiceBound = true;

        // The load is requested before the adapter receives the service, using the same file name
        // as the episode screen's cache connection.
        podcast.audioCacheService.requestLoad("Podcast7411_cache.dat");
        if (podcast.audioService != null) {
            if (podcast.playlist != null) {
                Playlist audioPlaylist = podcast.audioService.getPlaylist();
                // Caching is turned on only when the audio service holds this same playlist.
                if (podcast.playlist.isSameSource(audioPlaylist)) {
                    // The service holds the same playlist
                    podcast.audioService.setCachingEnabled(true);
                }
            }
        }

        PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheMap(podcast.audioCacheService);
        }

        Podcast7411.updatePlayerViews(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        podcast.cacheServiceBound = false;
        podcast.audioCacheService = null;
        PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheMap((AudioCacheMap) null);
        }
    }
}
