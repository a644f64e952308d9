/*
 * Handles cancellation of the track-info dialog when a lookup is running: it cancels the task,
 * interrupting it, clears the pending item and task, and removes dialog 3. With no task running it
 * does nothing.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTrackInfoCancelListener
implements DialogInterface.OnCancelListener {
    CancelTrackInfoCancelListener(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (container.trackInfoTask != null) {
            container.trackInfoTask.cancel(true);
            container.trackInfoItem = null;
            container.trackInfoTask = null;
            container.removeDialog(3);
        }
    }

    final Podcast7408 container;
}
