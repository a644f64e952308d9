package com.mivorio.dev84358.app115045;

/**
 * Posted 4.5 s after Podcast376_Episode showed "deleted": puts the episode's real status back. A
 * playing or paused player wins over the cache's status; with neither service bound the status is
 * left as it is. The menu items follow in every case.
 */
final class StatusResetRunnable implements Runnable {

  final Podcast376_Episode$AudioCacheServiceReceiver receiver;

  StatusResetRunnable(Podcast376_Episode$AudioCacheServiceReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public final void run() {
    Podcast376_Episode episode = this.receiver.episode;
    if ((episode.audioService != null) && episode.audioService.isPlaying()) {
      episode.setStatus(CacheStatus.PLAYING);
    } else if ((episode.audioService != null) && episode.audioService.isPaused()) {
      episode.setStatus(CacheStatus.PAUSED);
    } else if (episode.cacheService != null) {
      episode.setStatus(episode.cacheService.getStatus(episode.getCurrentUrl()));
    }
    episode.updateMenuItems();
  }
}
