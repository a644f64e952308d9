/*
 * On dialog cancel, calls cancel(true) on the pending track-info task, clears the task and its
 * item, and removes dialog 3; with no task pending nothing happens.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

  final Podcast375 podcast;

  CancelTaskOnCancelListener( final Podcast375 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void onCancel( final DialogInterface dialog) {
    if (this.podcast.trackInfoTask != null) {
      this.podcast.trackInfoTask.cancel(true);
      this.podcast.trackInfoItem = null;
      this.podcast.trackInfoTask = null;
      this.podcast.removeDialog(3);
    }
    return;
  }
}
