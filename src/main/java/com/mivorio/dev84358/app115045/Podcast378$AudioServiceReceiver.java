/*
 * Mirrors playback broadcasts from the audio service into the activity's views. Each broadcast is
 * first checked with isPlaylistPlaying, so nothing changes unless the service holds the activity's
 * own playlist source. State changes redraw the rows, position updates move the seek bar and the
 * time label, and errors replace the track title text. The other registered actions, TRACK_CHANGED
 * and NOW_PLAYING_TEXT_CHANGED, have no effect.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast378$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Podcast378 activity;
  
  public Podcast378$AudioServiceReceiver(Podcast378 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // isPlaylistPlaying also guarantees that audioService and playlist are non-null for every
    // branch below.
    if (this.activity.isPlaylistPlaying())
    {
      if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action))
      {
        intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
        intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action))
      {
        // Position updates are dropped while seekBar is null; the activity sets it to null in
        // onStop.
        if (this.activity.seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          // The time view is found on first use and cached in the activity's field for later
          // broadcasts.
          if (this.activity.timeCurrentView == null) {
            this.activity.timeCurrentView = ((TextView)this.activity.findViewById(R.id.time_current));
          }
          if (this.activity.timeCurrentView != null) {
            this.activity.timeCurrentView.setText(TimeFormatter.formatMillis(position));
          }
        }
      }
      else if ((!"com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) && ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          // setTrackTitle also stores the text in statusText, which onSaveInstanceState keeps
          // across recreation.
          this.activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
