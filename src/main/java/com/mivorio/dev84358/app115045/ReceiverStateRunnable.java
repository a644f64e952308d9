/*
 * Sets the episode's status from the live player when it is playing or paused, and otherwise from
 * the cache service's status for the current file. It then refreshes the menu items.
 */
package com.mivorio.dev84358.app115045;

final class ReceiverStateRunnable implements Runnable {
    final Podcast378_Episode.AudioCacheServiceReceiver receiver;

    ReceiverStateRunnable(Podcast378_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (receiver.activity.audioService != null) {
            if (receiver.activity.audioService.isPlaying())
                receiver.activity.setStatus(CacheStatus.PLAYING);
            else if (receiver.activity.audioService.isPaused())
                receiver.activity.setStatus(CacheStatus.PAUSED);
            else if (receiver.activity.cacheService != null)
                receiver.activity.setStatus(receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFilename()));
        } else if (receiver.activity.cacheService != null)
            receiver.activity.setStatus(receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFilename()));
        // When no service is bound, the status is left unchanged, but the menu is still updated.
        receiver.activity.updateMenuItems();
    }
}
