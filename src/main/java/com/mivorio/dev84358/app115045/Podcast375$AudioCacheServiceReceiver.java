/*
 * Turns broadcasts from the audio cache service into updates of the podcast list activity it
 * holds. A status change redraws the rows. A finished or already-cached download can start that
 * track playing. A deletion or an error shows a toast, and loading the activity's cache file
 * restarts its track-info loader. The activity registers it in onStart for exactly these seven
 * actions and unregisters it in onStop, so it acts only between those calls. It reads and writes
 * the activity's playlist, audioService and trackInfoLoader fields directly.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast375$AudioCacheServiceReceiver extends BroadcastReceiver {
  final Podcast375 activity;

  public Podcast375$AudioCacheServiceReceiver(Podcast375 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // The adapter is null until updateListAdapter has run once, hence the check before redrawing
      // the rows.
      final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      String uriString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

      if (uriString != null && uriString.length() > 0) {
        // The code treats -1 as "not in this playlist"; it stays -1 without a playlist, so no
        // playback can start then.
        int index = -1;

        if (activity.playlist != null) {
          index = activity.playlist.indexOfUri(uriString);
        }

        // Playback starts only when the downloaded uri is in the shown playlist and the sender
        // asked for autoplay; the download-and-play context action sends AUTOPLAY true when it has
        // to start the cache service by intent.
        if (index != -1 && intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
          if (activity.audioService != null) {
            // The playlist is handed to the service before the PLAY intent, so TRACK_INDEX refers
            // to this playlist's order.
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.applyPlaylist();
            activity.audioService.setManualControl(true);
          }

          Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, activity, AudioService.class);
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
          // Player type 2 is the same value that startPlayerService and the play button send.
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
          activity.startService(playIntent);

          // Binds to the player service unless a bind is already in place or requested, so later
          // controls get the service reference.
          activity.startPlayerService();
        }
      }
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
      String uriString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

      if (uriString != null && uriString.length() > 0) {
        if (activity.playlist != null) {
          int index = activity.playlist.indexOfUri(uriString);

          if (index != -1) {
            Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
      String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");

      // Only the load of this activity's own cache file matters; loads of any other file are
      // ignored.
      if (filename != null && filename.equals("Podcast375_cache.dat")) {
        if (activity.trackInfoLoader != null) {
          // A running loader is cancelled before it is replaced, so trackInfoLoader never points
          // at a stale task; onStop cancels it as well.
          activity.trackInfoLoader.cancel(true);
        }
        activity.trackInfoLoader = new CacheRefreshTask2(activity);

        if (activity.trackInfoLoader != null) {
          activity.trackInfoLoader.execute();
        }

        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
      // A cancelled download needs no handling here
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
      String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

      // A missing or empty message is dropped rather than shown as a blank toast.
      if (errorMessage != null && errorMessage.length() > 0) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
      }
    }
  }
}
