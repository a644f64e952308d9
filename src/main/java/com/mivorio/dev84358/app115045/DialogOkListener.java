/*
 * Clears the list screen's showingTrackInfo flag when any button of the attached dialog is
 * clicked; which is ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

class DialogOkListener implements android.content.DialogInterface.OnClickListener {
	final Podcast723 podcast;
	DialogOkListener(Podcast723 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
	
	
}
