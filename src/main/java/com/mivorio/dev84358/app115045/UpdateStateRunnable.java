/*
 * Refreshes the episode's status text and download menu items through the receiver's episode. A
 * live playing or paused state from the audio service takes priority. Otherwise the cache's stored
 * status for the current URI is shown.
 */
package com.mivorio.dev84358.app115045;

final class UpdateStateRunnable
implements Runnable {
    final Podcast10528_Episode$AudioCacheServiceReceiver receiver;

    UpdateStateRunnable(Podcast10528_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatusText(CacheStatus.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatusText(CacheStatus.PAUSED);
            } else if (this.receiver.episode.audioCache != null) {
                this.receiver.episode.updateStatusText(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.audioCache != null) {
            this.receiver.episode.updateStatusText(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
        }
        // The menu items refresh even when no status was written.
        this.receiver.episode.updateDownloadMenuItems();
    }
}
