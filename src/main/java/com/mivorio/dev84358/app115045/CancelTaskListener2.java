/*
 * On dialog cancel, if a track info loader is running, it cancels that loader, forgets the loader
 * and its item, and removes dialog 3.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	final Podcast7404 podcast;

	CancelTaskListener2(Podcast7404 podcast7404) {
		podcast = podcast7404;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(podcast.trackInfoLoader != null) {
			podcast.trackInfoLoader.cancel(true);
			podcast.trackInfoItem = null;
			podcast.trackInfoLoader = null;
			podcast.removeDialog(3);
		}
	}
}
