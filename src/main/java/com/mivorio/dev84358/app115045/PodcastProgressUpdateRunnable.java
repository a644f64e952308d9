package com.mivorio.dev84358.app115045;

final class PodcastProgressUpdateRunnable implements Runnable {

  final Podcast376 podcast;

  PodcastProgressUpdateRunnable( final Podcast376 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  @Override
  public final void run() {
    // Skipped entirely while no player is bound.
    if (this.podcast.audioService != null) {
      if (this.podcast.progressBar != null) {
        int position = this.podcast.audioService.getPosition();
        if (position == -1) {
          this.podcast.progressBar.setProgress(position);
          Podcast376.setCurrentTime(this.podcast, "0:00");
        }
        else {
          this.podcast.progressBar.setProgress(position);
          Podcast376.setCurrentTime(this.podcast, Podcast376.formatTime(position));
        }
        // Reposts once per 1000 ms while playing; a pause or stop ends the loop until the runnable
        // is posted again.
        if (this.podcast.audioService.isPlaying()) {
          this.podcast.progressBar.postDelayed(this.podcast.progressUpdater, 1000L);
        }
      }
      else {
        Podcast376.getDebugFlag();
      }
    }
    return;
  }
}
