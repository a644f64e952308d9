package com.mivorio.dev84358.app115045;

import android.widget.TextView;

/**
 * Podcast377's progress ticker: shows the player's position on the seek bar and in time_current,
 * and runs again a second later while the player plays.
 */
final class RefreshRunnable implements Runnable {
    final Podcast377 podcast;

    RefreshRunnable(Podcast377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null && this.podcast.seekBar != null) {
            int position = this.podcast.audioService.getPosition();
            this.podcast.seekBar.setProgress(position);
            if (this.podcast.currentTimeView == null) {
                this.podcast.currentTimeView = (TextView) this.podcast.findViewById(R.id.time_current);
            }
            if (this.podcast.currentTimeView != null) {
                this.podcast.currentTimeView.setText(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
            }
            if (this.podcast.audioService.isPlaying()) {
                this.podcast.seekBar.postDelayed(this.podcast.refreshRunnable, 1000L);
            }
        }
    }
}
