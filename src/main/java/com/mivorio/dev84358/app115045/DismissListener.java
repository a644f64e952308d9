/*
 * Cancel listener that only clears the podcast screen's showingTrackInfo flag when the dialog is
 * cancelled.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnCancelListener {
    final Podcast7404 podcast;

    DismissListener(Podcast7404 podcast7404) {
        podcast = podcast7404;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
