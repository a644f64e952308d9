/*
 * Removes dialog 3 and shows a long toast saying the track info could not be read. The track-info
 * fields, task and pending item are left unchanged.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable
implements Runnable {
    final Podcast10528 podcast;

    UnableToGetTrackInfoRunnable(Podcast10528 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
