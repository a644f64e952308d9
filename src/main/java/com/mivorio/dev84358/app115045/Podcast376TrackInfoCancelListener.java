package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

/**
 * A back press or outside tap that cancels Podcast376's track info dialog clears showingTrackInfo.
 */
final class Podcast376TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast376 podcast;

	Podcast376TrackInfoCancelListener(Podcast376 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
