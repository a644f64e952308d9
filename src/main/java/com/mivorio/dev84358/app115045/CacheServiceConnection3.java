/*
 * Attaches the playlist screen to the audio cache service. On connect it stores the service and
 * loads the screen's cache file. It turns on caching in the playback service if that service plays
 * this same playlist, gives the cache to the list adapter and refreshes the player views. On
 * disconnect it clears the service and detaches the adapter's cache map.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Podcast379 podcast;

    CacheServiceConnection3(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        final ServiceBinder cacheBinder = (ServiceBinder)binder;
        podcast.cacheService = (AudioCacheService)cacheBinder.getService();
        podcast.cacheServiceBound = true;
        podcast.cacheService.requestLoad("Podcast379_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null) {
            boolean serviceHasPlaylist = podcast.playlist.isSameSource(
                    podcast.audioService.getPlaylist());
            if (serviceHasPlaylist) {
                podcast.audioService.setCachingEnabled(true);
            }
        }
        final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheMap(podcast.cacheService);
        }
        Podcast379.updatePlayerViews(podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        podcast.cacheServiceBound = false;
        podcast.cacheService = null;
        final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
        if (adapter != null) {
            // Passing null detaches the adapter, so it no longer reads cache entries from a
            // service that has gone away.
            adapter.setCacheMap((AudioCacheMap)null);
        }
    }
}
