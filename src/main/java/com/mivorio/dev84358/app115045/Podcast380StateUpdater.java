/*
 * Picks the status shown for the episode and then refreshes the download items. A playing or
 * paused audio service wins; otherwise the cache service's status for the current URL is used.
 */
package com.mivorio.dev84358.app115045;

// Updates the cache status shown for the current episode
final class Podcast380StateUpdater implements Runnable {
	final Podcast380_Episode$AudioCacheServiceReceiver receiver;
	
	Podcast380StateUpdater(final Podcast380_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.setStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.setStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.audioCache != null) {
				// A bound service that is neither playing nor paused falls back to the cache
				// status, as when no service is bound.
				receiver.episode.setStatus(receiver.episode.audioCache.getStatus(
						receiver.episode.getCurrentUrl()));
			}
		} else if (receiver.episode.audioCache != null) {
			receiver.episode.setStatus(receiver.episode.audioCache.getStatus(
					receiver.episode.getCurrentUrl()));
		}

		// This runs even when neither service is bound.
		receiver.episode.updateDownloadItems();
	}
}
