/*
 * Applies the playlist manager's results to Podcast376. A loaded or expanded playlist is fetched
 * from the manager's static current playlist and given the stored repeat mode and the activity's
 * play order. It is then reconciled with the service's playlist and shown in the list, and it is
 * handed to the service when the service was already on this source or had no playlist. A load
 * that produced nothing falls back to expanding the playlist. A finished expansion, or an
 * expansion error, stops the refresh spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast376$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast376 activity;		
    
    public Podcast376$PlaylistManagerReceiver(Podcast376 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before activity.playlist is replaced below, so it compares the service
            // against the previous playlist. It is true when the service has no playlist at all.
            boolean playing = (activity.service != null) && ((activity.service.getPlaylist() == null) || activity.service.getPlaylist().isSameSource(activity.playlist));
            RepeatMode mode = RepeatMode.stored(context);
            PlayOrder order = activity.getPlaybackOrder();
            // The manager hands its result over through this static, not through the broadcast's
            // extras.
            Playlist playlist = Podcast376_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;                	
                // The stored repeat mode is set on every load or expansion.
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(order);
                // Bring the new playlist in line with the service's playlist:
                activity.syncPlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                // Only the loaded path saves here. The expanded path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist puts on its request.
                activity.savePlaylist();
                if (playing) { 
                    activity.service.setPlaylist(activity.playlist);
                    activity.service.applyPlaylist();
                }
                // Rebuilding the menu lets goto_current_track visibility follow the new playlist.
                activity.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When loading yields no playlist, it is built afresh by expansion, which also shows
            // the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playing = (activity.service != null) && ((activity.service.getPlaylist() == null) || activity.service.getPlaylist().isSameSource(activity.playlist));
            RepeatMode mode = RepeatMode.stored(context);
            PlayOrder order = activity.getPlaybackOrder();
            Playlist playlist = Podcast376_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;                	
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setPlayOrder(order);
                // Bring the new playlist in line with the service's playlist:
                activity.syncPlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                if (playing) { 
                    activity.service.setPlaylist(activity.playlist);
                    activity.service.applyPlaylist();
                }
                activity.invalidateOptionsMenu();
            }
            // Runs even when the manager returned no playlist, so the spinner never stays up after
            // an expansion broadcast.
            activity.hideRefreshProgress();		
        } else if ("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev84358.app115045.Podcast376.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
            if (stateName != null) {
                // Enum valueOf throws IllegalArgumentException for a name that is not a DataState
                // constant.
                DataState state = DataState.valueOf(stateName);
                switch (state) {
                    // Only expansion failures stop the spinner. Other error states leave the
                    // refresh UI as it is.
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
