/*
 * Cancel handler: if a track-info lookup task is pending, it cancels it with interruption, drops
 * the task and item references and removes dialog 3. With no pending task it does nothing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTrackInfoListener implements DialogInterface.OnCancelListener {

    final Podcast7411 podcast;

    CancelTrackInfoListener(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoItem = null;
            podcast.trackInfoTask = null;
            podcast.removeDialog(3);
        }
    }
}
