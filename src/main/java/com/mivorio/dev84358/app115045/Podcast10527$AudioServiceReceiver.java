/*
 * Passes audio service broadcasts to the Podcast10527 activity, but only while the activity's
 * playlist has the same source as the service's. A state change redraws the rows, a position
 * change moves the seek bar and the current time label, and an error message replaces the track
 * title.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast10527$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast10527 activity;

    public Podcast10527$AudioServiceReceiver(Podcast10527 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With no service, no playlist or another source playing, every broadcast, errors
        // included, is dropped.
        boolean playlistPlaying = this.activity.isPlaylistPlaying();
        if (playlistPlaying) {
            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The same value sets the seek bar progress and, formatted by TimeFormatter,
                    // the time label; a missing extra counts as 0.
                    int seekPos = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPos);
                    String time = TimeFormatter.formatMillis(seekPos);
                    if (this.activity.currentTimeView == null) this.activity.currentTimeView = (TextView) this.activity.findViewById(R.id.time_current);
                    if (this.activity.currentTimeView != null) {
                        this.activity.currentTimeView.setText(time);
                    }
                }
            }
            else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // A null message leaves the title as it is; setTrackTitle also stores the text so
                // it survives recreation.
                if (error != null) this.activity.setTrackTitle(error);
            }
        }
    }
}
