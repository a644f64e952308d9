/*
 * Maps each cache broadcast action to a screen update. STATUS_CHANGE and LOADED redraw the rows,
 * DOWNLOADED and ALREADY_IN_CACHE may start playback, DELETED and ERROR show toasts. The episode's
 * position comes from the FROM_URI extra, and an index of -1 means the broadcast is not about this
 * list.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives AudioCache broadcasts while Podcast384 is started: the rows follow each status change,
 * a download asked to play is played, and the cache's errors are shown.
 */
public class Podcast384$AudioCacheServiceReceiver extends BroadcastReceiver {
  final Podcast384 activity;

  public Podcast384$AudioCacheServiceReceiver(Podcast384 activity) {
    super();
    this.activity = activity;
  }

  private void redrawRows() {
    final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    final String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
    // The index is -1 when the intent has no uri or the screen has no playlist. Every later check
    // treats -1 as not one of this list's episodes.
    final int index = uri != null && activity.playlist != null ? activity.playlist.indexOfUri(uri) : -1;

    if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      redrawRows();
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
        || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      // A download of one of the list's episodes asked with AUTOPLAY plays it.
      if (index != -1 && intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
        if (activity.audioService != null) {
          // The playlist is handed over only when the service is bound. The PLAY intent below is
          // sent either way.
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.applyPlaylist();
          activity.audioService.setManualControl(true);
        }

        // PLAYER_TYPE 2 is the same value used by the screen's own play requests. No SEEK_TO is
        // added, unlike playTrack.
        Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, activity, AudioService.class);
        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
        activity.startService(playIntent);

        // Binds AudioService if it is neither bound nor already being bound, so the screen can
        // follow this playback.
        activity.startPlayerService();
      }
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
      // Only deletions of this list's episodes are announced. The rows are not redrawn here.
      if (index != -1) {
        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
      }
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
      // Once this screen's cache is loaded, its entries are checked against the storage and the
      // player; onStop cancels the check.
      if ("Podcast384_cache.dat".equals(intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME"))) {
        // A repeated LOADED broadcast replaces a running check instead of adding a second one.
        if (activity.cacheRefreshTask != null) {
          activity.cacheRefreshTask.cancel(true);
        }
        activity.cacheRefreshTask = new Podcast384CacheRefreshTask(activity);
        activity.cacheRefreshTask.execute();
        redrawRows();
      }
    }
    else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
      String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

      // A missing or empty message shows nothing.
      if (errorMessage != null && errorMessage.length() > 0) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
      }
    }
  }
}
