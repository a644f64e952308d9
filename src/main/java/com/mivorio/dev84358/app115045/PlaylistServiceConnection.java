package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection
implements ServiceConnection {
    final Podcast375 podcast;

    PlaylistServiceConnection(Podcast375 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        ServiceBinder serviceBinder = (ServiceBinder)iBinder;
        this.podcast.audioService = (AudioService)serviceBinder.getService();
        this.podcast.serviceBound = true;
        Podcast375.refreshListState();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            // An empty service takes this playlist, and caching follows getPlaybackOrder.
            if (playlist == null || playlist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast375.getPlaybackOrder());
            } else if (this.podcast.playlist.matches(playlist)) {
                this.podcast.playlist = playlist;
                this.podcast.audioService.refreshPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast375.getPlaybackOrder());
                Podcast375.getPlaybackOrder();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Podcast375.getPlaybackOrder();
            Podcast375.updatePlayerViews(this.podcast);
            // Selection is synced and scrolled to only when flagged.
            if (this.podcast.needsSelectionSync) {
                Podcast375.syncSelectionState(this.podcast);
                Podcast375.scrollToSelection(this.podcast);
            }
        }
        // The menu is refreshed even when no service or playlist is present.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
