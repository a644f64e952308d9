/*
 * Seek bar listener for the episode screen that acts only on user changes while a player is bound.
 * Each change updates the time text and stores the position in the audio cache under the current
 * URI. The player itself seeks only when it holds this episode's playlist at currentTrack.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class EpisodeSeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

  final Podcast375_Episode episode;

  EpisodeSeekBarListener4( final Podcast375_Episode episode ) {
    super();
    this.episode = episode;
    return;
  }

  @Override
  public final void onProgressChanged( final SeekBar seekBar, final int progress , final boolean fromUser) {
    if ((fromUser) && (this.episode.audioService != null)) {
      // Both must hold: the same playlist source first, then the same track index.
      boolean isCurrentTrack;
      if (this.episode.playlist == null) {
        isCurrentTrack = false;
      }
      else if (!this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist())) {
        isCurrentTrack = false;
      }
      else {
        isCurrentTrack = true;
      }
      if ((isCurrentTrack) && (this.episode.audioService.getTrackIndex() == this.episode.currentTrack)) {
        isCurrentTrack = true;
      }
      else {
        isCurrentTrack = false;
      }
      if (isCurrentTrack) {
        this.episode.audioService.seekTo(progress);
      }
      this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));
      if (this.episode.audioCache != null) {
        AudioCacheService cacheService = this.episode.audioCache;
        String url = this.episode.getCurrentUri();
        // The position is stored even for a track the player does not hold, so the chosen point is
        // kept for that track.
        cacheService.setProgress(url, progress);
      }
    }
    return;
  }

  @Override
  public final void onStartTrackingTouch( final SeekBar seekBar) {
    return;
  }

  @Override
  public final void onStopTrackingTouch( final SeekBar seekBar) {
    return;
  }
}
