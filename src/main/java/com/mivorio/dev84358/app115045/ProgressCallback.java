package com.mivorio.dev84358.app115045;

/**
 * Run by Podcast376_Episode's progress timer while the player is paused: shows or hides the
 * current time according to blinkVisible, then inverts the flag, so the time blinks.
 */
final class ProgressCallback implements Runnable {

  final Podcast376_Episode episode;

  ProgressCallback(Podcast376_Episode episode) {
    this.episode = episode;
  }

  @Override
  public final void run() {
    if (this.episode.timeCurrent != null) {
      this.episode.timeCurrent.setVisibility(this.episode.blinkVisible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
      this.episode.blinkVisible = !this.episode.blinkVisible;
    }
  }
}
