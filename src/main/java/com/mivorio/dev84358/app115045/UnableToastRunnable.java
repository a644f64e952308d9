/*
 * Closes dialog 3 and shows a long toast from the unable_to_get_track_info string. Unlike the
 * error path, no info dialog follows.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {
    final Podcast379 podcast;

    UnableToastRunnable(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(
                podcast,
                R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
