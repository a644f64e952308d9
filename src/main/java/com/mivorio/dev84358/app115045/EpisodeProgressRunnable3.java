/*
 * Periodic updater for the episode's seek bar and time text. It acts only with a seek bar and a
 * player that is playing or paused, and it writes the position only when the player holds this
 * screen's playlist at the same track index. While the player plays it reposts positionUpdater on
 * the seek bar every 1000 ms, so updates stop once playback is paused or stopped.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressRunnable3 implements Runnable {
    final Podcast7406_Episode episode;

    EpisodeProgressRunnable3(Podcast7406_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        boolean matching = false;
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean atPosition;
            if (this.episode.playlist != null) {
                atPosition = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
            } else {
                atPosition = false;
            }
            if (atPosition && this.episode.audioService.getTrackIndex() == this.episode.currentTrackIndex) {
                matching = true;
            }
            int position;
            if (matching) {
                position = this.episode.audioService.getPosition();
                // A zero or negative position resets the bar to 0 and the text to 0:00; a position
                // of 65000 is set on the bar and passed to the formatter as milliseconds.
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // The repost happens while playing even when the track does not match, so the loop
            // keeps running for another track.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000);
            }
        }
    }
}
