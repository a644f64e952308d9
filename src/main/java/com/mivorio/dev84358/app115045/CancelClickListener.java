/*
 * Dialog button listener that only clears the podcast screen's showingTrackInfo flag, whichever
 * button is clicked.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final Podcast7404 podcast;

	CancelClickListener(Podcast7404 podcast7404) {
		podcast = podcast7404;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		podcast.showingTrackInfo = false;
	}
}
