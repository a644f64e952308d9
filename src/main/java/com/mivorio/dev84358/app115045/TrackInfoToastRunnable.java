/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable; it creates a Toast, so
 * it has to run on the UI thread.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
	final Podcast10526 podcast;
	
	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	TrackInfoToastRunnable(final Podcast10526 podcast) {
		this.podcast = podcast;
	}
	
}
