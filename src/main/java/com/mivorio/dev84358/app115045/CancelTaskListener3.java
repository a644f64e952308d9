/*
 * Handles cancel of the track-info progress dialog (id 3): when a lookup task is running it is
 * cancelled with interruption, its item and task references are cleared and the dialog is removed;
 * with no task nothing happens.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Podcast7406 podcast;

    CancelTaskListener3(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.trackInfoTask = null;
            this.podcast.removeDialog(3);
        }
    }
}
