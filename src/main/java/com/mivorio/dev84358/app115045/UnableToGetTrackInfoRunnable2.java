/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info message;
 * unlike the other track info callbacks, it leaves trackInfoTask and trackInfoItem unchanged.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable2 implements Runnable {
    final Podcast7407 podcast;

    UnableToGetTrackInfoRunnable2(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
