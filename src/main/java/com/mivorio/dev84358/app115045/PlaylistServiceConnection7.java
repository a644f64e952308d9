package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the audio service. On connect it reconciles the screen's playlist with
 * whatever playlist the service already holds.
 */
final class PlaylistServiceConnection7 implements ServiceConnection {

    final Podcast7411 podcast;

    PlaylistServiceConnection7(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is assumed to be a ServiceBinder wrapping an AudioService. Any other binder
        // throws ClassCastException here.
        podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        podcast.audioServiceBound = true;

        // Nothing is reconciled until both the playlist and the service exist. The options menu is
        // still refreshed below.
        if (podcast.playlist != null && podcast.audioService != null) {
            Playlist audioPlaylist = podcast.audioService.getPlaylist();
            // A null or empty service playlist is replaced by ours. A different non-empty one is
            // left in place.
            if (audioPlaylist != null && audioPlaylist.size() != 0) {
                // The service already holds a playlist
                if (podcast.playlist.isSameSource(audioPlaylist)) {
                    // The service holds the same playlist, use the service's instance
                    podcast.playlist = audioPlaylist;
                    podcast.audioService.applyPlaylist();
                    podcast.audioService.setCachingEnabled(Podcast7411.allowDownloadMenu);

                    // Update the list data
                    PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(audioPlaylist);
                    }
                }
            } else {
                // The audio service has no playlist, load our playlist into the service
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.applyPlaylist();
                podcast.audioService.setCachingEnabled(Podcast7411.allowDownloadMenu);
            }

            // Update the whole UI
            Podcast7411.updatePlayerViews(podcast);

            // The initial sync runs only after a connect that found a playlist; updateListAdapter
            // clears the flag.
            if (podcast.needsInitialSync) {
                podcast.updateListAdapter(podcast.getListView());
            }
        }

        podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        podcast.audioServiceBound = false;
    }
}
