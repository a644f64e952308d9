/*
 * Service connection that gives Podcast375_Episode its audio cache service and syncs the current
 * track from it. Once bound, it asks the cache to load "Podcast375_cache.dat", refreshes the
 * cached status for the item at currentTrack, and may restore that item's progress from the cache.
 * On disconnect the reference and bound flag are cleared.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection4 implements ServiceConnection {

  final Podcast375_Episode episode;

  EpisodeCacheConnection4( final Podcast375_Episode episode ) {
    super();
    this.episode = episode;
    return;
  }

  @Override
  public final void onServiceConnected( final ComponentName name, final IBinder binder) {
    this.episode.audioCache = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.episode.cacheServiceBound = true;
    if (this.episode.audioCache != null) {
      this.episode.audioCache.requestLoad("Podcast375_cache.dat");
      if (this.episode.playlist != null) {
        // A null item skips the status and progress updates, but the menu is still refreshed
        // below.
        AudioItem audioItem = this.episode.playlist.getItem(this.episode.currentTrack);
        if (audioItem != null) {
          this.episode.updateCacheStatus(audioItem.getUri());
          // With no player bound, the cache is the only source of a position, so progress is
          // always taken from it.
          if (this.episode.audioService == null) {
            this.episode.updateProgressFromCache(audioItem.getUri());
          }
          else {
            // Only restore the saved position when this track is not the one the player holds.
            if (!this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist())) {
              this.episode.updateProgressFromCache(audioItem.getUri());
            }
            else if (this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
              this.episode.updateProgressFromCache(audioItem.getUri());
            }
          }
        }
        this.episode.updateMenuItems();
      }
    }
    return;
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name) {
    this.episode.cacheServiceBound = false;
    this.episode.audioCache = null;
    return;
  }
}
