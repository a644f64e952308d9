/*
 * Applies Podcast377_PlaylistManager results to the Podcast377 activity. A loaded or expanded
 * playlist is taken from the manager's static current playlist and gets the stored repeat mode and
 * the activity's play order. It then becomes the activity's playlist and is pushed to the list and
 * the audio service. A playlist that failed to load is expanded from resources instead. Of the
 * error statuses, only ERROR_EXPANDING has an effect, stopping the refresh spinner.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast377$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast377 podcast;
    
    public Podcast377$PlaylistManagerReceiver(Podcast377 podcast)
    {
        super();
        
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new list to the service if it has no list or is using this one
            boolean shouldPlay = podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
            
            // shouldPlay is computed before podcast.playlist is replaced, so isSameSource compares
            // the service's list with the previous playlist, not the new one.
            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = podcast.getPlaylistOrder();
            
            // A null current playlist leaves everything as it was, including the options menu.
            Playlist playlist = Podcast377_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                podcast.playlist = playlist;
                // The stored repeat mode and play order are reapplied on every load, overriding
                // what the file held.
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);

                // applyPlaylistToService may already hand the list over. The shouldPlay step below
                // repeats setPlaylist and applyPlaylist for a service that had no list or the same
                // source.
                Podcast377.applyPlaylistToService(podcast, podcast.playlist);
                podcast.updateListAdapter(podcast.getListView());
                // Only the loaded path saves here; the expand request already asks the manager to
                // save after expanding.
                podcast.savePlaylist();

                if (shouldPlay) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.applyPlaylist();
                }
                
                podcast.invalidateOptionsMenu();
            }
        } else if ("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that failed to load falls back to expanding from the resource arrays.
            podcast.expandPlaylist();
        } else if ("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as the loaded case, with shouldPlay again taken before the playlist field
            // changes, but without a save.
            boolean shouldPlay = podcast.audioService != null
                    && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSameSource(podcast.playlist));
            
            RepeatMode repeatMode = RepeatMode.stored(context);
            PlayOrder playOrder = podcast.getPlaylistOrder();
            
            Playlist playlist = Podcast377_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
                podcast.playlist = playlist;
                podcast.playlist.setRepeatMode(repeatMode);
                podcast.playlist.setPlayOrder(playOrder);

                Podcast377.applyPlaylistToService(podcast, podcast.playlist);
                podcast.updateListAdapter(podcast.getListView());

                if (shouldPlay) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.applyPlaylist();
                }
                
                podcast.invalidateOptionsMenu();
            }
            
            // The spinner started by expandPlaylist stops here even when no playlist came back.
            podcast.hideRefreshProgress();
        } else if ("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
            
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a name that is not an DataState
                // constant.
                DataState playlistStatus = DataState.valueOf(statusString);

                // Only a failed expansion stops the spinner; every other status is ignored.
                switch (playlistStatus)
                {
                    case ERROR_EXPANDING:
                        podcast.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
