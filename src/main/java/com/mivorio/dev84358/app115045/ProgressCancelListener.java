/*
 * Cancelling Podcast377's track-info progress dialog stops any pending lookup task and clears its
 * state.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast377 podcast;

	ProgressCancelListener(Podcast377 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		// Only act if a track info task is running
		if(this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			// Nulling the item and task makes a repeated cancel a no-op. Dialog 3 is then removed.
			this.podcast.trackInfoItem = null;
			this.podcast.trackInfoTask = null;
			this.podcast.removeDialog(3);
		}
	}
}
