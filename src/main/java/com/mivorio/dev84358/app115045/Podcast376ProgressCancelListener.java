package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * Cancelling Podcast376's "getting track info" dialog interrupts the track info task, forgets the
 * item and removes the dialog. It does nothing when no task exists.
 */
final class Podcast376ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast376 podcast;

	Podcast376ProgressCancelListener(Podcast376 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			this.podcast.trackInfoItem = null;
			this.podcast.trackInfoTask = null;
			this.podcast.removeDialog(3);
		}
	}
}
