/*
 * Dialog cancel listener that clears Podcast7407.showingTrackInfo, the flag the track info
 * callbacks set just before showDialog(2).
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener2 implements android.content.DialogInterface.OnCancelListener {
    final Podcast7407 podcast;

    ResetFlagOnCancelListener2(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
