/*
 * Runnable that applies blinkVisible to the current-time text and then inverts the flag, so
 * repeated runs make the text blink. Without the text view it does nothing and the flag is kept.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeBlinkRunnable3 implements Runnable {

  final Podcast375_Episode episode;

  EpisodeBlinkRunnable3( final Podcast375_Episode episode ) {
    super();
    this.episode = episode;
    return;
  }

  @Override
  public final void run() {
    // E.g. with blinkVisible true the text is shown and the flag becomes false; the next run hides
    // it and sets the flag true.
    boolean nextVisible = false;
    if (this.episode.currentTimeText != null) {
      if (this.episode.blinkVisible) {
        this.episode.currentTimeText.setVisibility(View.VISIBLE);
      }
      else {
        this.episode.currentTimeText.setVisibility(View.INVISIBLE);
      }
      if (!this.episode.blinkVisible) {
        nextVisible = true;
      }
      this.episode.blinkVisible = nextVisible;
    }
    return;
  }
}
