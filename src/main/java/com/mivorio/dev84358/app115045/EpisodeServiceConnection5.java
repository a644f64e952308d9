/*
 * Links an episode screen to the audio playback service and settles which playlist both use. With
 * an episode playlist: if the service's playlist shares its source, the episode adopts the
 * service's instance. If the service's playlist is empty or idle, the episode loads its own. If
 * the service is busy with another source, it is left alone. Without an episode playlist, the
 * episode takes over the service's playlist when the service names this class as owner. Disconnect
 * clears the reference and the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection5 implements ServiceConnection {

    final Podcast7411_Episode episode;

    EpisodeServiceConnection5(Podcast7411_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        if (episode.audioService != null) {
            episode.serviceBound = true;

            episode.updateProgress();
            if (episode.playlist != null) {
                Playlist audioPlaylist = episode.audioService.getPlaylist();
                // A null or empty service playlist counts as no playlist, so the episode's
                // playlist is loaded.
                if (audioPlaylist != null && audioPlaylist.size() != 0) {
                    // The service already holds a playlist
                    if (episode.playlist.isSameSource(audioPlaylist)) {
                        // The service holds the same playlist, only update the playlist reference
                        episode.playlist = audioPlaylist;
                    } else if (audioPlaylist.getPlayerState() != PlaybackState.Preparing
                            && audioPlaylist.getPlayerState() != PlaybackState.Playing
                            && audioPlaylist.getPlayerState() != PlaybackState.Paused) {
                        // Load our playlist into the service, if the service is not in the process of playing (or preparing) something else
                        episode.audioService.setPlaylist(episode.playlist);
                        // Whenever the episode's playlist is handed to the service, setPlaylist
                        // and then applyPlaylist are called, in that order.
                        episode.audioService.applyPlaylist();
                    }
                } else {
                    // The audio service has no playlist, load our playlist into the service
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.applyPlaylist();
                }

                episode.invalidateOptionsMenu();

                if (episode.audioService != null) {
                    // This compares the playlist's current index with the track this screen shows.
                    // The timer is stopped only when the service is paused and its current item
                    // matches this playlist's current item.
                    if (episode.playlist.getCurrentIndex() == episode.currentTrack) {
                        if (episode.audioService.playbackState == PlaybackState.Paused) {
                            AudioItem pausedItem = episode.playlist.getCurrentItem();
                            if (pausedItem != null) {
                                AudioItem serviceItem = episode.audioService.getCurrentItem();
                                if (pausedItem.isSameAs(serviceItem)) {
                                    episode.stopTimer();
                                }
                            }
                        }
                    }
                }
            } else {
                Playlist audioPlaylist = episode.audioService.getPlaylist();
                if (audioPlaylist != null && audioPlaylist.size() > 0) {
                    // Only player type 2 is considered. The owner check accepts an exact
                    // class-name match, or a class name that contains the stored owner name.
                    if (episode.audioService.getPlayerType() == 2) {
                        String source = episode.getClass().getName();
                        if (source.equals(audioPlaylist.getOwnerClassName()) || source.contains(audioPlaylist.getOwnerName())) {
                            episode.playlist = audioPlaylist;
                            // Loads the service's current index so the screen shows the track the
                            // service already holds.
                            episode.loadTrack(episode.playlist.getCurrentIndex());
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
