/*
 * Cancel handler that only clears the podcast's showingTrackInfo flag, leaving any lookup task and
 * dialog state as they are.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    final Podcast7411 podcast;

    LoadingCancelListener(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
