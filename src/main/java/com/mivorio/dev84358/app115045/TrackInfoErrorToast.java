/*
 * Runnable for a failed track-info lookup. It removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string, leaving the task and item references as they are.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

    final Podcast7411 podcast;

    TrackInfoErrorToast(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Track information could not be loaded
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
