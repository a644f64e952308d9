/*
 * Removes dialog 3 and shows a long toast from the unable_to_get_track_info string; dialog 2 is
 * not opened here.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class ToastTrackInfoErrorRunnable2 implements Runnable {
	private final Podcast7405 podcast;

	ToastTrackInfoErrorRunnable2(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
