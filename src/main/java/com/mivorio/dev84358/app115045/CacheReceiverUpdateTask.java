/*
 * Runnable that refreshes the episode's cache status through the receiver it is built with. A
 * playing or paused audio service decides the status first. Otherwise the cache service's status
 * for the episode's current URL is used.
 */
package com.mivorio.dev84358.app115045;

final class CacheReceiverUpdateTask implements Runnable {

    final Podcast7411_Episode$AudioCacheServiceReceiver receiver;

    CacheReceiverUpdateTask(Podcast7411_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.updateStatus(CacheStatus.PLAYING);
            } else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.updateStatus(CacheStatus.PAUSED);
            } else {
                if (receiver.episode.audioCache != null) {
                    receiver.episode.updateStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUrl()));
                }
            }
        } else if (receiver.episode.audioCache != null) {
            receiver.episode.updateStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUrl()));
        }
        // This runs on every path, even when neither service is bound and no status was set.
        receiver.episode.updateMenuItems();
    }
}
