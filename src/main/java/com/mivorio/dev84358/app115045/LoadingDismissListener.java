/*
 * Dialog button handler that clears showingTrackInfo for whichever button was pressed, since the
 * which argument is ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class LoadingDismissListener implements DialogInterface.OnClickListener {

    final Podcast7411 podcast;

    LoadingDismissListener(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
