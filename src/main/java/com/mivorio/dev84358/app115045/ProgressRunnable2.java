/*
 * Refreshes the episode's seek bar and time text from the playback service. It then posts
 * progressUpdater again one second later while the service is playing. Nothing happens unless the
 * service is playing or paused.
 */
package com.mivorio.dev84358.app115045;

final class ProgressRunnable2 implements Runnable {
    final Podcast378_Episode episode;

    ProgressRunnable2(Podcast378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                boolean isServiceTrack = false;
                if (episode.playlist != null) {
                    boolean isServicePlaylist = episode.playlist.isSameSource(episode.audioService.getPlaylist());
                    if (isServicePlaylist && episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                        isServiceTrack = true;
                    }
                }
                // The bar and time move only when the service's playlist and track index match
                // this screen's track, so another episode's progress is never shown here. A zero
                // or negative position shows 0:00.
                if (isServiceTrack) {
                    int position = episode.audioService.getPosition();
                    if (position > 0) {
                        episode.seekBar.setProgress(position);
                        episode.setCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                    }
                }
                if (episode.audioService.isPlaying()) {
                    episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
                }
            }
        }
    }
}
