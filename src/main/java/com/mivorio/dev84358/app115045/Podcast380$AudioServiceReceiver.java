/*
 * Reacts to the audio service's broadcasts, but only while the activity's playlist comes from the
 * same source as the playlist the service holds, so broadcasts about another playlist never touch
 * this screen. State changes redraw the list rows, position changes move the seek bar and write
 * the formatted time, and errors replace the status text shown in the track title view. Views are
 * looked up lazily and cached on the activity; onStop clears progressBar, so position updates are
 * skipped until it is set again.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast380$AudioServiceReceiver extends BroadcastReceiver {
    private final Podcast380 podcast;

    public Podcast380$AudioServiceReceiver(Podcast380 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // isPlayingPlaylist is false while the service is unbound or no playlist is loaded, so
        // every action is dropped in those cases.
        if (podcast.isPlayingPlaylist()) {
            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                final int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar the time text is not updated either, because both sit under
                // this check.
                if (podcast.progressBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION",
                            0);

                    // The seek bar takes the raw SEEK_POSITION value, which defaults to 0 when the
                    // extra is missing, while the time view shows it formatted through
                    // TimeFormatter.formatMillis.
                    podcast.progressBar.setProgress(seekPosition);

                    // The view is looked up once and cached on the activity; it stays null if the
                    // layout has no time_current view.
                    if (podcast.currentTimeView == null)
                        podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);

                    if (podcast.currentTimeView != null)
                        podcast.currentTimeView.setText(TimeFormatter.formatMillis(seekPosition));
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
            } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

                // A null message leaves the current status text in place.
                if (errorMessage != null)
                    podcast.setStatusText(errorMessage);
            }
        }
    }
}
