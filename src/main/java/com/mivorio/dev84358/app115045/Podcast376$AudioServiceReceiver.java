/*
 * Mirrors audio-service broadcasts onto the Podcast376 screen, but only while the service is
 * playing this screen's playlist, as isPlaylistActive reports. State changes redraw the rows.
 * Position updates move the seek bar and the current-time label, and errors replace the track
 * title text. The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast376$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast376 activity;
    
    public Podcast376$AudioServiceReceiver(Podcast376 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are dropped, so playback from a different source never
        // moves this screen's seek bar or title.
        if (activity.isPlaylistActive()) {
            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }            		
            } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                // Nothing is updated while the activity holds no seek bar. The time label is
                // looked up once and then kept in currentTimeView.
                if (activity.seekBar != null) {
                    // The same value becomes the seek bar progress and goes through
                    // TimeFormatter.formatMillis for the label. It is 0 when the extra is missing.
                    int pos = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    if (activity.currentTimeView == null) activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                    if (activity.currentTimeView != null) activity.currentTimeView.setText(TimeFormatter.formatMillis(pos));
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update
            } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // setTrackTitle also stores the text in statusText, so the error text is saved
                // with the instance state and shown again after recreation.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
