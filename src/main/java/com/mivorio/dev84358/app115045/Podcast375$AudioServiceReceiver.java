/*
 * Reflects the audio service's broadcasts in the list activity, but only while the activity's
 * playlist has the same source as the service's (isPlaylistPlaying); otherwise every broadcast is
 * dropped. State changes redraw the rows, position changes move the seek bar and time label, and
 * errors replace the track title. NOW_PLAYING_TEXT_CHANGED and TRACK_CHANGED are registered for as
 * well but have no branch here.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast375$AudioServiceReceiver extends BroadcastReceiver {
  final Podcast375 activity;

  public Podcast375$AudioServiceReceiver(Podcast375 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if (activity.isPlaylistPlaying()) {
      if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
        intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
        intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);

        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
        // When progressSeekBar is null the time label is not updated either; onStop sets that
        // field to null.
        if (activity.progressSeekBar != null) {
          int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
          activity.progressSeekBar.setProgress(position);

          // The time view is looked up lazily and cached in the activity, so later updates skip
          // findViewById.
          if (activity.currentTimeView == null)
            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);

          if (activity.currentTimeView != null)
            activity.currentTimeView.setText(TimeFormatter.formatMillis(position));
        }
      }
      else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

        // A null message leaves the current title in place.
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
