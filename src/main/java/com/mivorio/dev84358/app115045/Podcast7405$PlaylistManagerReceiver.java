/*
 * Applies the playlist manager's results to the podcast list screen. A loaded or expanded playlist
 * is taken from the manager's static current playlist, given the stored repeat mode and the
 * screen's play order, synced with the audio service and shown in the list. When the manager
 * reports that no playlist was loaded, an expansion is requested instead. The loaded path also
 * saves the playlist, the expanded path does not, and both expansion results stop the refresh
 * spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7405$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast7405 activity;

    public Podcast7405$PlaylistManagerReceiver(Podcast7405 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before the screen's playlist is replaced, so it compares against
            // the old list. It is true when the service has no playlist yet or plays the same
            // source, and only then is the new list pushed to the service after the sync.
            boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameSource(activity.playlist));
            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = activity.getPlayOrder();
            // A null current playlist leaves the screen as it was, and the options menu is not
            // invalidated either.
            Playlist playlist = Podcast7405_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // savePlaylist sets this list as the manager's current playlist and sends a SAVE,
                // so the repeat mode and play order just applied are part of what is saved.
                activity.savePlaylist();
                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                // invalidateOptionsMenu makes onPrepareOptionsMenu check again whether
                // goto_current_track should be visible for the new list.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist sends an EXPAND request and shows the refresh spinner; the answer
            // comes back here as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playingThisPlaylist = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSameSource(activity.playlist));
            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = activity.getPlayOrder();
            Playlist playlist = Podcast7405_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if (playingThisPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // This runs even when no playlist came back, so every PLAYLIST_EXPANDED broadcast
            // stops the spinner.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
            if (status != null) {
                // DataState.valueOf throws IllegalArgumentException for a STATUS string that names
                // no constant. Only ERROR_EXPANDING hides the spinner; every other state leaves it
                // as it is.
                switch (DataState.valueOf(status)) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
