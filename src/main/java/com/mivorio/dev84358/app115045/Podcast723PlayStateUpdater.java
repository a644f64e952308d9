/*
 * Runnable that refreshes the Podcast723 episode screen's status and menu items. If the audio
 * service is playing or paused, that state is shown. Otherwise, or with no audio service bound,
 * the cache service's status for the current filename is shown. With neither service available,
 * the status is unchanged, but the menu items still update.
 */
package com.mivorio.dev84358.app115045;

final class Podcast723PlayStateUpdater implements Runnable {
	final Podcast723_Episode.AudioCacheServiceReceiver receiver;

	Podcast723PlayStateUpdater(Podcast723_Episode.AudioCacheServiceReceiver episodeAudioCacheServiceReceiver) {
		receiver = episodeAudioCacheServiceReceiver;
	}

	@Override
	public final void run() {
		if(receiver.activity.audioService != null) {
			if(receiver.activity.audioService.isPlaying()) {
				receiver.activity.setStatus(CacheStatus.PLAYING);
			} else if(receiver.activity.audioService.isPaused()) {
				receiver.activity.setStatus(CacheStatus.PAUSED);
			} else if(receiver.activity.cacheService != null) {
				receiver.activity.setStatus(receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFilename()));
			}
		} else if(receiver.activity.cacheService != null) {
			receiver.activity.setStatus(receiver.activity.cacheService.getStatus(receiver.activity.getCurrentFilename()));
		}

		receiver.activity.updateMenuItems();
	}
}
