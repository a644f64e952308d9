/*
 * Mirrors audio service broadcasts into the activity's views, but only while the service plays a
 * playlist from the same source as the activity's, as isCurrentPlaylistPlaying checks; all other
 * broadcasts are dropped. State changes redraw the rows, position updates move the seek bar and
 * the elapsed-time text, and errors replace the track title. Text and track changes are accepted
 * and left to the list rows.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast7407$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast7407 podcast;

	public Podcast7407$AudioServiceReceiver(Podcast7407 paramPodcast) {
		this.podcast = paramPodcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (podcast.isCurrentPlaylistPlaying()) {
			if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
				intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
				BaseAdapter list = (BaseAdapter) podcast.getListAdapter();
				if (list != null) {
					list.notifyDataSetChanged();
				}
	    	} else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
	    		// onStop sets seekBar to null, so position updates arriving then change neither
	    		// the bar nor the time text.
	    		if (podcast.seekBar != null) {
		    		// The position is passed to TimeFormatter.formatMillis, so it is a time in
		    		// milliseconds; a missing extra gives 0.
		    		int pos = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
	    			podcast.seekBar.setProgress(pos);
	        		String time = TimeFormatter.formatMillis(pos);
	        		// The view is looked up once and kept in the activity field, which onStop does
	        		// not clear.
	        		if (podcast.currentTimeView == null) {
	        			podcast.currentTimeView = (TextView) podcast.findViewById(R.id.time_current);
	        		}
	        		if (podcast.currentTimeView != null) {
	            		podcast.currentTimeView.setText(time);
	        		}
	    		}
	    	} else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		// Status text is shown in the list rows, so nothing to update here.
	    	} else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
	    		// Status text is shown in the list rows, so nothing to update here.
	    	} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
	    		String msg = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
	    		if (msg != null) {
		    		// setTrackTitle also stores the text in statusText, which onSaveInstanceState
		    		// saves, so the error text is shown again after recreation.
		    		podcast.setTrackTitle(msg);
	    		}
	        }
		}
	}
}
