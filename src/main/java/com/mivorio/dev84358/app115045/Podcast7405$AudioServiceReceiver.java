/*
 * Updates the podcast list screen from the audio service's broadcasts, but only while the
 * service's playlist has the same source as the screen's. State changes redraw the rows, position
 * changes move the seek bar and the elapsed-time text, and an error message replaces the track
 * title. The screen registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast7405$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7405 activity;

    public Podcast7405$AudioServiceReceiver(Podcast7405 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are dropped, so this screen never shows another list's
        // progress.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                // progressBar is nulled in onStop; while it is null, position broadcasts are
                // skipped entirely, the time text included. The time view is looked up once and
                // cached on the screen.
                if (activity.progressBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                    activity.progressBar.setProgress(position);
                    if (activity.timeCurrentView == null) {
                        activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                    }
                    if (activity.timeCurrentView != null) {
                        activity.timeCurrentView.setText(TimeFormatter.formatMillis(position));
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                if (message != null) {
                    // setTrackTitle also stores the text in statusText, so the error text is saved
                    // with the instance state and shown again after recreation.
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
