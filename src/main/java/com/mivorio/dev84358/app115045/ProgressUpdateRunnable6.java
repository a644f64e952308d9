/*
 * Runs as a self-rescheduling loop over container.audioService and container.seekBar. It does
 * nothing when either is null, and the loop stops at the first run that finds playback not
 * playing.
 */
package com.mivorio.dev84358.app115045;

/**
 * Refreshes the seek bar and time text from the service position, and posts updateRunnable again
 * after 1000 ms while playing.
 */
final class ProgressUpdateRunnable6
implements Runnable {
    ProgressUpdateRunnable6(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    public final void run() {
        if (container.audioService != null) {
            if (container.seekBar != null) {
                final int progress = container.audioService.getPosition();

                // -1 from getPosition means no position, so the text shows "0:00" instead of a
                // formatted time.
                if (progress != -1) {
                    container.seekBar.setProgress(progress);
                    container.setCurrentTimeText(TimeFormatter.formatMillis(progress));
                } else {
                    container.seekBar.setProgress(progress);
                    container.setCurrentTimeText("0:00");
                }

                if (container.audioService.isPlaying()) {
                    container.seekBar.postDelayed(container.updateRunnable, 1000L);
                }
            }
        }
    }

    final Podcast7408 container;
}
