/*
 * Clears the activity's showingTrackInfo flag whenever the dialog is cancelled, so the info is no
 * longer marked as shown.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements DialogInterface.OnCancelListener {
	private final Podcast7405 podcast;

	ClearFlagOnCancelListener(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
