package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * Any button on Podcast376's track info dialog clears showingTrackInfo, the same as cancelling.
 */
final class Podcast376TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast376 podcast;

	Podcast376TrackInfoOkListener(Podcast376 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.podcast.showingTrackInfo = false;
	}
}
