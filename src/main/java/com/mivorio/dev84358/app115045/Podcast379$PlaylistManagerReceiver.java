/*
 * Applies the playlist manager service's replies to requests that the activity sends through
 * loadPlaylist, expandPlaylist and savePlaylist. The new playlist is not in the broadcast but is
 * fetched from the static Podcast379_PlaylistManager.getCurrentPlaylist, so a reply with no
 * current playlist changes nothing. Before swapping lists, each success branch decides whether the
 * bound audio service should get the new list too. PLAYLIST_SAVED matches no branch and is
 * ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. LOADED and EXPANDED take the manager's playlist, set the stored
 * repeat mode, apply the play order, sync the service and redraw. NOT_LOADED falls back to expanding.
 * ERROR with ERROR_EXPANDING stops the spinner.
 */
public class Podcast379$PlaylistManagerReceiver
extends BroadcastReceiver
{
  final Podcast379 podcast;

  public Podcast379$PlaylistManagerReceiver(Podcast379 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Cleared below when no service is bound or the service plays another source, so that playback
    // is left alone.
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Tested against the activity's old playlist, before it is replaced below, so this asks
      // whether the service was playing the list being refreshed.
      if ((this.podcast.audioService == null) || ((this.podcast.audioService.getPlaylist() != null) && (!this.podcast.audioService.getPlaylist().isSameSource(this.podcast.playlist))))
        updateService = false;
      RepeatMode repeatMode = RepeatMode.stored(context);
      PlayOrder playOrder = this.podcast.currentShuffleMode();
      Playlist loadedPlaylist = Podcast379_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null)
      {
        this.podcast.playlist = loadedPlaylist;
        this.podcast.playlist.setRepeatMode(repeatMode);
        this.podcast.playlist.setPlayOrder(playOrder);
        // syncAudioService may already hand the list to the service; the updateService block
        // repeats that only when the test above allowed it.
        this.podcast.syncAudioService(this.podcast.playlist);
        this.podcast.refreshListView(this.podcast.getListView());
        // Only the load branch saves again; the expand request already asks the manager to save
        // after expanding.
        this.podcast.savePlaylist();
        if (updateService)
        {
          this.podcast.audioService.setPlaylist(this.podcast.playlist);
          this.podcast.audioService.applyPlaylist();
        }
        this.podcast.invalidateOptionsMenu();
      }
    }
    else if ("com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A failed load falls back to expanding from the resource arrays, which also starts the
      // refresh spinner.
      this.podcast.expandPlaylist();
    }
    else if ("com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.podcast.audioService == null) || ((this.podcast.audioService.getPlaylist() != null) && (!this.podcast.audioService.getPlaylist().isSameSource(this.podcast.playlist))))
        updateService = false;
      RepeatMode repeatMode = RepeatMode.stored(context);
      PlayOrder playOrder = this.podcast.currentShuffleMode();
      Playlist expandedPlaylist = Podcast379_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null)
      {
        this.podcast.playlist = expandedPlaylist;
        this.podcast.playlist.setRepeatMode(repeatMode);
        this.podcast.playlist.setPlayOrder(playOrder);
        this.podcast.syncAudioService(this.podcast.playlist);
        this.podcast.refreshListView(this.podcast.getListView());
        if (updateService)
        {
          this.podcast.audioService.setPlaylist(this.podcast.playlist);
          this.podcast.audioService.applyPlaylist();
        }
        this.podcast.invalidateOptionsMenu();
      }
      // Stopped even when no playlist came back, so a failed expansion does not leave the spinner
      // running.
      this.podcast.hideRefreshProgress();
    }
    else if (!"com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String status = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // valueOf throws IllegalArgumentException for a status that is not the name of a DataState
        // constant.
        DataState dataState = DataState.valueOf(status);
        switch (dataState)
        {
        // Only an expansion error stops the spinner; other states leave it as is.
        case ERROR_EXPANDING:
          this.podcast.hideRefreshProgress();
          break;
        default:
          break;
        }
      }
    }
  }
}
