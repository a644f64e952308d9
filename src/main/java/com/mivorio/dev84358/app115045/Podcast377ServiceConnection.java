/*
 * Runs when Podcast377's bind to AudioService completes, and stores the service and the bound flag
 * in the activity's fields, which the rest of the screen reads. The playlists are reconciled only
 * when both the screen's playlist and the service exist. The options menu is invalidated in every
 * case, so menu items that depend on the service are rebuilt.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Podcast377's connection to AudioService: an empty service takes the screen's playlist, a service
 * on the same playlist lends the screen its instance, then the rows and the options menu are
 * redrawn.
 */
final class Podcast377ServiceConnection implements ServiceConnection {
    final Podcast377 podcast;

    Podcast377ServiceConnection(Podcast377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.podcast.audioServiceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // A service with no tracks takes the screen's playlist. A service already holding
            // another playlist is left as it is, so opening this screen does not replace what is
            // playing.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.applyPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast377.cacheEnabled);
            } else if (this.podcast.playlist.isSameSource(servicePlaylist)) {
                // The screen adopts the service's instance, so the rows show the player's current
                // index and state. The adapter is pointed at that same object.
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.applyPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast377.cacheEnabled);
                PlaylistAdapter adapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            BaseAdapter rows = (BaseAdapter) this.podcast.getListAdapter();
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
            // A pending reload runs after the playlist may have been swapped, so updateListAdapter
            // works from the final instance.
            if (this.podcast.needsPlaylistReload) {
                this.podcast.updateListAdapter(this.podcast.getListView());
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.podcast.audioServiceBound = false;
    }
}
