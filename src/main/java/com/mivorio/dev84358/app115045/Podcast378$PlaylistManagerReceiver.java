/*
 * Applies the results of the playlist manager service to the activity. For a loaded or expanded
 * playlist it takes the manager's static current playlist, applies the stored repeat mode and the
 * activity's play order, syncs the audio service, redraws the list and rebuilds the options menu;
 * a loaded playlist is also saved again. A failed load falls back to expanding, and both a
 * finished expansion and an ERROR_EXPANDING status hide the refresh spinner. Whether the service
 * gets the new playlist is decided before activity.playlist is replaced.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast378$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Podcast378 activity;
  
  public Podcast378$PlaylistManagerReceiver(Podcast378 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Decided against the playlist still on screen: the service is updated only if it has no
      // playlist or plays this same source, so playback of another playlist is left alone.
      boolean updateService = false;
      if (this.activity.audioService != null) {
        if ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSameSource(this.activity.playlist))) {
          updateService = true;
        }
      }
      RepeatMode repeatMode = RepeatMode.stored(context);
      PlayOrder playOrder = this.activity.getPlaybackOrder();
      // The result comes from the manager's static slot, not from intent extras; a null result
      // leaves the activity unchanged.
      Playlist loadedPlaylist = Podcast378_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        // Carries the service's current track and player state into the new playlist; if the
        // service plays a different source, that method returns before touching it.
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        // Writes the loaded playlist back through the manager so it is stored again under the
        // activity's file name.
        this.activity.savePlaylist();
        if (updateService)
        {
          // audioService is non-null here, because updateService can only be true when it was
          // non-null above.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.applyPlaylist();
        }
        this.activity.invalidateOptionsMenu();
      }
    }
    else if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With no usable saved copy the playlist is rebuilt; the receiver then handles
      // PLAYLIST_EXPANDED or ERROR.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same order as for a loaded playlist, but the expanded result is not saved here.
      boolean updateService = false;
      if (this.activity.audioService != null) {
        if ((this.activity.audioService.getPlaylist() == null) || (this.activity.audioService.getPlaylist().isSameSource(this.activity.playlist))) {
          updateService = true;
        }
      }
      RepeatMode repeatMode = RepeatMode.stored(context);
      PlayOrder playOrder = this.activity.getPlaybackOrder();
      Playlist expandedPlaylist = Podcast378_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlayOrder(playOrder);
        this.activity.syncServicePlaylist(this.activity.playlist);
        this.activity.refreshList(this.activity.getListView());
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.applyPlaylist();
        }
        this.activity.invalidateOptionsMenu();
      }
      // Runs even when the manager has no playlist, so the spinner started by expandPlaylist stops
      // in every case.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        && ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      String status = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // valueOf throws IllegalArgumentException for a status that is not a DataState constant
        // name.
        switch (DataState.valueOf(status))
        {
        case ERROR_EXPANDING:
          this.activity.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
