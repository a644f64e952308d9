/*
 * Service connection that binds the podcast screen to the audio playback service. On connect it
 * stores the service, hands over this screen's playlist when the service has none, or adopts the
 * service's playlist when both come from the same source. Then it redraws the player views, runs a
 * pending auto-play and refreshes the options menu. When there is no playlist, only the menu is
 * refreshed.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Podcast7406 podcast;

    PlaybackServiceConnection2(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Playlist activePlaylist;
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.audioServiceBound = true;

        if (this.podcast.playlist == null || this.podcast.audioService == null) {
            this.podcast.invalidateOptionsMenu();
            return;
        }
        activePlaylist = this.podcast.audioService.getPlaylist();
        if (activePlaylist == null || activePlaylist.size() == 0) {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.applyPlaylist();
            this.podcast.audioService.setCachingEnabled(Podcast7406.downloadEnabled);
        } else if (this.podcast.playlist.isSameSource(activePlaylist)) {
            this.podcast.playlist = activePlaylist;
            this.podcast.audioService.applyPlaylist();
            this.podcast.audioService.setCachingEnabled(Podcast7406.downloadEnabled);
            PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(activePlaylist);
            }
        }

        Podcast7406.updatePlayerViews(this.podcast);

        // A pending auto-play runs through updateListView, which clears the flag, so it runs only
        // once per request.
        if (this.podcast.autoPlayPending) {
            this.podcast.updateListView(this.podcast.getListView());
        }

        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; the service reference is kept.
        this.podcast.audioServiceBound = false;
    }
}
