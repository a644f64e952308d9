/*
 * Cancel listener that stops a running track info lookup, forgets its task and item, and removes
 * dialog 3.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements android.content.DialogInterface.OnCancelListener {
    final Podcast7407 podcast;

    CancelTaskOnCancelListener2(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
		// When no lookup is pending, nothing happens, so a repeated cancel has no effect.
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
        }
    }
}
