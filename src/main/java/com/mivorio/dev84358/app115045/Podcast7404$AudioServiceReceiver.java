/*
 * Mirrors audio service broadcasts in the list activity, but only while the activity's playlist
 * has the same source as the service's playlist; broadcasts about any other playlist are dropped.
 * A state change redraws the rows. A position change moves the seek bar and writes the formatted
 * time. An error message becomes the status text, and the remaining matched actions return without
 * effect.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast7404$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast7404 podcast;

	public Podcast7404$AudioServiceReceiver(Podcast7404 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (this.podcast.isPlaylistPlaying()) {
			if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
				intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter) this.podcast
						.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}

			if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
				// No position update happens while the activity holds no seek bar, and onStop
				// clears that field. The time view is looked up by id the first time it is needed
				// and then kept on the activity.
				if (this.podcast.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
					this.podcast.seekBar.setProgress(seekPosition);
					String currentTime = TimeFormatter.formatMillis(seekPosition);

					if (this.podcast.timeCurrentView == null) {
						this.podcast.timeCurrentView = (TextView) this.podcast.findViewById(R.id.time_current);
					}
					if (this.podcast.timeCurrentView != null) {
						this.podcast.timeCurrentView.setText(currentTime);
					}
				}

				return;
			}

			if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				return;
			}

			if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
				return;
			}

			if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					this.podcast.setStatusText(errorMessage);
				}
				return;
			}
		}
	}
}
