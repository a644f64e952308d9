package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

  final Podcast376 podcast;

  CacheServiceConnection( final Podcast376 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void onServiceConnected( final ComponentName name, final IBinder binder) {
    this.podcast.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.podcast.cacheServiceBound = true;
    this.podcast.cacheService.loadCache("Podcast376_cache.dat");
    Podcast376.getPlaybackOrder();
    // Playback order is forced only when the player holds this screen's playlist, so another
    // playlist's order is left alone.
    if ((this.podcast.audioService != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSamePlaylist(this.podcast.audioService.getPlaylist()))) {
      this.podcast.audioService.setPlaybackOrder(true);
    }
    PlaylistAdapter listAdapter = ((PlaylistAdapter) this.podcast.getListAdapter());
    if (listAdapter != null) {
      // Gives the list rows a cache to read their status from.
      listAdapter.setCache(this.podcast.cacheService);
    }
    Podcast376.updateMenuItems(this.podcast);
    return;
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name) {
    this.podcast.cacheServiceBound = false;
    Podcast376.clearCacheMap(this.podcast);
    Podcast376.getPlaybackOrder();
    PlaylistAdapter listAdapter = ((PlaylistAdapter) this.podcast.getListAdapter());
    if (listAdapter != null) {
      // Detached so the rows stop reading from a service that is gone.
      listAdapter.setCache((AudioCache) null);
    }
    return;
  }
}
