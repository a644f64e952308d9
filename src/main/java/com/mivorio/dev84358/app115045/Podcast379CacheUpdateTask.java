/*
 * Refreshes the episode screen's status display and menu items, reaching the episode through the
 * receiver that posted this task. Playing or paused, as reported by the audio service, takes
 * precedence over the status stored in the cache. The menu items are refreshed in every case.
 */
package com.mivorio.dev84358.app115045;

/**
 * A task for updating the UI, via the handler loop.
 */
final class Podcast379CacheUpdateTask implements Runnable {

	/** The receiver that posted this task. */
	final Podcast379_Episode$AudioCacheServiceReceiver receiver;

	Podcast379CacheUpdateTask(final Podcast379_Episode$AudioCacheServiceReceiver receiver) {

		this.receiver = receiver;
	}

	@Override
	public final void run() {

		if(receiver.episode.audioService != null) {

			if(receiver.episode.audioService.isPlaying()) {

				receiver.episode.showStatus(CacheStatus.PLAYING);

			} else if(receiver.episode.audioService.isPaused()) {

				receiver.episode.showStatus(CacheStatus.PAUSED);

			} else if(receiver.episode.audioCache != null) {

				// When the service is neither playing nor paused, the cache's stored status for
				// the current URI is shown. If no cache is bound, the status display is left as it
				// was.
				receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
			}

		} else if(receiver.episode.audioCache != null) {

			receiver.episode.showStatus(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentUri()));
		}

		// update menu items...
		receiver.episode.updateMenuItems();
	}
};
