/*
 * Mirrors the playback service's broadcasts into the podcast list screen, but only while
 * isPlayingPlaylist reports that the service is playing this screen's playlist when the broadcast
 * arrives. A state change redraws the list rows. A position change moves the seek bar and rewrites
 * the elapsed-time label. An error message goes into the status line through showStatus, and the
 * other actions change nothing.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

// Registered in code by Podcast7408.onStart()
public class Podcast7408$AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Activity whose views and fields the handlers update; it is set once in the constructor.
		 */
		final Podcast7408 podcast;

		public Podcast7408$AudioServiceReceiver(Podcast7408 audioListActivity) {
			super();
			podcast = audioListActivity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Everything is ignored while audioService or playlist is null, or while the service
			// is playing a playlist from a different source.
			boolean isInPlaylist = podcast.isPlayingPlaylist();
			if (isInPlaylist) {
				if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
					BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
					// onStop sets seekBar to null, so a position broadcast that arrives without a
					// seek bar also leaves the time label unchanged.
					if (podcast.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
						podcast.seekBar.setProgress(position);
						// The same SEEK_POSITION value drives both the seek bar progress and the
						// label text that TimeFormatter.formatMillis produces.
						String timeText = TimeFormatter.formatMillis(position);
						// The label view is looked up once and cached in the activity's
						// timeCurrentView field, which setCurrentTimeText also uses.
						if (podcast.timeCurrentView == null) {
							podcast.timeCurrentView = (TextView) podcast.findViewById(R.id.time_current);
						}
						if (podcast.timeCurrentView != null) {
							TextView timeCurrentView = podcast.timeCurrentView;
							timeCurrentView.setText(timeText);
						}
					}
					else {
						Podcast7408 activity = podcast;
					}
				}
				else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Podcast7408 activity = podcast;
				}
				else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no handling here
				}
				else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					// This error goes to the status line instead of a toast. showStatus also
					// stores the text, so onSaveInstanceState keeps it across recreation.
					if (errorMessage != null) {
						podcast.showStatus(errorMessage);
					}
				}
			}
		}
	}
