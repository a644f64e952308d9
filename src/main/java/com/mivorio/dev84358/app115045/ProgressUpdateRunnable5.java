/*
 * Periodic updater for the podcast screen's seek bar: it writes the player's position to the bar
 * and time text, and reposts refreshRunnable every 1000 ms while playing. With no player or no
 * seek bar it does nothing and stops the loop.
 */
package com.mivorio.dev84358.app115045;

final class ProgressUpdateRunnable5 implements Runnable {
    final Podcast7406 podcast;

    ProgressUpdateRunnable5(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {

                int currentTime = this.podcast.audioService.getPosition();
                // A position of -1 is passed to the bar as is, while the text is fixed at 0:00.
                if (currentTime != -1) {

                    this.podcast.seekBar.setProgress(currentTime);
                    this.podcast.setCurrentTimeText(TimeFormatter.formatMillis(currentTime));

                } else {
                    this.podcast.seekBar.setProgress(currentTime);
                    this.podcast.setCurrentTimeText("0:00");
                }

                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.refreshRunnable, (long) 1000);
                }
            } else {
                // Without a seek bar nothing is reposted.
            }
        }
    }
}
