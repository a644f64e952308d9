/*
 * Updates the Podcast379 list screen from audio service broadcasts, but only while the service
 * plays a playlist of the same source as the activity's. State changes redraw the rows, position
 * changes move the seek bar and the current-time text, and an error message replaces the track
 * title.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast379$AudioServiceReceiver
extends BroadcastReceiver
{
  final Podcast379 podcast;

  public Podcast379$AudioServiceReceiver(Podcast379 podcast)
  {
    this.podcast = podcast;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts about another playlist are dropped whole, so this screen shows no other list's
    // progress.
    if (this.podcast.isPlayingPlaylist())
    {
      if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action))
      {
        intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
        intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
        BaseAdapter listAdapter = (BaseAdapter)this.podcast.getListAdapter();
        if (listAdapter != null)
          listAdapter.notifyDataSetChanged();
      }
      else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action))
      {
        // seekBar is nulled in onStop, so position updates arriving then are skipped.
        if (this.podcast.seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
          this.podcast.seekBar.setProgress(position);
          this.podcast.setCurrentTimeText(Podcast379.formatTime(position));
        }
      }
      else if (!"com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          this.podcast.setTrackTitle(errorMessage);
      }
    }
  }
}
