/*
 * Mirrors playback service broadcasts in the activity's views, but only while the service holds a
 * playlist of the same source as the activity's, so events about another playlist change nothing
 * on screen. State changes redraw the rows, position changes move the seek bar and time label, and
 * errors replace the track title.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast10526$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast10526 activity;

	public Podcast10526$AudioServiceReceiver(Podcast10526 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (this.activity.isCurrentPlaylistPlaying()) {
			if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE",
						0
				);
				final BaseAdapter track = (BaseAdapter)this.activity.getListAdapter();
				if (track != null) {
					track.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.activity.progressBar != null) {
					int currentPosition = intent.getIntExtra(
							"com.mivorio.dev84358.app115045.extra.SEEK_POSITION",
							0
					);
					// The same value sets the bar and, formatted as milliseconds by TimeFormatter,
					// the time label; the label view is looked up once and kept in the activity
					// field.
					this.activity.progressBar.setProgress(currentPosition);
					if (this.activity.timeCurrentView == null) {
						this.activity.timeCurrentView = (TextView)this.activity.findViewById(R.id.time_current);
					}
					if (this.activity.timeCurrentView != null) {
						this.activity.timeCurrentView.setText(TimeFormatter.formatMillis(currentPosition));
					}
				}
			} else if("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to do here
			} else if("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do here
			} else if("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra(
						"com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE"
				);
				if(message != null) {
					// setTrackTitle also stores the text in statusText, which onSaveInstanceState
					// keeps so the message survives recreation.
					this.activity.setTrackTitle(message);
				}
			}
		}
	}
}
