/*
 * Service connection that binds the podcast screen to the audio cache service. On connect it
 * stores the service, asks it to load its data file, enables caching when the player holds this
 * screen's playlist, gives the list adapter the cache map and refreshes the player views. On
 * disconnect it clears the reference and detaches the adapter, so later code sees a null service.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Podcast7406 podcast;

    CacheServiceConnection7(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioCacheConnected = true;
        // Loads cache state from the named data file as soon as the service is available.
        this.podcast.audioCacheService.requestLoad("Podcast7406_cache.dat");

        if (this.podcast.audioService != null && this.podcast.playlist != null &&
                this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist())) {
            // Caching is turned on only when this screen's playlist is the one the service
            // holds.
            this.podcast.audioService.setCachingEnabled(true);
        }

        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            // The list adapter reads per-row cache state from the service.
            listAdapter.setCacheMap(this.podcast.audioCacheService);
        }

        // Player views are redrawn only after the cache service is stored, so they can read it.
        Podcast7406.updatePlayerViews(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheConnected = false;
        this.podcast.audioCacheService = null;

        PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (listAdapter != null) {
            // The adapter is detached so it no longer reads from a service that is gone.
            listAdapter.setCacheMap((AudioCacheMap) null);
        }
    }
}
