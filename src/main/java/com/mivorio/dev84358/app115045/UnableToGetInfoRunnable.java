/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message
 * on the podcast screen.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
	final Podcast7404 podcast;

	UnableToGetInfoRunnable(Podcast7404 podcast7404) {
		podcast = podcast7404;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
