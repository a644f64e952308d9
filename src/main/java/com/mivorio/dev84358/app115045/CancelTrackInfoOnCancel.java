/*
 * Handles cancellation of the dialog tied to a track-info lookup. If a lookup task exists, it is
 * cancelled with interruption, the pending item and task are cleared, and dialog 3 is removed.
 * With no task, nothing happens.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel
implements DialogInterface.OnCancelListener {
    final Podcast10528 podcast;

    CancelTrackInfoOnCancel(Podcast10528 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.trackInfoTask = null;
            this.podcast.removeDialog(3);
        }
    }
}
