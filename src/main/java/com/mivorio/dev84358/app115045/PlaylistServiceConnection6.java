/*
 * Connects Podcast7407 to the audio service. If the screen has a playlist, the service is given it
 * when the service's own is empty. When both share a source, the screen adopts the service's
 * playlist and hands it to the adapter, and a different non-empty service playlist is left alone.
 * In both of the first two cases caching follows Podcast7407.showDownloadOptions. The player views
 * are then refreshed, and the list view is updated if a restore is pending.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection6 implements ServiceConnection {
    final Podcast7407 podcast;

    PlaylistServiceConnection6(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.serviceBound = true;
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist service_playlist = podcast.audioService.getPlaylist();
            if (service_playlist == null || service_playlist.size() == 0) {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.applyPlaylist();
                podcast.audioService.setCachingEnabled(Podcast7407.showDownloadOptions);
            } else if (podcast.playlist.isSameSource(service_playlist)) {
                // Adopt the playlist the service is already holding
                podcast.playlist = service_playlist;
                podcast.audioService.applyPlaylist();
                podcast.audioService.setCachingEnabled(Podcast7407.showDownloadOptions);
                PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(service_playlist);
                }
            }
            Podcast7407.updatePlayerViews(podcast);
            if (podcast.restorePending) {
                podcast.updateListView(podcast.getListView());
            }
        }
        // The options menu is invalidated on every connect, even without a playlist.
        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the bound flag is cleared here; audioService is not reset.
        podcast.serviceBound = false;
    }
}
