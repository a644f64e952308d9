/*
 * Polls the playback service for the position about once per second while it plays, and shows that
 * position on the seek bar and as formatted time.
 */
package com.mivorio.dev84358.app115045;

/**
 * Updates the seek bar and time from the service; with no seek bar it does nothing.
 */
final class PlaylistProgressRunnable implements Runnable {
    final Podcast379 podcast;

    PlaylistProgressRunnable(Podcast379 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the time text shows 0:00
                // instead of a formatted value.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText(Podcast379.formatTime(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }
                if (podcast.audioService.isPlaying()) {
                    // Because it reschedules only while playing, a pause or stop ends the loop
                    // until seekUpdater is posted again.
                    podcast.seekBar.postDelayed(podcast.seekUpdater, 1000L);
                }
            }
        }
    }
}
