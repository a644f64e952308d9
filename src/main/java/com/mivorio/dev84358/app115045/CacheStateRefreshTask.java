package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries with storage and playback state. It returns
 * whether anything changed, so the list can redraw.
 */
final class CacheStateRefreshTask extends AsyncTask {
	final Podcast377 podcast;
	
	public CacheStateRefreshTask(Podcast377 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Object[] params) 
	{
		boolean playlistChanged = false;
		
		// Check for bound service and a playlist
		if((this.podcast.playlist != null)&&(this.podcast.audioCacheService != null)) {
			// The storage state is read once per pass, not once per item.
			final boolean isEmulated = StorageUtils.isExternalStorageAvailable();
			final boolean canWriteStorage = StorageUtils.isExternalStorageWritable();

			if(this.podcast.audioService != null) {
				// Is our playlist the one loaded in the service?
				final boolean playlistIsLoaded = this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist());
				
				// When another playlist is loaded, an empty item stands in for the current one, so
				// no entry matches as current.
				AudioItem playingItem = playlistIsLoaded ? 
						this.podcast.audioService.getCurrentItem() : AudioItem.empty();
				
				// Flip through the playlist
				int itemCount = this.podcast.playlist.size();
				// Cancellation is checked between items only.
				for(int i = 0; (i < itemCount)&&(!this.isCancelled()); i++) {
					AudioItem playlistItem = this.podcast.playlist.getItem(i);
					if(playlistItem != null) {
						final String uri = playlistItem.getUri();
			
						// Is this item the one currently playing?
						final boolean isCurrentTrack = playlistItem.isSameAs(playingItem);
						
						// Check for cached items
						if(this.podcast.audioCacheService.hasItem(uri)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(uri);
							
							// Check for tracks that are cached but no longer exist. If found, set the cached state to false
							if(cacheItem.isCached()) {
								// Without external storage every cached flag is cleared. With it,
								// the flag is cleared only when the cached file is missing.
								if((!isEmulated)||(!this.podcast.cachedFileExists(uri))) {
									this.podcast.audioCacheService.setCached(uri, false);
									playlistChanged = true;
								}
							}
							
							// Let's check the cache status to see how we need to handle things
							final CacheStatus itemStatus = cacheItem.getStatus();
							// A queued item is downloaded only with writable storage, and only
							// when the item is cacheable and not local.
							if((canWriteStorage)&&(itemStatus == CacheStatus.QUEUED)) {
								if(playlistItem.isRemote()&&(!playlistItem.getTrackType().isLiveStream())) {
									this.podcast.audioCacheService.download(playlistItem.getUri(), false, false);
								}
							} else if((itemStatus == CacheStatus.PLAYING)||(itemStatus == CacheStatus.STREAMING)) {
								// If the playlist isn't loaded or this isn't the current track, it's stopped
								if((!playlistIsLoaded)||(!isCurrentTrack)) {
									this.podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
									playlistChanged = true;
								}
							}
						}
						
						// If this is the current item and the playlist *is* loaded, set the
						// status based on whether the track is playing, streaming or paused
						if((playlistIsLoaded)&&(isCurrentTrack)) {
							// Is it playing or streaming?
							if(this.podcast.audioService.isPlaying()) {
								if(this.podcast.audioService.isStreaming()) {
									this.podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);	
								} else {
									this.podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);	
								}
								playlistChanged = true;
							} else if(this.podcast.audioService.isPaused()) {
								this.podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
								playlistChanged = true;
							}
						}	
					}
				}
			} else {
				// Iterate over the items in the playlist
				int itemCount = this.podcast.playlist.size();
				// With no audio service bound, only the cached flags are reconciled. Playback
				// states stay as they are.
				for(int i = 0; (i < itemCount)&&(!this.isCancelled()); i++) {
					AudioItem playlistItem = this.podcast.playlist.getItem(i);
					if(playlistItem != null) {
						final String uri = playlistItem.getUri();
			
						// Check for cached items
						if(this.podcast.audioCacheService.hasItem(uri)) {
							CacheItem cacheItem = this.podcast.audioCacheService.getItem(uri);
							
							// Check for tracks that are cached but no longer exist. If found, set the cached state to false
							if(cacheItem.isCached()) {
								if((!isEmulated)||(!this.podcast.cachedFileExists(uri))) {
									this.podcast.audioCacheService.setCached(uri, false);
									playlistChanged = true;
								}
							}
						}
					}
				}
			}
		}

		return new Boolean(playlistChanged);
	}

	@Override
	protected final void onPostExecute(Object o) 
	{
		final Boolean playlistChanged = (Boolean)o;
		// A cancelled run or an unchanged result skips the redraw.
		if((!this.isCancelled())&&(playlistChanged.booleanValue())) {
			final BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected final void onCancelled() 
	{
	}
}
