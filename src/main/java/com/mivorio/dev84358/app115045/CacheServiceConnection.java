/*
 * Service connection through which Podcast376 receives the audio cache service. On connect it
 * stores and flags the service, asks it to load "Podcast376_cache.dat", hands it to the list
 * adapter and refreshes the menu. On disconnect it clears the reference and detaches the adapter
 * from the cache.
 */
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
    this.podcast.cache = (AudioCacheService) ((ServiceBinder) binder).getService();
    this.podcast.cacheBound = true;
    this.podcast.cache.requestLoad("Podcast376_cache.dat");
    // Caching is turned on here only when the player is already bound to this playlist; if the
    // player binds later, PlaylistServiceConnection2 sets caching from Podcast376.cacheEnabled.
    if ((this.podcast.service != null) && (this.podcast.playlist != null) && (this.podcast.playlist.isSameSource(this.podcast.service.getPlaylist()))) {
      this.podcast.service.setCachingEnabled(true);
    }
    PlaylistAdapter listAdapter = ((PlaylistAdapter) this.podcast.getListAdapter());
    if (listAdapter != null) {
      listAdapter.setCacheMap(this.podcast.cache);
    }
    Podcast376.updateMenuItems(this.podcast);
    return;
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name) {
    this.podcast.cacheBound = false;
    this.podcast.cache = null;
    PlaylistAdapter listAdapter = ((PlaylistAdapter) this.podcast.getListAdapter());
    if (listAdapter != null) {
      listAdapter.setCacheMap((AudioCache) null);
    }
    return;
  }
}
