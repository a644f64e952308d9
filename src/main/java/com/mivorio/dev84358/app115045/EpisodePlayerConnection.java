/*
 * Service connection that binds Podcast375_Episode to the audio player and reconciles their
 * playlists. With an episode playlist, a service playlist from the same source replaces the
 * episode's own instance, while a missing or empty one is replaced by the episode's. Without an
 * episode playlist, the episode may take over the service's playlist and switch to its current
 * track. On disconnect the reference and bound flag are cleared.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection {

  final Podcast375_Episode episode;

  EpisodePlayerConnection( final Podcast375_Episode episode ) {
    super();
    this.episode = episode;
    return;
  }

  @Override
  public final void onServiceConnected( final ComponentName name, final IBinder binder) {
    this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
    if (this.episode.audioService != null) {
      this.episode.serviceBound = true;
      this.episode.updateSeekBar();
      if (this.episode.playlist != null) {
        Playlist servicePlaylist = this.episode.audioService.getPlaylist();
        if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
          if (this.episode.playlist.isSameSource(servicePlaylist)) {
            // The episode now works on the same object the service plays, so index and state
            // changes are seen by both.
            this.episode.playlist = servicePlaylist;
          }
          else {
            // A playlist from another source that is preparing, playing or paused is left in
            // place, so binding does not interrupt it; the episode then keeps its own playlist.
            if (servicePlaylist.getPlayerState() != PlaybackState.Preparing) {
              if (servicePlaylist.getPlayerState() != PlaybackState.Playing) {
                if (servicePlaylist.getPlayerState() != PlaybackState.Paused) {
                  this.episode.audioService.setPlaylist(this.episode.playlist);
                  this.episode.audioService.applyPlaylist();
                }
              }
            }
          }
        }
        else {
          this.episode.audioService.setPlaylist(this.episode.playlist);
          this.episode.audioService.applyPlaylist();
        }
        this.episode.invalidateOptionsMenu();
        // The status blinks only when the player is paused on the very item this screen shows:
        // same current index as currentTrack and isSameAs on the items.
        if ((this.episode.audioService != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && (this.episode.audioService.playbackState == PlaybackState.Paused)) {
          AudioItem currentItem = this.episode.playlist.getCurrentItem();
          if ((currentItem != null) && (currentItem.isSameAs(this.episode.audioService.getCurrentItem()))) {
            this.episode.startStatusBlink();
          }
        }
      }
      else {
        Playlist servicePlaylist = this.episode.audioService.getPlaylist();
        // The takeover needs a non-empty service playlist, player type 2 and an owner that matches
        // this class.
        if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (this.episode.audioService.getPlayerType() == 2)) {
          String className = this.episode.getClass().getName();
          // Either an exact class-name match or the owner name appearing inside the class name
          // counts, e.g. owner Podcast375 matches
          // com.mivorio.dev84358.app115045.Podcast375_Episode.
          if ((className.equals(servicePlaylist.getOwnerClassName())) || (className.contains(servicePlaylist.getOwnerName()))) {
            this.episode.playlist = servicePlaylist;
            Podcast375_Episode.changeTrack(this.episode, this.episode.playlist.getCurrentIndex());
          }
        }
      }
    }
    return;
  }

  @Override
  public final void onServiceDisconnected( final ComponentName name) {
    this.episode.serviceBound = false;
    this.episode.audioService = null;
    return;
  }
}
