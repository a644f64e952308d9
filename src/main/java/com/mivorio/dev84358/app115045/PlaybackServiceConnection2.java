package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the audio service and reconciles the screen's playlist with whatever
 * the service already holds.
 */
final class PlaybackServiceConnection2 implements ServiceConnection {
    final Podcast7406 podcast;

    PlaybackServiceConnection2(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Playlist activePlaylist;
        // Assumes the binder is a ServiceBinder; any other binder type makes this cast throw.
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.podcast.audioServiceBound = true;

        Podcast7406.refreshPlaybackState();

        // Without a local playlist there is nothing to reconcile, so only the menu is refreshed.
        if (this.podcast.playlist == null || this.podcast.audioService == null) {
            this.podcast.invalidateOptionsMenu();
            return;
        }
        activePlaylist = this.podcast.audioService.getPlaylist();
        // An empty service takes this screen's playlist. A matching one is adopted so both share
        // one instance. A different playlist is left untouched in the service.
        if (activePlaylist == null || activePlaylist.size() == 0) {
            this.podcast.audioService.setPlaylist(this.podcast.playlist);
            this.podcast.audioService.load();
            this.podcast.audioService.setPlayMode(Podcast7406.getPlayMode());
        } else if (this.podcast.playlist.matches(activePlaylist)) {
            this.podcast.playlist = activePlaylist;
            this.podcast.audioService.load();
            this.podcast.audioService.setPlayMode(Podcast7406.getPlayMode());
            podcast.getPlayMode();
            PlaylistAdapter listAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.setPlaylist(activePlaylist);
            }
        }

        podcast.getPlayMode();

        Podcast7406.updateUi(this.podcast);

        // Auto-play is started, then immediately finished, so it runs only once per pending
        // request.
        if (this.podcast.autoPlayPending) {
            Podcast7406.startAutoPlay(this.podcast);
            Podcast7406.finishAutoPlay(this.podcast);
        }

        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioServiceBound = false;
    }
}
