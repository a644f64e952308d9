/*
 * When the audio cache service binds, it is stored on the episode screen and asked to load that
 * screen's cache file. The current track's cache status and the download menu items are then
 * refreshed. Saved progress is restored from the cache only when the audio service is not already
 * playing this track from the same playlist. Disconnecting clears the reference and the bound
 * flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection3
implements ServiceConnection {
    final Podcast10528_Episode episode;

    EpisodeCacheConnection3(Podcast10528_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBinder serviceBinder = (ServiceBinder)iBinder;
        this.episode.audioCache = (AudioCacheService) serviceBinder.getService();
        // The bound flag is set even when getService returns null.
        this.episode.audioCacheBound = true;
        if (this.episode.audioCache != null) {
            this.episode.audioCache.requestLoad("Podcast10528_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem audioItem = this.episode.playlist.getItem(this.episode.currentTrack);
                if (audioItem != null) {
                    this.episode.updateCacheStatus(audioItem.getUri());
                    if (this.episode.audioService != null) {
                        // A track counts as current only if the playlist source matches and the
                        // service's track index equals currentTrack.
                        boolean isCurrentTrack = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
                        if (!isCurrentTrack) {
                            this.episode.updateProgressFromCache(audioItem.getUri());
                        }
                    } else {
                        this.episode.updateProgressFromCache(audioItem.getUri());
                    }
                }
                this.episode.updateDownloadMenuItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.audioCacheBound = false;
        this.episode.audioCache = null;
    }
}
