/*
 * When the cache service binds, it is stored, told to load this screen's cache file, and handed to
 * the list adapter, and the player views are redrawn. Caching is enabled in the audio service only
 * when that service plays this screen's playlist. Disconnecting clears the reference, the bound
 * flag and the adapter's cache map.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection3
implements ServiceConnection {
    final Podcast375 podcast;

    PodcastCacheConnection3(Podcast375 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBinder serviceBinder = (ServiceBinder)iBinder;
        this.podcast.audioCacheService = (AudioCacheService)serviceBinder.getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.requestLoad("Podcast375_cache.dat");
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCachingEnabled(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCacheMap(this.podcast.audioCacheService);
        }
        Podcast375.updatePlayerViews(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.audioCacheBound = false;
        this.podcast.audioCacheService = null;
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            // The cast selects the AudioCache overload of setCacheMap for the null argument.
            playlistAdapter.setCacheMap((AudioCache) null);
        }
    }
}
