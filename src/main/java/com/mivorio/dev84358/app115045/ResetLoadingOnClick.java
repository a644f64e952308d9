/*
 * Any button click on the dialog clears showingTrackInfo, so the track-info dialog no longer
 * counts as showing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ResetLoadingOnClick
implements DialogInterface.OnClickListener {
    final Podcast10528 podcast;

    ResetLoadingOnClick(Podcast10528 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
