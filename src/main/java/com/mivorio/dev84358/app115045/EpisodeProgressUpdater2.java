/*
 * Runnable that moves the episode's seek bar and time text to the player's position. It updates
 * them only while the player is playing or paused and holds this episode's playlist at
 * currentTrack. While playing it posts episode.progressRunnable again after 1000 ms; once the
 * player pauses or stops, the loop ends until it is posted again.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeProgressUpdater2 implements Runnable {

  final Podcast375_Episode episode;

  EpisodeProgressUpdater2( final Podcast375_Episode episode ) {
    super();
    this.episode = episode;
    return;
  }

  @Override
  public final void run() {
    boolean isCurrentTrack = true;
    if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))) {
      boolean isCurrentPlaylist;
      isCurrentPlaylist = this.episode.playlist == null?false:this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
      if ((!isCurrentPlaylist) || (this.episode.audioService.getTrackIndex() != this.episode.currentTrack)) {
        isCurrentTrack = false;
      }
      if (isCurrentTrack) {
        int position = this.episode.audioService.getPosition();
        // A zero or negative position shows as 0 and "0:00".
        if (position <= 0) {
          this.episode.seekBar.setProgress(0);
          this.episode.setCurrentTime("0:00");
        }
        else {
          this.episode.seekBar.setProgress(position);
          this.episode.setCurrentTime(TimeFormatter.formatMillis(position));
        }
      }
      // The repost depends only on isPlaying, so the loop continues while the player plays another
      // track and resumes updating once this track is current.
      if (this.episode.audioService.isPlaying()) {
        this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000L);
      }
    }
    return;
  }
}
