/*
 * Drives the playlist life cycle of the list activity from the playlist manager's broadcasts. A
 * loaded or expanded playlist is read from the manager's static current playlist, given the stored
 * repeat mode and the play order, synced into the audio service and shown in the list. A load that
 * found nothing starts an expansion, and the EXPANDED or ERROR broadcast that follows hides the
 * refresh spinner. Only a loaded playlist is saved back.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast375$PlaylistManagerReceiver extends BroadcastReceiver {
  final Podcast375 activity;

  public Podcast375$PlaylistManagerReceiver(Podcast375 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // resume is computed before activity.playlist is replaced, so it compares the service's
      // playlist with the old one: true when the service has no playlist or plays the same source.
      // In that case the new playlist is handed over again after the sync.
      final boolean resume = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameSource(activity.playlist));

      // Retrieve playlist
      final RepeatMode repeatMode = RepeatMode.stored(context);
      final PlayOrder playOrder = activity.getPlaybackOrder();
      Playlist currentPlaylist = Podcast375_PlaylistManager.getCurrentPlaylist();

      // A null current playlist leaves the old playlist and the list untouched.
      if (currentPlaylist != null) {
        activity.playlist = currentPlaylist;
        // A loaded playlist gets the stored repeat mode and the order from getPlaybackOrder, which is
        // SEQUENTIAL.
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        // Keeps the service's current track where it can and copies the service's player state
        // into the new playlist before the rows are drawn.
        activity.syncServicePlaylist(activity.playlist);

        activity.updateListAdapter(activity.getListView());

        // Only this branch saves; an expansion is saved by the manager itself, because
        // expandPlaylist sends SAVE_AFTER_EXPANDING.
        activity.savePlaylist();

        if (resume) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.applyPlaylist();
        }

        activity.invalidateOptionsMenu();
      }
    }
    else if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // The manager had no playlist to load, so a fresh expansion is requested, which also shows
      // the refresh spinner.
      activity.expandPlaylist();
    }
    else if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      final boolean resume = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameSource(activity.playlist));

      // Retrieve playlist
      final RepeatMode repeatMode = RepeatMode.stored(context);
      final PlayOrder playOrder = activity.getPlaybackOrder();
      Playlist currentPlaylist = Podcast375_PlaylistManager.getCurrentPlaylist();

      if (currentPlaylist != null) {
        activity.playlist = currentPlaylist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);

        activity.syncServicePlaylist(activity.playlist);

        activity.updateListAdapter(activity.getListView());

        if (resume) {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.applyPlaylist();
        }

        activity.invalidateOptionsMenu();
      }

      // The spinner is hidden even when no playlist arrived, which ends the progress that
      // expandPlaylist started.
      activity.hideRefreshProgress();
    }
    else if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // Nothing to do once the playlist is saved
    }
    else if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.ERROR".equals(action)) {
      String statusText = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");

      if (statusText != null) {
        // Enum.valueOf throws IllegalArgumentException if the text is not a DataState name.
        DataState statusState = DataState.valueOf(statusText);

        switch (statusState) {
          // Only expansion failures are reported; every other error state is ignored.
          case ERROR_EXPANDING:
            activity.hideRefreshProgress();
            Toast.makeText(activity, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            break;

          default:
            break;
        }
      }
    }
  }
}
