/*
 * Connects a podcast list screen to the audio service. When both a screen playlist and the service
 * exist, an empty service is given this playlist, or the screen adopts the service's instance when
 * both share a source. In either case the playlist is applied and caching follows
 * downloadMenuEnabled. A different non-empty service playlist is left as it is. Player views are
 * refreshed afterwards and the options menu is always invalidated. Disconnecting only clears the
 * bound flag, and the service reference is kept.
 */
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
        // The bound flag is set even when getService returns null.
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist playlist = this.podcast.audioService.getPlaylist();
            // An empty service takes this playlist, and caching follows the screen's download flag.
            if (playlist == null || playlist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.applyPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast375.downloadMenuEnabled);
            } else if (this.podcast.playlist.isSameSource(playlist)) {
                this.podcast.playlist = playlist;
                this.podcast.audioService.applyPlaylist();
                this.podcast.audioService.setCachingEnabled(Podcast375.downloadMenuEnabled);
                // The adapter switches to the service's instance so the list shows the same object
                // the service updates.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Podcast375.updatePlayerViews(this.podcast);
            // The list adapter is rebuilt only when needsSelectionSync was set.
            if (this.podcast.needsSelectionSync) {
                this.podcast.updateListAdapter(this.podcast.getListView());
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.podcast.serviceBound = false;
    }
}
