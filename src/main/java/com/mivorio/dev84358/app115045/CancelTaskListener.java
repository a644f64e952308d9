/*
 * When its dialog is cancelled, it stops any running track-info task with interruption, forgets
 * the pending item and the task, and removes dialog 3.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast379 podcast;

    CancelTaskListener(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.infoTask != null) {
            podcast.infoTask.cancel(true);
            podcast.trackInfoItem = null;
            podcast.infoTask = null;
            podcast.removeDialog(3);
        }
    }
}
