/*
 * On cancel, interrupts any running track info task, clears the pending item and the task, and
 * removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class MetadataCancelListener implements DialogInterface.OnCancelListener {
	final Podcast10526 podcast;

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			this.podcast.trackInfoItem = null;
			this.podcast.trackInfoTask = null;
			this.podcast.removeDialog(3);
		}
	}

	MetadataCancelListener(final Podcast10526 podcast) {
		this.podcast = podcast;
	}

}
