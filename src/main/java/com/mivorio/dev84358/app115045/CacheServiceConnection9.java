package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the audio cache service and gives the service to the list adapter as
 * its cache provider.
 */
final class CacheServiceConnection9
implements ServiceConnection {
    CacheServiceConnection9(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        container.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        container.audioCacheBound = true;
        // The episode screen loads the same cache file name, so both screens read one cache.
        container.audioCacheService.requestLoad("Podcast7408_cache.dat");
        Podcast7408.getShuffleMode();

        if (container.audioService != null && container.playlist != null &&
                container.playlist.isSameAs(container.audioService.getPlaylist())) {
            container.audioService.setShuffle(true);
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) container.getListAdapter();

        if (adapter != null) {
            adapter.setCacheProvider(container.audioCacheService);
        }

        Podcast7408.updateTrackState(container);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        container.audioCacheBound = false;
        Podcast7408.clearCacheState(container);
        Podcast7408.getShuffleMode();
        final PlaylistAdapter adapter = (PlaylistAdapter) container.getListAdapter();

        if (adapter != null) {
            // Clearing the provider on disconnect stops the adapter from calling a service that is
            // gone.
            adapter.setCacheProvider((CacheProvider) null);
        }
    }

    final Podcast7408 container;
}
