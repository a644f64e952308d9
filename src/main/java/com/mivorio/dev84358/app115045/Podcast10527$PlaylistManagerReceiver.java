/*
 * Applies the playlist manager's results to the Podcast10527 activity. A loaded or expanded list
 * replaces the activity's playlist with the manager's current one, gets the stored repeat mode and
 * the current play order, is synced into the audio service, redrawn and reflected in the options
 * menu. After a load the list is also saved; after an expansion the refresh spinner is hidden. A
 * failed load falls back to expanding the list, and an expansion error only hides the spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10527$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast10527 activity;

    public Podcast10527$PlaylistManagerReceiver(Podcast10527 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service follows this list is decided before the playlist field is
            // replaced, so it compares against the old list; a service with no playlist counts as
            // following it.
            boolean onPlaylist = false;
            if (this.activity.audioService != null) {
                Playlist playlist = this.activity.audioService.getPlaylist();
                if ((playlist == null) || playlist.isSameSource(this.activity.playlist)) {
                    onPlaylist = true;
                }
            }

            // Every newly loaded list gets the stored repeat mode and takes the current play order.
            RepeatMode mode = RepeatMode.stored(context);
            PlayOrder order = this.activity.getPlaybackOrder();
            // A null current playlist leaves the activity unchanged.
            Playlist newList = Podcast10527_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                this.activity.playlist = newList;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlayOrder(order);
                // syncServicePlaylist carries the service's current track over to the new list;
                // the setPlaylist below applies the list once more when the service followed the
                // old one.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListView(this.activity.getListView());
                // Only the loaded branch saves; expansions are requested with
                // SAVE_AFTER_EXPANDING, so the expanded branch does not.
                this.activity.savePlaylist();
                if (onPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
        }
        else if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A list that could not be loaded is rebuilt through expandPlaylist, which also starts
            // the refresh spinner.
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean onPlaylist = false;
            if (this.activity.audioService != null) {
                Playlist playlist = this.activity.audioService.getPlaylist();
                if ((playlist == null) || playlist.isSameSource(this.activity.playlist)) {
                    onPlaylist = true;
                }
            }

            RepeatMode mode = RepeatMode.stored(context);
            PlayOrder order = this.activity.getPlaybackOrder();
            Playlist newList = Podcast10527_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                this.activity.playlist = newList;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlayOrder(order);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListView(this.activity.getListView());
                if (onPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.applyPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when no playlist came back, so it does not keep turning.
            this.activity.hideRefreshSpinner();
        }
        else if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to update once the playlist is saved.
        }
        else if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a DataState
                // constant; of the valid states only ERROR_EXPANDING has an effect.
                DataState status = DataState.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
