/*
 * Runnable that refreshes the status indicator and menu of the receiver's Podcast375_Episode. A
 * bound player that is playing or paused decides the status as PLAYING or PAUSED. With no player,
 * or one that is neither, the status comes from the audio cache for the current URI, and is not
 * shown at all if no cache is bound.
 */
package com.mivorio.dev84358.app115045;

final class AudioCacheStateUpdater implements Runnable {

  final Podcast375_Episode$AudioCacheServiceReceiver receiver;

  AudioCacheStateUpdater( final Podcast375_Episode$AudioCacheServiceReceiver receiver ) {
    super();
    this.receiver = receiver;
    return;
  }

  @Override
  public final void run() {
    if (this.receiver.episode.audioService == null) {
      if (this.receiver.episode.audioCache != null) {
        Podcast375_Episode.showStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
      }
    }
    else if (this.receiver.episode.audioService.isPlaying()) {
      Podcast375_Episode.showStatus(this.receiver.episode, CacheStatus.PLAYING);
    }
    else if (this.receiver.episode.audioService.isPaused()) {
      Podcast375_Episode.showStatus(this.receiver.episode, CacheStatus.PAUSED);
    }
    else {
      if (this.receiver.episode.audioCache != null) {
        Podcast375_Episode.showStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
      }
    }
    // Menu items are refreshed on every run, including runs where no status was shown.
    this.receiver.episode.updateMenuItems();
    return;
  }
}
