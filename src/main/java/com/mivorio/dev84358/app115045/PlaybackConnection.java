/*
 * Binds the episode screen to the playback service and decides which playlist both sides use. With
 * a local playlist, it gives that playlist to an empty service, or adopts the service's playlist
 * when both come from the same source. It replaces the service's playlist only when the service is
 * not preparing, playing or paused. Without a local playlist, it adopts the service's playlist if
 * the service reports player type 2 and the playlist names this screen's class as owner, then
 * loads its current track. Disconnect clears the service and the flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Podcast378_Episode episode;

    PlaybackConnection(Podcast378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        final ServiceBinder playbackBinder = (ServiceBinder)binder;
        episode.audioService = (AudioService)playbackBinder.getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;
            episode.syncPlayback();
            if (episode.playlist != null) {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist == null || playlist.size() == 0) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.applyPlaylist();
                } else if (episode.playlist.isSameSource(playlist)) {
                    episode.playlist = playlist;
                } else if (playlist.getPlayerState() != PlaybackState.Preparing &&
                        playlist.getPlayerState() != PlaybackState.Playing &&
                        playlist.getPlayerState() != PlaybackState.Paused) {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.applyPlaylist();
                }
                episode.invalidateOptionsMenu();
                if (episode.audioService != null) {
                    // The indicator is hidden only when the playlist's current index is this
                    // screen's track, the service is paused and its current item is the same item.
                    // For example, it is hidden when the service is paused on index 1 while the
                    // screen shows index 1.
                    int playlistIndex = episode.playlist.getCurrentIndex();
                    if (playlistIndex == episode.currentTrackIndex &&
                            episode.audioService.playbackState == PlaybackState.Paused) {
                        AudioItem item = episode.playlist.getCurrentItem();
                        if (item != null) {
                            AudioItem track = episode.audioService.getCurrentItem();
                            if (item.isSameAs(track)) {
                                episode.hideIndicator();
                            }
                        }
                    }
                }
            } else {
                Playlist playlist = episode.audioService.getPlaylist();
                if (playlist != null && playlist.size() > 0) {
                    boolean inService = episode.audioService.getPlayerType() == 2;
                    if (inService) {
                        String episodeName = episode.getClass().getName();
                        // Ownership matches either on the full class name, or when the class name
                        // contains the playlist's owner name.
                        if (episodeName.equals(playlist.getOwnerClassName()) ||
                                episodeName.contains(playlist.getOwnerName())) {
                            episode.playlist = playlist;
                            episode.loadTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
