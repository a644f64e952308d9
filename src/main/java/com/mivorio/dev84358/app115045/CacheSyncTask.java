/*
 * Runs in the background over the playlist entries to reconcile the cache service's per-item
 * records with storage and with what the audio service is playing. On the main thread it then
 * refreshes the list if anything was written. doInBackground returns whether it called setCached
 * or setStatus, and onPostExecute uses that to notify the screen's adapter. Both loops check
 * isCancelled before each entry, so a cancel stops the work between items, and a cancelled task
 * skips the refresh.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Playlist, Integer, Boolean> {
	final Podcast10526 podcast;

	@Override
	protected final Boolean doInBackground(final Playlist... params) {
		// Without a playlist or a cache service nothing is checked, and the task reports false.
		final boolean hasServices = (this.podcast.playlist != null && this.podcast.audioCacheService != null);
		boolean changed = false;
		
		if (hasServices) {
			// Both storage flags are read once before the loop, so a storage change during the
			// walk is not seen until the next run.
			final boolean canWrite = StorageUtils.isExternalStorageWritable();
			final boolean canRead = StorageUtils.isExternalStorageAvailable();
			
			if (null != this.podcast.audioService) {
				// The service's current item is only compared when it plays this same list.
				// Otherwise an empty item is used, so that no entry counts as playing.
				final boolean playlistMatch = this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist());
				final AudioItem mediaSyncUrl = (playlistMatch) ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
				final int itemCount = this.podcast.playlist.size();
				AudioItem item;
				String key = null;
				boolean isPlaying = false;
				CacheItem cacheItem;
				CacheStatus currentStatus;
				for (int i = 0; i < itemCount; i++) {
					if (isCancelled()) {
						break;
					}
					item = this.podcast.playlist.getItem(i);
					if (null != item) {
						key = item.getUri();
						isPlaying = item.isSameAs(mediaSyncUrl);
						if (this.podcast.audioCacheService.hasItem(key)) {
							cacheItem = this.podcast.audioCacheService.getItem(key);
							if (cacheItem.isCached()) {
								// A cached entry is marked uncached when storage is not readable
								// or when cacheNeedsRebuild(key) returns false.
								if (!canRead || !this.podcast.isDownloaded(key)) {
									changed = true;
									this.podcast.audioCacheService.setCached(key, false);
								}
							}
							currentStatus = cacheItem.getStatus();
							// Queued items that are downloadable and not local start downloading
							// only while storage is writable.
							if (canWrite && currentStatus == CacheStatus.QUEUED) {
								if (item.isRemote() && !item.getTrackType().isLiveStream()) {
									this.podcast.audioCacheService.download(item.getUri(), false, false);
								}
							} else if ((currentStatus == CacheStatus.PLAYING || currentStatus == CacheStatus.STREAMING ) && (!playlistMatch || !isPlaying) ) {
								changed = true;
								this.podcast.audioCacheService.setStatus(key, CacheStatus.STOPPED);
							}
						}
						// The current item's status is written from the service even without a
						// cache record, and a service that is neither playing nor paused leaves it
						// untouched.
						if (playlistMatch && isPlaying) {
							if (this.podcast.audioService.isPlaying()) {
								if (this.podcast.audioService.isStreaming()) {
									changed = true;
									this.podcast.audioCacheService.setStatus(key, CacheStatus.STREAMING);
								} else {
									changed = true;
									this.podcast.audioCacheService.setStatus(key, CacheStatus.PLAYING);
								}
							} else if (this.podcast.audioService.isPaused()) {
								changed = true;
								this.podcast.audioCacheService.setStatus(key, CacheStatus.PAUSED);
							}
						}
					}
				}
			} else {
				// Without an audio service only the cached flags are checked, and statuses are
				// never changed.
				final int itemCount = this.podcast.playlist.size();
				AudioItem item;
				String key = null;
				CacheItem cacheItem;
				for (int i = 0; i < itemCount; i++) {
					if (isCancelled()) {
						break;
					}
					item = this.podcast.playlist.getItem(i);
					if (null != item) {
						key = item.getUri();
						if (this.podcast.audioCacheService.hasItem(key)) {
							cacheItem = this.podcast.audioCacheService.getItem(key);
							if (cacheItem.isCached()) {
								if (!canRead || !this.podcast.isDownloaded(key)) {
									changed = true;
									this.podcast.audioCacheService.setCached(key, false);
								}
							}
						}
					}
				}
			}
		}
		
		// changed is set by any write, even one that stores the value already there, so while a
		// track plays every run reports a change.
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
		// Do Nothing
	}

	@Override
	protected final void onPostExecute(final Boolean result) {
		if (isCancelled()) {
			return;
		}
		if (result.booleanValue()) {
			// The adapter is cast to BaseAdapter only to reach notifyDataSetChanged.
			final BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public CacheSyncTask(final Podcast10526 podcast) {
		super();
		this.podcast = podcast;
	}

}
