/*
 * Handles result broadcasts from the playlist manager service for Podcast723. A loaded or expanded
 * playlist replaces the activity's playlist, takes the stored repeat mode and the current play
 * order, is synced with the audio service and is redrawn. A missing cached playlist triggers an
 * expansion, and an expansion error hides the refresh spinner. LOADED and EXPANDED run the same
 * steps, except that LOADED also saves the playlist and EXPANDED always hides the progress
 * indicator.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    private final Podcast723 podcast;

    public PlaylistManagerReceiver(Podcast723 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Save and restore current settings when replacing the playlist
            boolean playWhenLoaded = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));

            // playWhenLoaded, just above, is worked out against the old playlist before it is
            // replaced. It is true when a service is bound and has no playlist, or when the
            // service's playlist has the same source as the one shown now.
            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = podcast.getShuffleMode();

            // The manager hands the result over through a static current playlist rather than in
            // the intent. A null result keeps the old playlist and leaves the menu as it is.
            Playlist playlist = Podcast723_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;

                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);

                // The activity's playlist field is already the new list here, so the identity
                // check inside syncServicePlaylist compares the service's list with the new one.
                podcast.syncServicePlaylist(podcast.playlist);

                podcast.refreshList(podcast.getListView());
                // savePlaylist also sets the manager's current playlist before asking it to write
                // the JSON file.
                podcast.savePlaylist();

                // Only when the service was idle on no list, or was on this list's source, does
                // the new playlist become the one the service plays.
                if (playWhenLoaded) {
                    // Hand the new playlist to the audio service
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.applyPlaylist();
                }

                podcast.invalidateOptionsMenu();
            }

        } else if ("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // No cached version of playlist. Request expansion.

            podcast.expandPlaylist();

        } else if ("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Expansion succeeded

            // Save and restore current settings when replacing the playlist
            boolean playWhenLoaded = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));

            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = podcast.getShuffleMode();

            Playlist playlist = Podcast723_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                podcast.playlist = playlist;

                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);

                podcast.syncServicePlaylist(podcast.playlist);

                podcast.refreshList(podcast.getListView());

                if (playWhenLoaded) {
                    // Hand the new playlist to the audio service
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.applyPlaylist();
                }

                podcast.invalidateOptionsMenu();
            }

            // Hidden even when no playlist came back, because the expansion run has ended either
            // way.
            podcast.hideRefreshProgress();

        } else {

            if ("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // The playlist has been saved

            } else {

                if ("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.ERROR".equals(action)) {

                    // Handle state changes
                    String stateStr = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");

                    if (stateStr != null) {
                        // valueOf throws IllegalArgumentException for a string that is not a
                        // DataState constant name; only ERROR_EXPANDING acts, by stopping the
                        // refresh spinner.
                        final DataState state = DataState.valueOf(stateStr);

                        switch (state) {
                        case ERROR_EXPANDING:
                            podcast.hideRefreshProgress();
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }
}
