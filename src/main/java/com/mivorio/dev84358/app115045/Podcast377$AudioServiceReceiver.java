/*
 * Updates the Podcast377 screen from AudioService broadcasts. State changes redraw the list,
 * position changes move the seek bar and the current-time label, and errors go to the status line.
 * Every broadcast is dropped unless the service is playing this screen's playlist.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast377$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast377 podcast;
    
    public Podcast377$AudioServiceReceiver(Podcast377 activity)
    {
        super();
        
        podcast = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        // isPlaylistActive compares playlist sources, so progress from playback started on another
        // screen never moves this seek bar.
        if (podcast.isPlaylistActive()) {
            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
                
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                // Nothing is updated while seekBar is null, which is what onStop sets it to; the
                // time label is skipped along with it.
                if (podcast.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);

                    podcast.seekBar.setProgress(seekPosition);

                    // The same SEEK_POSITION value is the bar's progress and, through
                    // TimeFormatter.formatMillis, the label text.
                    String timeText = TimeFormatter.formatMillis(seekPosition);

                    // The label is looked up once and then cached on the activity.
                    if (podcast.currentTimeView == null) {
                        podcast.currentTimeView = (TextView)podcast.findViewById(R.id.time_current);
                    }

                    if (podcast.currentTimeView != null) {
                        podcast.currentTimeView.setText(timeText);
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

                // A null message leaves the status text as it was.
                if (errorMessage != null) {
                    podcast.setStatusText(errorMessage);
                }
            }
        }
    }
}
