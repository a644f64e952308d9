/*
 * Data moves from the bound cache service into Podcast377's fields and list adapter. On connect it
 * stores the service, asks it to load the screen's cache file, turns on caching in the player when
 * it holds this playlist, hands the cache to the adapter and rebuilds the menu. On disconnect it
 * clears the fields and the adapter's cache.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast377's connection to AudioCacheService: it loads the screen's cache file and hands the
 * cache to the list adapter; on disconnect the adapter lets go of it.
 */
final class Podcast377CacheConnection implements ServiceConnection {
    final Podcast377 podcast;

    Podcast377CacheConnection(Podcast377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestLoad("Podcast377_cache.dat");
        // Caching is switched on only when the player holds the same source playlist as this
        // screen.
        if (this.podcast.audioService != null && this.podcast.playlist != null
                && this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCachingEnabled(true);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheMap(this.podcast.audioCacheService);
            // Rows are redrawn with the cache they have just been given.
            adapter.notifyDataSetChanged();
        }
        // The options menu is rebuilt now that the cache service is bound.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.audioCacheService = null;
        PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheMap(null);
        }
    }
}
