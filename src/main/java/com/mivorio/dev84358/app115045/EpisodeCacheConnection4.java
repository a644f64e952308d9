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
    this.episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    // Set even when the binder yields no service.
    this.episode.cacheServiceBound = true;
    if (this.episode.cacheService != null) {
      // The cache file is loaded before any status is read from it.
      this.episode.cacheService.loadCache("Podcast375_cache.dat");
      if (this.episode.playlist != null) {
        AudioItem audioItem = this.episode.playlist.getItem(this.episode.trackIndex);
        if (audioItem != null) {
          this.episode.updateCacheStatus(audioItem.getUrl());
          // Without a player, the saved position is the only one to show.
          if (this.episode.audioService == null) {
            this.episode.restoreSavedPosition(audioItem.getUrl());
          }
          else {
            // Only restore the saved position when this track is not the one the player holds.
            if (!this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist())) {
              this.episode.restoreSavedPosition(audioItem.getUrl());
            }
            else if (this.episode.audioService.getCurrentIndex() != this.episode.trackIndex) {
              this.episode.restoreSavedPosition(audioItem.getUrl());
            }
          }
        }
        // Cache views are refreshed even when no item exists at trackIndex.
        this.episode.updateCacheViews();
      }
    }
    return;
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name) {
    this.episode.cacheServiceBound = false;
    this.episode.cacheService = null;
    return;
  }
}
