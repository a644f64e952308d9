/*
 * Handles a click on the track-info dialog's button by clearing showingTrackInfo; the button id is
 * ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class ResetClickListener implements DialogInterface.OnClickListener {
    final Podcast7406 podcast;

    ResetClickListener(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        this.podcast.showingTrackInfo = false;
    }
}
