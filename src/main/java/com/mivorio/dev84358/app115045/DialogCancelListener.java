/*
 * When the dialog it is attached to is cancelled, clears the podcast screen's showingTrackInfo
 * flag, the same way the click listener does.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Podcast10526 podcast;
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;		
	}
	
	DialogCancelListener(final Podcast10526 podcast) {
		this.podcast = podcast;
	}
	
}
