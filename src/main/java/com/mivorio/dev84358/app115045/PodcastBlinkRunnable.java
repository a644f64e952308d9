/*
 * Runnable that shows or hides Podcast376's current-time view from unusedFlag and then inverts the
 * flag, so repeated runs blink it. Without the view nothing changes.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PodcastBlinkRunnable implements Runnable {

  final Podcast376 podcast;

  PodcastBlinkRunnable( final Podcast376 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void run() {
    // E.g. with unusedFlag false the view is hidden and the flag set true; the next run shows it
    // again.
    boolean nextVisible = false;
    if (this.podcast.currentTimeView != null) {
      if (this.podcast.unusedFlag) {
        this.podcast.currentTimeView.setVisibility(View.VISIBLE);
      }
      else {
        this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
      }
      if (!this.podcast.unusedFlag) {
        nextVisible = true;
      }
      this.podcast.unusedFlag = nextVisible;
    }
    return;
  }
}
