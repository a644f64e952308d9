package com.mivorio.dev84358.app115045;

import android.widget.Toast;

/**
 * A simple Toast task for stream errors.
 */
final class Podcast380UnableInfoToastTask implements Runnable {

	/** Parent Activity. */
	final Podcast380 podcast;

	Podcast380UnableInfoToastTask(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	/**
	 * Removes the waiting dialog and reports the failure with a long toast, without opening the
	 * info dialog.
	 */
	@Override
	public final void run() {

		// remove the waiting dialog...
		podcast.removeDialog(3);

		// no need for a dialog...
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
