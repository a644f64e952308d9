/*
 * Runnable that copies the player's position into Podcast376's seek bar and time text, then posts
 * updateRunnable again after 1000 ms while the player is playing. It needs both the service and
 * the seek bar; otherwise it does nothing and is not reposted.
 */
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
    if (this.podcast.service != null) {
      if (this.podcast.seekBar != null) {
        int position = this.podcast.service.getPosition();
        // A position of -1 shows "0:00" instead of a formatted time.
        if (position == -1) {
          this.podcast.seekBar.setProgress(position);
          this.podcast.setCurrentTime("0:00");
        }
        else {
          this.podcast.seekBar.setProgress(position);
          this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
        }
        if (this.podcast.service.isPlaying()) {
          this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
        }
      }
    }
    return;
  }
}
