package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * A dialog cancel listener...
 */
final class Podcast380DialogCancelListener implements DialogInterface.OnCancelListener {

	final Podcast380 podcast;

	Podcast380DialogCancelListener(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {

		// Cancelling does nothing without a track info task; otherwise the task is cancelled, the
		// info reset and the waiting dialog removed.
		if(podcast.trackInfoTask != null) {

			// cancel the track info task...
			podcast.trackInfoTask.cancel(true);

			// reset the dialog and the track info...
			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;

			// hide the dialog...
			podcast.removeDialog(3);
		}
	}
}
