/*
 * Wires the cache service into the Podcast7408 screen. On connect it stores the service, asks it
 * to load its data file, and turns on caching in the playback service when both use the same
 * playlist source. It then gives the cache to the list adapter and refreshes the player views. On
 * disconnect it clears the reference and detaches the cache from the adapter.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
implements ServiceConnection {
    CacheServiceConnection9(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The cast assumes the binder is a ServiceBinder wrapping an AudioCacheService.
        container.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        container.audioCacheBound = true;
        container.audioCacheService.requestLoad("Podcast7408_cache.dat");

        // Caching is enabled only when the playback service is bound and holds this screen's
        // playlist source.
        if (container.audioService != null && container.playlist != null &&
                container.playlist.isSameSource(container.audioService.getPlaylist())) {
            container.audioService.setCachingEnabled(true);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) container.getListAdapter();

        if (adapter != null) {
            adapter.setCacheMap(container.audioCacheService);
        }

        Podcast7408.updatePlayerViews(container);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        container.audioCacheBound = false;
        container.audioCacheService = null;
        final PlaylistAdapter adapter = (PlaylistAdapter) container.getListAdapter();

        if (adapter != null) {
            // Passing null stops the adapter from reading a service that is gone.
            adapter.setCacheMap((AudioCache) null);
        }
    }

    final Podcast7408 container;
}
