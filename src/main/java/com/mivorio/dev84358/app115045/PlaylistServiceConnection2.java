/*
 * Service connection that hands the audio player to Podcast376 and aligns playlists. A non-empty
 * service playlist from the same source becomes the screen's playlist and adapter data; a missing
 * or empty one is replaced by the screen's. Either way the playlist is applied and caching set
 * from Podcast376.cacheEnabled. A non-empty playlist from another source is left untouched.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection {

  final Podcast376 podcast;

  PlaylistServiceConnection2( final Podcast376 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void onServiceConnected( final ComponentName name, final IBinder binder) {
    this.podcast.service = (AudioService) ((ServiceBinder) binder).getService();
    this.podcast.serviceBound = true;
    if ((this.podcast.playlist != null) && (this.podcast.service != null)) {
      Playlist servicePlaylist = this.podcast.service.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
        if (this.podcast.playlist.isSameSource(servicePlaylist)) {
          this.podcast.playlist = servicePlaylist;
          this.podcast.service.applyPlaylist();
          this.podcast.service.setCachingEnabled(Podcast376.cacheEnabled);
          PlaylistAdapter listAdapter = ((PlaylistAdapter) this.podcast.getListAdapter());
          if (listAdapter != null) {
            listAdapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else {
        this.podcast.service.setPlaylist(this.podcast.playlist);
        this.podcast.service.applyPlaylist();
        this.podcast.service.setCachingEnabled(Podcast376.cacheEnabled);
      }
      Podcast376.updateMenuItems(this.podcast);
      if (this.podcast.pendingScrollToCurrent) {
        // updateListView runs here only when pendingScrollToCurrent was set before the player
        // bound.
        this.podcast.updateListView(this.podcast.getListView());
      }
    }
    // The options menu is invalidated even when no playlist or service was available.
    this.podcast.invalidateOptionsMenu();
    return;
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name) {
    // Only the flag is cleared; the service reference is kept.
    this.podcast.serviceBound = false;
    return;
  }
}
