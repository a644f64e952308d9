/*
 * Handles the playback service connecting to the Podcast7408 screen. It shares the service's
 * playlist when the source matches, or pushes the screen's own playlist when the service has none.
 * It then applies caching from the static downloadEnabled setting, refreshes the player views, and
 * rebinds the list adapter if a resume is pending. The options menu is rebuilt in every case.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3
implements ServiceConnection {
    PlaybackServiceConnection3(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        container.audioService = (AudioService) ((ServiceBinder) service).getService();
        container.serviceBound = true;

        if (container.playlist != null && container.audioService != null) {
            final Playlist activePlaylist = container.audioService.getPlaylist();

            // A non-empty service playlist from another source is left untouched, and caching is
            // not reapplied for it.
            if (activePlaylist != null && activePlaylist.size() != 0) {
                if (container.playlist.isSameSource(activePlaylist)) {
                    // The adapter is pointed at the service's instance so the list reflects the
                    // shared playback state.
                    container.playlist = activePlaylist;
                    container.audioService.applyPlaylist();
                    container.audioService.setCachingEnabled(Podcast7408.downloadEnabled);
                    final PlaylistAdapter adapter =
                            (PlaylistAdapter) container.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(activePlaylist);
                    }
                }
            } else {
                container.audioService.setPlaylist(container.playlist);
                container.audioService.applyPlaylist();
                container.audioService.setCachingEnabled(Podcast7408.downloadEnabled);
            }

            Podcast7408.updatePlayerViews(container);

            // The adapter is rebound only when a resume is pending and the service has a playlist
            // to show.
            if (container.resumePending) {
                container.bindListAdapter(container.getListView());
            }
        }

        container.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; container.audioService keeps its last reference.
        container.serviceBound = false;
    }

    final Podcast7408 container;
}
