/*
 * When a dialog is cancelled, clears the screen's track-info showing flag, so the track info
 * dialog is no longer treated as open.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * A cancel listener...
 */
final class Podcast380CancelListener implements DialogInterface.OnCancelListener {

	final Podcast380 podcast;

	Podcast380CancelListener(final Podcast380 podcast) {

		this.podcast = podcast;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {

		podcast.showingTrackInfo = false;
	}
}
