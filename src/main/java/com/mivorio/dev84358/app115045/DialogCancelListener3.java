/*
 * Clears the list screen's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

class DialogCancelListener3 implements android.content.DialogInterface.OnCancelListener {
	final Podcast723 podcast;
	DialogCancelListener3(Podcast723 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
	
	
}
