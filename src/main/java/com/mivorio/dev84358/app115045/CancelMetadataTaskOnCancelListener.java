/*
 * When the dialog is cancelled, this stops the running info task with interruption allowed, clears
 * the pending item and removes dialog 3. Nothing happens if no task is running.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelMetadataTaskOnCancelListener implements DialogInterface.OnCancelListener {
	private final Podcast7405 podcast;

	CancelMetadataTaskOnCancelListener(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.infoLoadingTask != null) {
			podcast.infoLoadingTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.infoLoadingTask = null;
			podcast.removeDialog(3);
		}
	}
}
