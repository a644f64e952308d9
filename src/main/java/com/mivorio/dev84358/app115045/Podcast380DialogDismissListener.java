/*
 * Handles a click on a dialog button by clearing the screen's track-info showing flag. The button
 * pressed, given by which, is not checked.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * A dialog dismiss listener...
 */
final class Podcast380DialogDismissListener implements DialogInterface.OnClickListener {

	final Podcast380 podcast;

	Podcast380DialogDismissListener(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {

		podcast.showingTrackInfo = false;
	}
}
