/*
 * Failure path of the track-info lookup: it removes the progress dialog (id 3) and shows a long
 * toast; the track-info fields are left unchanged.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
    final Podcast7406 podcast;

    UnableToGetInfoRunnable2(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
