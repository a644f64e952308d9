/*
 * Handles the playlist manager's broadcasts for the activity it holds. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the playlist the manager keeps in its static current slot, give it
 * the stored repeat mode and the activity's play order, sync it with the audio service, and
 * refresh the list and options menu; only the loaded path saves it, and only the expanded path
 * hides the refresh spinner. PLAYLIST_NOT_LOADED starts an expansion, whose result comes back
 * later as PLAYLIST_EXPANDED or ERROR. For ERROR the status extra is parsed as a DataState, and an
 * expansion error hides the spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast380$PlaylistManagerReceiver extends BroadcastReceiver {
    private final Podcast380 podcast;

    public Podcast380$PlaylistManagerReceiver(Podcast380 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before podcast.playlist is replaced, so it compares the service's playlist
            // with the previous one; true when the service holds no playlist, false while the
            // service is unbound.
            boolean playlistMatches = podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null
                    || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));

            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = podcast.getPlaybackOrder();
            // Reads the manager's shared static slot, which expandPlaylist, savePlaylist and row
            // clicks also fill; a null result leaves the activity's playlist and list unchanged.
            final Playlist newPlaylist = Podcast380_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                podcast.playlist = newPlaylist;
                // The new playlist gets the stored repeat mode and the activity's play order.
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);

                // syncServicePlaylist already hands the playlist to a bound service and copies its
                // current track and player state over; the setPlaylist below repeats the handover
                // when playlistMatches.
                podcast.syncServicePlaylist(podcast.playlist);

                podcast.refreshList(podcast.getListView());
                // Only the loaded path writes the playlist back through the manager; the expanded
                // path relies on SAVE_AFTER_EXPANDING, which expandPlaylist sets.
                podcast.savePlaylist();

                if (playlistMatches) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.applyPlaylist();

                }

                // Lets onPrepareOptionsMenu recompute whether the go-to-current-track item is
                // visible for the new playlist.
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist sends the manager's EXPAND action and shows the refresh spinner, so a
            // failed load falls back to rebuilding from the resource arrays.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistMatches = podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null
                    || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));

            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = podcast.getPlaybackOrder();
            final Playlist newPlaylist = Podcast380_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                podcast.playlist = newPlaylist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);

                podcast.syncServicePlaylist(podcast.playlist);

                podcast.refreshList(podcast.getListView());

                if (playlistMatches) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.applyPlaylist();

                }

                podcast.invalidateOptionsMenu();
            }

            // Runs even when the manager returned no playlist, so the spinner shown by
            // expandPlaylist is always cleared on this broadcast.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stat = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");

            if (stat != null) {
                // valueOf throws IllegalArgumentException if the extra is not the exact name of a
                // DataState constant.
                final DataState status = DataState.valueOf(stat);

                switch (status) {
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
