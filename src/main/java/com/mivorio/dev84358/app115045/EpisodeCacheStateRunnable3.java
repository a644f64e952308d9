package com.mivorio.dev84358.app115045;

final class EpisodeCacheStateRunnable3 implements Runnable {
    final Podcast7407_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable3(Podcast7407_Episode$AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Live playing or paused state wins. Stored cache status is used only when the service is
        // idle or absent.
        if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				Podcast7407_Episode.access$3200(receiver.episode, CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				Podcast7407_Episode.access$3200(receiver.episode, CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				Podcast7407_Episode.access$3200(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
            }
        } else if (receiver.episode.cacheService != null) {
			Podcast7407_Episode.access$3200(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
        }
		// Runs even when no status could be set.
		receiver.episode.updateDownloadItems();
	}
}
