package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives AudioService broadcasts while Podcast384 is started. Only those sent while the service
 * holds the screen's playlist are acted on.
 */
public class Podcast384$AudioServiceReceiver extends BroadcastReceiver {
  final Podcast384 activity;

  public Podcast384$AudioServiceReceiver(Podcast384 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if (activity.isPlaylistPlaying()) {
      if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

        // The error text takes the track title's place.
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
