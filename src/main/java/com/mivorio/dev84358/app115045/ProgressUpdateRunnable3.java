/*
 * Keeps the episode seek bar and time label in step with the service's position while it plays
 * this screen's track. The runnable reposts itself every second through progressUpdater only while
 * the service is playing. After a pause, one last update runs and the loop ends.
 */
package com.mivorio.dev84358.app115045;

final class ProgressUpdateRunnable3
implements Runnable {
    final Podcast10528_Episode episode;

    ProgressUpdateRunnable3(Podcast10528_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            // The track must come from the same playlist source with the same track index.
            // Otherwise the bar is left as it is.
            boolean isCurrentTrack = (this.episode.playlist == null || !this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist())) ? false : this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
            if (isCurrentTrack) {
                int position = this.episode.audioService.getPosition();
                // Zero or negative positions show as 0 on the bar and "0:00" on the label.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTimeText("0:00");
                }
            }
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
            }
        }
    }
}
