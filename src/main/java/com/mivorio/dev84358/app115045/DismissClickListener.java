/*
 * Clears the screen's showingTrackInfo flag when any button of its dialog is clicked, whatever the
 * which value.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Podcast379 podcast;

    DismissClickListener(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
