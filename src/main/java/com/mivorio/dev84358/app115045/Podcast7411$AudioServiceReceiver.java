/*
 * Mirrors audio service broadcasts into the Podcast7411 activity's views, but only while
 * isPlayingHere reports that the service is playing this activity's playlist; broadcasts about any
 * other playlist are dropped entirely. State changes redraw the list rows, position updates move
 * the seek bar and the elapsed time label together, and errors replace the track title text.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast7411$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast7411 activity;

    public Podcast7411$AudioServiceReceiver(final Podcast7411 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent i) {
        String intentAction = i.getAction();
        if (this.activity.isPlayingHere()) {
            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(intentAction)) {
                String newStateName = i.getStringExtra(
                        "com.mivorio.dev84358.app115045.extra.STATE");
                int playerType = i.getIntExtra(
                        "com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                // Redrawing all rows lets each one reflect the service's new playback state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(intentAction)) {
                // The seek bar is nulled in onStop, so position updates arriving after that are
                // ignored; a missing extra moves the bar to 0.
                if (activity.seekBar != null) {
                    int currentTime = i.getIntExtra(
                            "com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentTime);
                    // The same value drives the bar and the formatted label, so the bar's maximum
                    // has to be in the same unit.
                    activity.setCurrentTimeText(TimeFormatter.formatMillis(currentTime));
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    intentAction)) {

            } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(intentAction)) {

            } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(intentAction)) {
                String error = i.getStringExtra(
                        "com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // A null message leaves the current title unchanged.
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
