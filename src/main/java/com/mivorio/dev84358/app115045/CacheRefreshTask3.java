/*
 * Background task that brings the cache service's per-item records in line with the podcast
 * playlist and the player. doInBackground walks each playlist item. It clears an item's cached
 * flag when its file is unusable. When the audio service is bound, it also starts queued
 * downloads, stops stale playing or streaming statuses, and sets the current item's status. It
 * returns whether any record changed, and onPostExecute redraws the list on the UI thread if so.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {
	final Podcast7404 podcast;

	public CacheRefreshTask3(Podcast7404 podcast7404) {
		super();
		podcast = podcast7404;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		boolean changed = false;
		// Until both the playlist and the cache service exist, nothing is touched and false is
		// returned.
		if(podcast.playlist != null && podcast.audioCacheService != null) {
			boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
			boolean storageWritable = StorageUtils.isExternalStorageWritable();
			if(podcast.audioService != null) {
				// The service may be playing a different playlist. In that case an empty item is
				// used as the current item, so no item here matches.
				boolean isCurrentPlaylist = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
				AudioItem currentItem = null;
				if(isCurrentPlaylist) {
					currentItem = podcast.audioService.getCurrentItem();
				} else {
					currentItem = AudioItem.empty();
				}
				int count = podcast.playlist.size();
				// isCancelled is checked on every pass, so a cancelled task stops early; changes
				// already made still count toward the result.
				for(int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = podcast.playlist.getItem(i);
					if(item != null) {
						String uri = item.getUri();
						boolean isCurrentItem = item.isSameAs(currentItem);
						if(podcast.audioCacheService.hasItem(uri)) {
							CacheItem cacheitem = podcast.audioCacheService.getItem(uri);
							// The cached flag is dropped when storage is unavailable or
							// isDownloaded reports false for this URI.
							if(cacheitem.isCached() && (!storageAvailable || !podcast.isDownloaded(uri))) {
								podcast.audioCacheService.setCached(uri, false);
								changed = true;
							}
							CacheStatus cachestatus = cacheitem.getStatus();
							// Queued items start downloading only when storage is writable and the
							// item is remote and not a live stream.
							if(storageWritable && cachestatus == CacheStatus.QUEUED) {
								if(item.isRemote() && !item.getTrackType().isLiveStream()) {
									podcast.audioCacheService.download(item.getUri(), false, false);
								}
							} else if((cachestatus == CacheStatus.PLAYING || cachestatus == CacheStatus.STREAMING) && (!isCurrentPlaylist || !isCurrentItem)) {
								// Reached when an item shows PLAYING or STREAMING but the service
								// is on another playlist or another item, so its stale status is
								// reset.
								podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
								changed = true;
							}
						}
						// The current item follows the service: STREAMING or PLAYING while
						// playing, PAUSED while paused. Any other player state leaves its status
						// untouched.
						if(isCurrentPlaylist && isCurrentItem) {
							if(podcast.audioService.isPlaying()) {
								if(podcast.audioService.isStreaming()) {
									podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
									changed = true;
								} else {
									podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
									changed = true;
								}
							} else if(podcast.audioService.isPaused()) {
								podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else {
				// Without a bound audio service, only the cached-flag check runs; statuses and
				// downloads are left alone.
				int count = podcast.playlist.size();
				for(int l = 0; l < count && !isCancelled(); l++) {
					AudioItem item = podcast.playlist.getItem(l);
					if(item != null) {
						String uri = item.getUri();
						if(podcast.audioCacheService.hasItem(uri)) {
							CacheItem cacheitem = podcast.audioCacheService.getItem(uri);
							if(cacheitem.isCached() && (!storageAvailable || !podcast.isDownloaded(uri))) {
								podcast.audioCacheService.setCached(uri, false);
								changed = true;
							}
						}
					}
				}

			}
		}
		// The boxed flag is what onPostExecute reads to decide whether to redraw.
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread. The adapter is notified only when a record changed and the task
		// was not cancelled.
		Boolean changed = (Boolean) result;
		if(!isCancelled() && changed.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter) podcast.getListAdapter();
			if(baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
