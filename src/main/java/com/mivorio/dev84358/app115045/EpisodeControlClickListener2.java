/*
 * Click listener whose every click calls pausePlayback on its Podcast375_Episode; the clicked view
 * is ignored.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeControlClickListener2 implements View.OnClickListener {

  final Podcast375_Episode episode;

  EpisodeControlClickListener2( final Podcast375_Episode episode ) {
    super();
    this.episode = episode;
    return;
  }

  @Override
  public final void onClick( final View view) {
    this.episode.pausePlayback();
    return;
  }
}
