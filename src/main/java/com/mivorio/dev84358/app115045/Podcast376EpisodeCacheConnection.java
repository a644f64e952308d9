package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast376_Episode's connection to AudioCacheService: it loads the cache file and shows the
 * episode's cache status, saved position and download menu items.
 */
final class Podcast376EpisodeCacheConnection implements ServiceConnection {

  final Podcast376_Episode episode;

  Podcast376EpisodeCacheConnection(Podcast376_Episode episode) {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.episode.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.episode.cacheBound = true;
    if ((this.episode.cacheService == null) || (this.episode.playlist == null)) {
      return;
    }
    // The cache file is loaded before any status is read from it.
    this.episode.cacheService.requestLoad("Podcast376_cache.dat");
    AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
    if (item != null) {
      this.episode.refreshStatus(item.getUri());
      // The saved position is shown unless the player holds this very track.
      AudioService service = this.episode.audioService;
      if ((service == null) || !this.episode.playlist.isSameSource(service.getPlaylist()) || (service.getTrackIndex() != this.episode.trackIndex)) {
        this.episode.restoreProgress(item.getUri());
      }
    }
    this.episode.updateMenuItems();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.episode.cacheBound = false;
    this.episode.cacheService = null;
  }
}
