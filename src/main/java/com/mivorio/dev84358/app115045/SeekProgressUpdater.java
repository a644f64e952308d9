/*
 * Runnable that mirrors the audio service's position on the podcast seek bar and time text. It
 * reposts podcast.deferredRunnable every 1000 ms while the service plays.
 */
package com.mivorio.dev84358.app115045;

final class SeekProgressUpdater implements Runnable {
    final Podcast7411 podcast;

    SeekProgressUpdater(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int currentTime = podcast.audioService.getPosition();
                // Only -1 gives the text 0:00; any other value, including 0, is formatted by
                // TimeFormatter.
                if (currentTime != -1) {
                    podcast.seekBar.setProgress(currentTime);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(currentTime));
                } else {
                    podcast.seekBar.setProgress(currentTime);
                    podcast.setCurrentTimeText("0:00");
                }
                
                // When the service is paused or stopped, the chain ends after this update.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.deferredRunnable, 1000L);
                }
            } else {
                // No seek bar to show progress: nothing is scheduled
            }
        }
    }
}
