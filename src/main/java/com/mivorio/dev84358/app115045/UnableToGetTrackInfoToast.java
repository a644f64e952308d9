/*
 * Runnable that removes Podcast375's dialog 3 and shows unable_to_get_track_info as a long toast;
 * the track-info task and item fields are left unchanged.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class UnableToGetTrackInfoToast implements Runnable {

  final Podcast375 podcast;

  UnableToGetTrackInfoToast( final Podcast375 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void run() {
    this.podcast.removeDialog(3);
    Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    return;
  }
}
