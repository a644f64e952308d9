/*
 * When the attached dialog is cancelled, interrupts the pending trackInfoTask, clears the task and
 * its item, and removes dialog 3. With no task set, cancelling does nothing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

class DialogTaskCancelListener implements android.content.DialogInterface.OnCancelListener {
	final Podcast723 podcast;
	DialogTaskCancelListener(Podcast723 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;
			
			podcast.removeDialog(3);
		}
		
	}
	
}
