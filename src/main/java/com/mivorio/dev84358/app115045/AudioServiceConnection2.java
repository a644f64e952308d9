/*
 * Connects an episode screen to the audio service and reconciles their playlists when the binding
 * completes. Disconnecting clears the service reference and the bound flag. If the screen has a
 * playlist, an empty service is given it. If the service already holds a playlist from the same
 * source, the screen adopts the service's instance. Any other service playlist is replaced only
 * when it is not preparing, playing or paused. If the screen has no playlist, it takes the
 * service's playlist when the player type is 2 and the owner matches this screen's class.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2
implements ServiceConnection {
    final Podcast10528_Episode episode;

    AudioServiceConnection2(Podcast10528_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBinder serviceBinder = (ServiceBinder)iBinder;
        this.episode.audioService = (AudioService) serviceBinder.getService();
        // A null service leaves the bound flag false and skips every later step.
        if (this.episode.audioService != null) {
            this.episode.audioServiceBound = true;
            this.episode.syncPlaybackState();
            if (this.episode.playlist != null) {
                Playlist playlist = this.episode.audioService.getPlaylist();
                if (playlist == null || playlist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.applyPlaylist();
                } else if (this.episode.playlist.isSameSource(playlist)) {
                    // Both sides now hold one shared instance, so the index and state the service
                    // changes are the ones the screen reads.
                    this.episode.playlist = playlist;
                } else if (playlist.getPlayerState() != PlaybackState.Preparing && playlist.getPlayerState() != PlaybackState.Playing && playlist.getPlayerState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.applyPlaylist();
                }
                this.episode.invalidateOptionsMenu();
                // The buffering indicator stops only when the screen's track is the service's
                // current, paused item.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.playbackState == PlaybackState.Paused) {
                    AudioItem audioItem = this.episode.playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameAs(this.episode.audioService.getCurrentItem())) {
                        this.episode.stopBufferingIndicator();
                    }
                }
            } else {
                Playlist playlist = this.episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
                    String className = this.episode.getClass().getName();
                    // The owner matches either by exact class name or when the class name contains
                    // the owner name.
                    if (className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
                        this.episode.playlist = playlist;
                        this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.episode.audioServiceBound = false;
        this.episode.audioService = null;
    }
}
