/*
 * Applies the results of the playlist manager service to the Podcast7411 activity. A loaded or
 * expanded playlist replaces the activity's list, takes the stored repeat mode and the activity's
 * play order, is synced with the audio service and shown in the list. A failed load triggers an
 * expansion instead, and both a finished and a failed expansion clear the refresh spinner. The
 * list itself arrives through Podcast7411_PlaylistManager's static loaded-playlist field, not
 * through the intent.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7411$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast7411 activity;

   public Podcast7411$PlaylistManagerReceiver(final Podcast7411 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent i) {
        String intentAction = i.getAction();
        if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(intentAction)) {
            // fullSync is decided before the playlist field is replaced, so it compares the
            // service's list with the old one: the new list is pushed only if the service had none
            // or was playing the same source.
            boolean fullSync = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                activity.audioService.getPlaylist().isSameSource(activity.playlist));
            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = activity.getPlayOrder();
            // A null result leaves the activity's current list and menu untouched.
            Playlist list = Podcast7411_PlaylistManager.getLoadedPlaylist();
            if (list != null) {
                // The loaded list gets the stored repeat mode and the current play order before the
                // service sees it.
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // The list, now carrying the repeat mode and play order, is written back to the
                // playlist file through the manager service.
                activity.savePlaylist();
                if (fullSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(intentAction)) {
            // With no saved list, expandPlaylist asks the manager to rebuild it from the resource
            // arrays, or refreshes the list view if the template can't be built.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(intentAction)) {
            // Same handling as a load, except the list isn't saved here, because expandPlaylist
            // already asks the manager to save after expanding.
            final boolean fullSync = activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameSource(activity.playlist));
            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = activity.getPlayOrder();
            Playlist list = Podcast7411_PlaylistManager.getLoadedPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncPlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (fullSync) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.applyPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // Cleared whether or not a list came back, so the spinner shown by expandPlaylist
            // can't stay on.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(intentAction)) {
            // Nothing to do once the playlist is saved
        } else if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.ERROR"
                .equals(intentAction)) {
            String statusStr = i.getStringExtra(
                    "com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws IllegalArgumentException for a status string that isn't a
                // DataState constant name.
                DataState status = DataState.valueOf(statusStr);
                switch (status) {
                // Only an expansion failure needs action, because expansion is what shows the
                // refresh spinner.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
