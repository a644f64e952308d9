/*
 * Clears showingTrackInfo on a click of any dialog button, whichever one, just as the cancel
 * listener does.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements DialogInterface.OnClickListener {
	private final Podcast7405 podcast;

	ClearFlagOnClickListener(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
