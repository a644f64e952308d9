/*
 * Sets the episode's status from the services, then updates the menu. A playing or paused audio
 * service gives PLAYING or PAUSED. Otherwise the cache service's stored status for the current
 * file URL is used. With neither service, only the menu is updated.
 */
package com.mivorio.dev84358.app115045;

final class EpisodeCacheStateRunnable implements Runnable
{
	final Podcast10527_Episode$AudioCacheServiceReceiver receiver;
	EpisodeCacheStateRunnable(Podcast10527_Episode$AudioCacheServiceReceiver receiver) { this.receiver = receiver; }

	@Override
	public final void run()
	{
		if(receiver.episode.audioService != null)
		{
			if(receiver.episode.audioService.isPlaying())
			{
				Podcast10527_Episode.setEpisodeStatus(receiver.episode, CacheStatus.PLAYING);
			}
			else if(receiver.episode.audioService.isPaused())
			{
				Podcast10527_Episode.setEpisodeStatus(receiver.episode, CacheStatus.PAUSED);
			}
			else if(receiver.episode.cacheService != null)
			{
				Podcast10527_Episode.setEpisodeStatus(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFileUrl()));
			}
		}
		else if(receiver.episode.cacheService != null)
		{
			Podcast10527_Episode.setEpisodeStatus(receiver.episode, receiver.episode.cacheService.getStatus(receiver.episode.getCurrentFileUrl()));
		}
		receiver.episode.updateMenuItems();
	}
}
