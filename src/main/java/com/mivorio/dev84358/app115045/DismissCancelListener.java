/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Podcast379 podcast;

    DismissCancelListener(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
