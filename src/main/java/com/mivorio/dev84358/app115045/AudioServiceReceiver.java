/*
 * Mirrors playback broadcasts from the audio service onto the Podcast723 list screen. State
 * changes redraw the rows, position changes move the seek bar and the current time text, and
 * errors replace the status line. Every action is skipped unless isPlayingPlaylist is true,
 * meaning the service's playlist has the same source as this screen's, so playback from another
 * list never touches this view.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class AudioServiceReceiver extends BroadcastReceiver {

    private final Podcast723 podcast;

    public AudioServiceReceiver(Podcast723 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Don't process changes unless we are the current playlist
        if (podcast.isPlayingPlaylist()) {

            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                // The state and player type are read but not used; any state change is handled by
                // a redraw, and the adapter works out each row's look on its own.
                int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();

                }

            } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                // While the activity holds no seek bar (onStop clears it) the whole position
                // update is dropped, including the time text.
                if (podcast.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);

                    podcast.seekBar.setProgress(seekPosition);

                    String currentTime = TimeFormatter.formatMillis(seekPosition);

                    // The time view is looked up once and cached on the activity, so later
                    // position updates skip findViewById.
                    if (podcast.currentTimeView == null) {
                        podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);

                    }

                    if (podcast.currentTimeView != null) {

                        podcast.currentTimeView.setText(currentTime);

                    }
                }

            } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now playing text is not shown in this list

            } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here

            } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                String errorMsg = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

                // A null message leaves the status line unchanged, while an empty string would
                // clear it.
                if (errorMsg != null) {
                    podcast.setStatusText(errorMsg);

                }
            }
        }
    }
}
