/*
 * Runnable that keeps an episode's seek bar and time text in step with the audio service. While
 * the service plays, it reposts episode.progressUpdater on the seek bar every 1000 ms. When the
 * service is paused it updates once and the chain stops.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressUpdater5 implements Runnable {

    final Podcast7411_Episode episode;

    EpisodeProgressUpdater5(Podcast7411_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
                // Only the position of this episode's own track is shown. Another playlist source
                // or index leaves the bar untouched but still reschedules while playing.
                boolean showCurrentTrack = episode.playlist != null
                        && episode.playlist.isSameSource(episode.audioService.getPlaylist())
                        && episode.audioService.getTrackIndex() == episode.currentTrack;
                if (showCurrentTrack) {
                    int currentTime = episode.audioService.getPosition();
                    // A zero or negative position, for example -1, is shown as progress 0 and the
                    // text 0:00.
                    if (currentTime > 0) {
                        episode.seekBar.setProgress(currentTime);
                        episode.setCurrentTime(TimeFormatter.formatMillis(currentTime));
                    } else {
                        currentTime = 0;
                        episode.seekBar.setProgress(currentTime);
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
