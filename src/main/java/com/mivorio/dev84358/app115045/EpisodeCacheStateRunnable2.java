/*
 * Shows PLAYING or PAUSED when the audio service reports either state. Otherwise it falls back to
 * the cache's stored status for the current URI. It then refreshes the download menu in every
 * case.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeCacheStateRunnable2 implements Runnable {
	private final Podcast7405_Episode$AudioCacheServiceReceiver receiver;

	EpisodeCacheStateRunnable2(Podcast7405_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		// Prefer the audio service state when available, otherwise go by the
		// most recent state on the cache.
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUri()));
			}
		} else if (receiver.episode.cacheService != null) {
			receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUri()));
		}

		receiver.episode.updateDownloadMenu();
	}
}
