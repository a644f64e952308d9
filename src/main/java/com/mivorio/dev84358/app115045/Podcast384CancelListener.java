package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

// Marks the track info dialog as no longer shown when it is cancelled
final class Podcast384CancelListener implements DialogInterface.OnCancelListener {
	final Podcast384 podcast;
	
	Podcast384CancelListener(final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Cancel and OK both clear this flag, so either way the dialog counts as closed.
		podcast.showingTrackInfo = false;
	}
}
