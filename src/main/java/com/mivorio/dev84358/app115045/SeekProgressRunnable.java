/*
 * Copies the audio service's position into the podcast screen's seek bar and time label. The
 * runnable reposts delayedRunnable one second later for as long as the service is playing. With no
 * service, nothing is updated and nothing is reposted.
 */
package com.mivorio.dev84358.app115045;

final class SeekProgressRunnable
implements Runnable {
    final Podcast375 podcast;

    SeekProgressRunnable(Podcast375 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.progressSeekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    this.podcast.progressSeekBar.setProgress(position);
                    this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.progressSeekBar.setProgress(position);
                    this.podcast.setCurrentTimeText("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.progressSeekBar.postDelayed(this.podcast.delayedRunnable, 1000L);
                }
            } else {
                // With no seek bar nothing is reposted.
            }
        }
    }
}
