package com.mivorio.dev84358.app115045;

/**
 * Moves Podcast376_Episode's seek bar and current time with the player, once a second while it
 * plays.
 */
final class ProgressRunnable implements Runnable {

  final Podcast376_Episode episode;

  ProgressRunnable(Podcast376_Episode episode) {
    this.episode = episode;
  }

  @Override
  public final void run() {
    AudioService service = this.episode.audioService;
    // Does nothing unless the bar exists and the player is playing or paused.
    if ((this.episode.seekBar == null) || (service == null) || !(service.isPlaying() || service.isPaused())) {
      return;
    }
    boolean isCurrentTrack = (this.episode.playlist != null) && this.episode.playlist.isSameSource(service.getPlaylist())
        && (service.getTrackIndex() == this.episode.trackIndex);
    if (isCurrentTrack) {
      int position = service.getPosition();
      this.episode.seekBar.setProgress(Math.max(position, 0));
      this.episode.setTimeCurrent(position > 0 ? TimeFormatter.formatMillis(position) : "0:00");
    }
    // Reposts every 1000 ms only while playing; a paused player gets one update.
    if (service.isPlaying()) {
      this.episode.seekBar.postDelayed(this.episode.progressUpdater, 1000L);
    }
  }
}
