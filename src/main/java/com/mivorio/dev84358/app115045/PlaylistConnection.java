/*
 * Binds the playlist screen to the playback service. An empty service receives this screen's
 * playlist, and a service on the same source gives its playlist to the screen and the adapter; in
 * both cases caching follows downloadEnabled. After that, the player views are updated, the list
 * is refreshed if a sync is pending, and the options menu is rebuilt.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistConnection implements ServiceConnection {
    final Podcast379 podcast;

    PlaylistConnection(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        final ServiceBinder playlistBinder = (ServiceBinder)binder;
        podcast.audioService = (AudioService)playlistBinder.getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist playlist = podcast.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.applyPlaylist();
                podcast.audioService.setCachingEnabled(Podcast379.downloadEnabled);
            } else if (podcast.playlist.isSameSource(playlist)) {
                podcast.playlist = playlist;
                podcast.audioService.applyPlaylist();
                podcast.audioService.setCachingEnabled(Podcast379.downloadEnabled);
                final PlaylistAdapter adapter = (PlaylistAdapter)podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Podcast379.updatePlayerViews(podcast);
            if (podcast.pendingSync) {
                podcast.refreshListView(podcast.getListView());
            }
        }
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its last value.
        podcast.serviceBound = false;
    }
}
