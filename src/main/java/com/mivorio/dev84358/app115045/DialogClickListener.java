/*
 * Any button press on the dialog it is set on clears showingTrackInfo, whichever button was
 * pressed, since which is ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
	final Podcast10526 podcast;
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.podcast.showingTrackInfo = false;		
	}
	
	DialogClickListener(final Podcast10526 podcast) {
		this.podcast = podcast;
	}

}
