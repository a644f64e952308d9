/*
 * Sets the episode's displayed cache status, preferring the audio service's live playing or paused
 * state over the cache's stored status, and then refreshes the download menu items.
 */
package com.mivorio.dev84358.app115045;

final class CacheStateUpdateRunnable implements Runnable {
	final Podcast377_Episode$AudioCacheServiceReceiver receiver;

	CacheStateUpdateRunnable(Podcast377_Episode$AudioCacheServiceReceiver audioCacheReceiver)
	{
		this.receiver = audioCacheReceiver;
	}

	@Override
	public final void run() 
	{
		// The order is playing, then paused, then the stored status for the current URI. If
		// neither service is bound, the status stays unchanged, but the menu is still refreshed.
		if(this.receiver.episode.audioService != null) {
			if(this.receiver.episode.audioService.isPlaying()) {
				this.receiver.episode.setStatusState(CacheStatus.PLAYING);
			} else if(this.receiver.episode.audioService.isPaused()) {
				this.receiver.episode.setStatusState(CacheStatus.PAUSED);
			} else if(this.receiver.episode.audioCache != null) {
				this.receiver.episode.setStatusState(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
			}
		} else if(this.receiver.episode.audioCache != null) {
			this.receiver.episode.setStatusState(this.receiver.episode.audioCache.getStatus(this.receiver.episode.getCurrentUri()));
		}
		
		// Update the menu
		this.receiver.episode.updateDownloadMenuItems();
	}
}
