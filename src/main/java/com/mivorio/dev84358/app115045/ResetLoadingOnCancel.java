/*
 * A dialog cancel clears showingTrackInfo, so the track-info dialog no longer counts as showing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ResetLoadingOnCancel
implements DialogInterface.OnCancelListener {
    final Podcast10528 podcast;

    ResetLoadingOnCancel(Podcast10528 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
