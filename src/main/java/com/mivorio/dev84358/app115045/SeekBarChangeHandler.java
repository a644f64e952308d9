package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

/**
 * A drag of Podcast376_Episode's seek bar by the user: the player seeks when it holds this episode,
 * and the time shown and the position saved in the cache follow in every case.
 */
final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

  final Podcast376_Episode episode;

  SeekBarChangeHandler(Podcast376_Episode episode) {
    this.episode = episode;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // setProgress calls made in code arrive with fromUser false and are ignored.
    AudioService service = this.episode.audioService;
    if (!fromUser || (service == null)) {
      return;
    }
    if ((this.episode.playlist != null) && this.episode.playlist.isSameSource(service.getPlaylist())
        && (service.getTrackIndex() == this.episode.trackIndex)) {
      service.seekTo(progress);
    }
    this.episode.setTimeCurrent(TimeFormatter.formatMillis(progress));
    if (this.episode.cacheService != null) {
      this.episode.cacheService.setProgress(this.episode.getCurrentUrl(), progress);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }
}
