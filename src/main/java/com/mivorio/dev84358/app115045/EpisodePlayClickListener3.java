/*
 * Click listener that starts playback on its Podcast375_Episode in the episode's current playMode,
 * then logs a "Play" analytics event; the clicked view is ignored.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayClickListener3 implements View.OnClickListener {

  final Podcast375_Episode episode;

  EpisodePlayClickListener3( final Podcast375_Episode episode ) {
    super();
    this.episode = episode;
    return;
  }

  @Override
  public final void onClick( final View view) {
    Podcast375_Episode.startPlayback(this.episode, this.episode.playMode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast375");
    return;
  }
}
