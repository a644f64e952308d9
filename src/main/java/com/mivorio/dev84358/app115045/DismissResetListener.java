/*
 * When the track-info dialog is cancelled, clears showingTrackInfo so the screen no longer treats
 * it as showing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DismissResetListener implements DialogInterface.OnCancelListener {
    final Podcast7406 podcast;

    DismissResetListener(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
