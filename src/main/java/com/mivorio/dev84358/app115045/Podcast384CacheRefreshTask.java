package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// This task checks for consistency between the audio service and the cache 
// service and fixes it.
final class Podcast384CacheRefreshTask extends AsyncTask<Object, Object, 
		Object> {
	final Podcast384 podcast;
	
	public Podcast384CacheRefreshTask(final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
	/**
	 * Podcast fields are read on a background thread. The result says whether any cache entry
	 * changed, so the list refreshes only then.
	 */
	@Override
	protected final Object doInBackground(final Object[] params) {
		boolean dirty = false;
		// we only do this when we have a playlist and a cache
		if (podcast.playlist != null && podcast.audioCache != null) {
			// Storage state is read once per run. A change during the loop is not seen until the
			// next run.
			final boolean sdcardWriteable = StorageUtils.isExternalStorageWritable();
			final boolean sdcardAvailable = StorageUtils.isExternalStorageAvailable();
			if (podcast.audioService != null) {
				final boolean samePlaylist = podcast.playlist.isSameSource(
						podcast.audioService.getPlaylist());
				AudioItem currentItem;
				// Make sure we don't operate on a current item that is not
				// ours.
				if (samePlaylist) {
					currentItem = podcast.audioService.getCurrentItem();
				} else {
					// This is a placeholder when the service plays another playlist. Every later
					// use of current is also guarded by samePlaylist.
					currentItem = AudioItem.empty();
				}
				final int len = podcast.playlist.size();
				// Cancellation is checked between items. Entries already changed stay changed.
				for (int i = 0; i < len && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUri();
						final boolean current = item.isSameAs(currentItem);
						if (podcast.audioCache.hasItem(url)) {
							final CacheItem ci = podcast.audioCache.getItem(url);
							// Storage that is not available also clears the cached flag, even if
							// the file is still present.
							if (ci.isCached()) {
								// Check if the file is still there
								if (!sdcardAvailable || 
										!podcast.hasCachedFile(url)) {
									// It is either not available or it no longer exists.
									// In either case, forget it.
									podcast.audioCache.setCached(url, false);
									dirty = true;
								}
							}
							// Validate statuses
							final CacheStatus status = ci.getStatus();
							// Queued items restart only when storage is writable and the item is
							// downloadable and not local. This does not set dirty.
							if (sdcardWriteable && 
									status == CacheStatus.QUEUED) {
								// Check if needs download
								if (item.isRemote() && !item.getTrackType().isLiveStream()) {
									podcast.audioCache.download(item.getUri(), false, false);
								}
							} else if (status == CacheStatus.PLAYING || 
									status == CacheStatus.STREAMING) {
								// Playing or streaming is stale unless this is
								// the current item of the service's playlist
								if (!samePlaylist || !current) {
									// Playing or streaming status on any item other than the
									// service's current one is reset to stopped.
									podcast.audioCache.setStatus(url, CacheStatus.STOPPED);
									dirty = true;
								}
							}
						}
						
						// This runs whether or not the cache had an entry for this URL. While the
						// service plays or pauses, dirty is set on every run, so the list
						// refreshes each time.
						if (samePlaylist && current) {
							// update from audio service
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCache.setStatus(url, CacheStatus.STREAMING);
									dirty = true;
								} else {
									podcast.audioCache.setStatus(url, CacheStatus.PLAYING);
									dirty = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.audioCache.setStatus(url, CacheStatus.PAUSED);
								dirty = true;
							}
						}
					}
				}
			} else {
				// Without the service, only cached files are checked. Statuses are left untouched.
				final int len = podcast.playlist.size();
				for (int i = 0; i < len && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						final String url = item.getUri();
						if (podcast.audioCache.hasItem(url)) {
							final CacheItem ci = podcast.audioCache.getItem(url);
							if (ci.isCached()) {
								// Check if the file is still there
								if (!sdcardAvailable || 
										!podcast.hasCachedFile(url)) {
									// It is either not available or it no longer exists.
									// In either case, forget it.
									podcast.audioCache.setCached(url, false);
									dirty = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(dirty);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(final Object result) {
		final Boolean dirty = (Boolean)result;
		// A cancelled run changes no UI, even if entries were already updated.
		if (!isCancelled() && dirty) {
			final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
