/*
 * Refreshes an episode's status display after a cache broadcast. A bound audio service takes
 * priority: PLAYING if it plays, PAUSED if paused, and otherwise the cache's status for the
 * current URI. With no service, only the cache status is used.
 */
package com.mivorio.dev84358.app115045;

final class CacheReceiverRunnable implements Runnable {
    final Podcast7406_Episode$AudioCacheServiceReceiver receiver;

    CacheReceiverRunnable(Podcast7406_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                Podcast7406_Episode.showStatus(this.receiver.episode, CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                Podcast7406_Episode.showStatus(this.receiver.episode, CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                Podcast7406_Episode.showStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            Podcast7406_Episode.showStatus(this.receiver.episode, this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
        }
        // The download menu is refreshed on every run, even when neither service nor cache is
        // present and no status was shown.
        this.receiver.episode.updateDownloadMenu();
    }
}
