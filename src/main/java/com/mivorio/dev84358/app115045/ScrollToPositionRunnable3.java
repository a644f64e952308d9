package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

/**
 * Applies podcast.trackInfoScrollY as the vertical offset; the horizontal offset is always 0.
 */
final class ScrollToPositionRunnable3 implements Runnable {

  final Podcast375 podcast;

  final ScrollView scrollView;

  ScrollToPositionRunnable3( final Podcast375 podcast , final ScrollView scrollView) {
    super();
    this.podcast = podcast;
    this.scrollView = scrollView;
    return;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    return;
  }
}
