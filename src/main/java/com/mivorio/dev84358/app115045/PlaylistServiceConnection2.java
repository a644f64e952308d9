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
    this.podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
    this.podcast.audioServiceBound = true;
    Podcast376.getDebugFlag();
    if ((this.podcast.playlist != null) && (this.podcast.audioService != null)) {
      Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
        // Only a playlist from the same source is adopted, and the adapter is pointed at it. A
        // different nonempty playlist in the service is left untouched.
        if (this.podcast.playlist.hasSameSource(servicePlaylist)) {
          this.podcast.playlist = servicePlaylist;
          this.podcast.audioService.preparePlaylist();
          this.podcast.audioService.setPlaybackOrder(Podcast376.getPlaybackOrder());
          Podcast376.getPlaybackOrder();
          PlaylistAdapter listAdapter = ((PlaylistAdapter) this.podcast.getListAdapter());
          if (listAdapter != null) {
            listAdapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else {
        // An empty or absent service playlist is replaced by this screen's own.
        this.podcast.audioService.setPlaylist(this.podcast.playlist);
        this.podcast.audioService.preparePlaylist();
        this.podcast.audioService.setPlaybackOrder(Podcast376.getPlaybackOrder());
      }
      Podcast376.getPlaybackOrder();
      Podcast376.updateMenuItems(this.podcast);
      // Selection and scrolling happen only on request, and only after the playlist is settled.
      if (this.podcast.selectCurrentOnConnect) {
        Podcast376.updateSelection(this.podcast);
        Podcast376.scrollToCurrentTrack(this.podcast);
      }
    }
    // Runs even when no service came back.
    this.podcast.invalidateOptionsMenu();
    return;
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name) {
    this.podcast.audioServiceBound = false;
    return;
  }
}
