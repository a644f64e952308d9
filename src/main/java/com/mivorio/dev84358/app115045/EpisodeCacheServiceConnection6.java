/*
 * Links an episode screen to the audio cache service. On connect it stores the service and
 * requests loading of the saved cache file. It then refreshes the status of the episode's current
 * track and restores that track's saved progress, then updates the menu items. Disconnect clears
 * the reference and the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection6 implements ServiceConnection {

    final Podcast7411_Episode episode;

    EpisodeCacheServiceConnection6(Podcast7411_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        episode.cacheServiceBound = true;

        if (episode.audioCache != null) {
            episode.audioCache.requestLoad("Podcast7411_cache.dat");
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    String url = item.getUri();
                    episode.refreshStatus(url);
                    if (episode.audioService != null) {
                        // Restoring is skipped only when the audio service holds the same playlist
                        // source at the same track index.
                        if (!(episode.playlist.isSameSource(episode.audioService.getPlaylist())
                                && episode.audioService.getTrackIndex() == episode.currentTrack)) {
                            // We're not playing this track yet
                            episode.restoreProgress(url);
                        }
                    } else {
                        episode.restoreProgress(url);
                    }
                }
                // This runs even when the current track index yields no item.
                episode.updateMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}
