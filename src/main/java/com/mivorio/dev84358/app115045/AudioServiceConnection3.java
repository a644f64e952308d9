package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Podcast376_Episode's connection to AudioService: it syncs the controls and shares one playlist
 * with the service.
 */
final class AudioServiceConnection3 implements ServiceConnection {

  final Podcast376_Episode episode;

  AudioServiceConnection3(Podcast376_Episode episode) {
    this.episode = episode;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    this.episode.audioService = (AudioService) ((ServiceBinder) binder).getService();
    if (this.episode.audioService == null) {
      return;
    }
    this.episode.audioBound = true;
    this.episode.updateSeekBar();
    Playlist servicePlaylist = this.episode.audioService.getPlaylist();
    if (this.episode.playlist != null) {
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
        // With the same source, this screen adopts the service's playlist object so both share
        // one state.
        if (this.episode.playlist.isSameSource(servicePlaylist)) {
          this.episode.playlist = servicePlaylist;
        } else {
          // A different playlist is replaced only when it is not preparing, playing or paused,
          // so active playback is not interrupted.
          PlaybackState state = servicePlaylist.getPlayerState();
          if ((state != PlaybackState.Preparing) && (state != PlaybackState.Playing) && (state != PlaybackState.Paused)) {
            this.episode.audioService.setPlaylist(this.episode.playlist);
            this.episode.audioService.applyPlaylist();
          }
        }
      } else {
        // An empty or absent service playlist is replaced by this screen's own.
        this.episode.audioService.setPlaylist(this.episode.playlist);
        this.episode.audioService.applyPlaylist();
      }
      this.episode.invalidateOptionsMenu();
      // The time blinks only when the player is paused on this exact track.
      if ((this.episode.playlist.getCurrentIndex() == this.episode.trackIndex) && (this.episode.audioService.playbackState == PlaybackState.Paused)) {
        AudioItem currentItem = this.episode.playlist.getCurrentItem();
        if ((currentItem != null) && currentItem.isSameAs(this.episode.audioService.getCurrentItem())) {
          this.episode.pauseProgressIndicator();
        }
      }
    } else if ((servicePlaylist != null) && (servicePlaylist.size() > 0) && (this.episode.audioService.getPlayerType() == 2)) {
      // With no playlist of its own, the screen takes the service's playlist only in player type 2,
      // and only when this class owns it.
      String className = this.episode.getClass().getName();
      if (className.equals(servicePlaylist.getOwnerClassName()) || className.contains(servicePlaylist.getOwnerName())) {
        this.episode.playlist = servicePlaylist;
        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.episode.audioBound = false;
    // Cleared so later checks see no player.
    this.episode.audioService = null;
  }
}
