/*
 * Sets the episode screen's status text from live playback when the audio service reports playing
 * or paused. Otherwise it uses the cache service's status for the current file, then refreshes the
 * menu items. It reaches the screen through the receiver's episode field.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeStatusRefresher implements Runnable {
	final Podcast10526_Episode$AudioCacheServiceReceiver receiver;
	
	@Override
	public final void run() {
		if (this.receiver.episode.audioService != null) {
			if (this.receiver.episode.audioService.isPlaying()) {
				this.receiver.episode.setStatusText(CacheStatus.PLAYING);
			} else if (this.receiver.episode.audioService.isPaused()) {
				this.receiver.episode.setStatusText(CacheStatus.PAUSED);
			} else {
				if (this.receiver.episode.audioCacheService != null) {
					this.receiver.episode.setStatusText(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentFilename()));
				}
			}
		} else {
			if (this.receiver.episode.audioCacheService != null) {
				this.receiver.episode.setStatusText(this.receiver.episode.audioCacheService.getStatus(this.receiver.episode.getCurrentFilename()));
			}
		}
		
		// The menu items update even when neither service is bound, in which case the status text
		// is left as it was.
		this.receiver.episode.updateMenuItems();
	}
	
	EpisodeStatusRefresher(final Podcast10526_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

}
