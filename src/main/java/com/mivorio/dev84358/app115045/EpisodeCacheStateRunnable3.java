/*
 * Runnable that refreshes the episode's status text and download items, reaching the episode
 * through the enclosing AudioCacheServiceReceiver.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeCacheStateRunnable3 implements Runnable {
    final Podcast7407_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable3(Podcast7407_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Live player state comes first: PLAYING or PAUSED come from the audio service. The cached
        // status for the current URL is shown only when the service is idle or absent, and with no
        // cache service the text is left as it is.
        if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.updateStatusText(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.updateStatusText(CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				receiver.episode.updateStatusText(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.cacheService != null) {
			receiver.episode.updateStatusText(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
        }
		// Download items are refreshed on every run, even when the status text did not change.
		receiver.episode.updateDownloadItems();
	}
}
