/*
 * Dialog button listener that clears Podcast7407.showingTrackInfo whichever button was pressed, as
 * the cancel listener does on cancel.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ResetFlagOnClickListener2 implements android.content.DialogInterface.OnClickListener {
    final Podcast7407 podcast;

    ResetFlagOnClickListener2(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
