package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, loads the episode cache file, then refreshes cache status, stored progress and menu
 * items.
 */
final class EpisodeCacheServiceConnection implements ServiceConnection {
	final Podcast377_Episode episode;

	EpisodeCacheServiceConnection(Podcast377_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) 
	{
		// Pull the service and mark that we have it
		this.episode.audioCache = (AudioCacheService)((ServiceBinder)iBinder).getService();
		// This is set to bound even when getService returns null. The null check follows.
		this.episode.cacheBound = true;
		
		if(this.episode.audioCache != null) {
			// Load the cache
			this.episode.audioCache.requestLoad("Podcast377_cache.dat");
				
			// Get the display ready
			if(this.episode.playlist != null) {
				AudioItem episodeItem = this.episode.playlist.getItem(this.episode.trackIndex);
				if(episodeItem != null) {
					// Make sure we show the cache state
					this.episode.updateCacheStatus(episodeItem.getUri());
								
					// Check to see if we're the item that's playing
					boolean itemPlaying;
										
					// If we have an audio service, check to see if we're the current item
					// on the current playlist
					if(this.episode.audioService != null) {
						// Stored progress is shown only when this episode is not the service's
						// current track.
						itemPlaying = (this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist())) && 
							(this.episode.audioService.getTrackIndex() == this.episode.trackIndex);
					} else {
						itemPlaying = false;
					}
						
					// Update the UI if we're not playing
					if(!itemPlaying) {
						this.episode.updateProgressFromCache(episodeItem.getUri());
					}
				}
				
				// Update menu items
				this.episode.updateDownloadMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) 
	{
		this.episode.cacheBound = false;
		this.episode.audioCache = null;
	}

}
