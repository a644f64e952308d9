/*
 * Refreshes an episode screen's status display from whichever of its audio and cache services are
 * bound, then refreshes its menu items.
 */
package com.mivorio.dev84358.app115045;

class AudioCacheStateUpdater2 implements Runnable {
	final Podcast384_Episode$AudioCacheServiceReceiver receiver;
	AudioCacheStateUpdater2(Podcast384_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
		
	@Override
	public void run() {
		// Playing outranks paused, and the cache service's status for the current URL is used only
		// when the audio service is neither. With no service bound, showStatus is skipped but the
		// menu still updates.
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.showStatus(CacheStatus.PLAYING);
			} else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.showStatus(CacheStatus.PAUSED);
			} else if (receiver.episode.cacheService != null) {
				receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
			}
		} else if (receiver.episode.cacheService != null) {
			receiver.episode.showStatus(receiver.episode.cacheService.getStatus(receiver.episode.getCurrentUrl()));
		}
		
		receiver.episode.updateMenuItems();
		
	}
	
	
}
