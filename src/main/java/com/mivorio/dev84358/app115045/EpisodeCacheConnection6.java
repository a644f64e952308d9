/*
 * Service connection that binds the episode screen to the audio cache service. On connect it
 * stores the service, asks it to load its data file and, when a playlist exists, shows the cache
 * status of the current track and refreshes the download menu. Saved progress is shown unless the
 * player is on this same playlist and track index.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection6 implements ServiceConnection {
    final Podcast7406_Episode episode;

    EpisodeCacheConnection6(Podcast7406_Episode podcast7406_Episode) {
        this.episode = podcast7406_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        this.episode.audioCacheBinding = true;

        if (this.episode.audioCache != null) {
            // Cache state is loaded before the current track's status is read from it.
            this.episode.audioCache.requestLoad("Podcast7406_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.currentTrackIndex);
                if (item != null) {
                    this.episode.showCacheStatus(item.getUri());
                    if (this.episode.audioService != null) {
                        boolean playing = false;
                        // When the player is on this playlist at this index, saved progress is
                        // skipped; otherwise, or with no player bound, the cache's stored progress
                        // is shown.
                        if (this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                            playing = true;
                        }
                        if (!playing) {
                            this.episode.showCachedProgress(item.getUri());
                        }
                    } else {
                        this.episode.showCachedProgress(item.getUri());
                    }
                }
                // Runs whenever a playlist exists, even if the current item is null.
                this.episode.updateDownloadMenu();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioCacheBinding = false;
        // Clearing the reference makes later callers see the cache as gone.
        this.episode.audioCache = null;
    }
}
