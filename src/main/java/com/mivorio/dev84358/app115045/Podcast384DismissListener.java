/*
 * When the dialog is cancelled, stops any pending track info load.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

// Cancels the load task
final class Podcast384DismissListener implements DialogInterface.OnCancelListener {
	final Podcast384 podcast;
	
	Podcast384DismissListener(final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // With no task, nothing is cleared and dialog 3 stays. Otherwise the task is interrupted,
        // its item dropped and dialog 3 removed.
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
        	podcast.trackInfoItem = null;
        	podcast.trackInfoTask = null;
            podcast.removeDialog(3);
        }
    }
}
