package com.mivorio.dev84358.app115045;

/**
 * Posted by the episode's AudioCacheServiceReceiver to refresh the status display. The live
 * PLAYING or PAUSED state of the playback service takes precedence; otherwise the cache's stored
 * status for the current URI is shown. Menu items are refreshed in every case.
 */
final class EpisodeCacheStateRunnable4 implements Runnable {

	EpisodeCacheStateRunnable4(
			final Podcast7408_Episode.AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.audioCache != null) {
				receiver.episode.showStatus(receiver.episode.audioCache
								.getStatus(receiver.episode.getCurrentUri()));
			}
		} else if (receiver.episode.audioCache != null) {
			receiver.episode.showStatus(receiver.episode.audioCache
							.getStatus(receiver.episode.getCurrentUri()));
		}

		receiver.episode.updateMenuItems();
	}

	final Podcast7408_Episode.AudioCacheServiceReceiver receiver;

}
