/*
 * Service connection that binds the episode screen to the audio playback service and reconciles
 * playlists. With a screen playlist, an empty service playlist is replaced with it, a playlist
 * from the same source is adopted so both share one instance, and a different one is replaced only
 * when the player is not preparing, playing or paused. Without a screen playlist, the service's
 * playlist is adopted when its owner matches this class and the track is displayed. On disconnect
 * the bound flag and service reference are cleared.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection4 implements ServiceConnection {
    final Podcast7406_Episode episode;

    EpisodeServiceConnection4(Podcast7406_Episode podcast7406_Episode) {
        this.episode = podcast7406_Episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (this.episode.audioService != null) {
            Playlist servicePlaylist;
            this.episode.audioServiceBound = true;
            // Playback controls are refreshed before the playlists are reconciled.
            this.episode.updatePlaybackUi();
            if (this.episode.playlist != null) {
                servicePlaylist = this.episode.audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.applyPlaylist();
                } else if (this.episode.playlist.isSameSource(servicePlaylist)) {
                    this.episode.playlist = servicePlaylist;
                } else if (!(servicePlaylist.getPlayerState() == PlaybackState.Preparing || servicePlaylist.getPlayerState() == PlaybackState.Playing || servicePlaylist.getPlayerState() == PlaybackState.Paused)) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.applyPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // After reconciling, if the service is paused on this screen's track index and its
                // current item matches, the progress timer is paused.
                if (!(this.episode.audioService == null || this.episode.playlist.getCurrentIndex() != this.episode.currentTrackIndex || this.episode.audioService.playbackState != PlaybackState.Paused)) {
                    AudioItem serviceItem = this.episode.playlist.getCurrentItem();
                    if (serviceItem != null && serviceItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.pauseProgressTimer();
                    }
                }
            } else {
                servicePlaylist = this.episode.audioService.getPlaylist();
                // Adoption needs a non-empty service playlist and player type 2.
                if (servicePlaylist != null && servicePlaylist.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
                    String plClass = this.episode.getClass().getName();
                    // The owner check passes on an exact class-name match or when this class name
                    // contains the playlist's owner name.
                    if (plClass.equals(servicePlaylist.getOwnerClassName()) || plClass.contains(servicePlaylist.getOwnerName())) {
                        this.episode.playlist = servicePlaylist;
                        Podcast7406_Episode.displayTrack(this.episode, this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
