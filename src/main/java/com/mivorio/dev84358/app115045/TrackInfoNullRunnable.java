package com.mivorio.dev84358.app115045;

import android.widget.Toast;

/**
 * Closes Podcast376's "getting track info" dialog and says, in a long toast, that the track info
 * could not be fetched.
 */
final class TrackInfoNullRunnable implements Runnable {
	final Podcast376 podcast;

	TrackInfoNullRunnable(Podcast376 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
