/*
 * Brings the cache service's per-item records back into line with storage and with the audio
 * service, working off the UI thread. doInBackground walks the activity's playlist. It clears
 * cached flags whose files are gone, starts queued downloads, and rewrites the playing, streaming
 * and paused status. It returns whether any record changed. onPostExecute then uses that Boolean
 * to decide whether to refresh the list adapter. Both services and the playlist are read from the
 * activity's shared fields.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
	private final Podcast7405 podcast;

	public CacheRefreshTask4(Podcast7405 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// With no playlist or no cache service there is nothing to reconcile, so false is returned
		// and no adapter refresh follows.
		if (podcast.playlist == null || podcast.audioCacheService == null) {
			return new Boolean(false);
		}

		// Storage state is read once per run, so every item is judged against the same snapshot.
		boolean mounted = StorageUtils.isExternalStorageAvailable();
		boolean writable = StorageUtils.isExternalStorageWritable();

		boolean updated = false;
		if (podcast.audioService != null) {
			boolean matchingPlaylist = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
			// If the service holds another playlist, an empty item is used so isSameAs never
			// matches, and every PLAYING or STREAMING entry here is reset to STOPPED.
			AudioItem currentItem = matchingPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
			int itemCount = podcast.playlist.size();
			for (int x = 0; x < itemCount; x++) {
				// Cancellation is checked before each item; onPostExecute ignores the result of a
				// cancelled task.
				if (isCancelled()) {
					break;
				}

				AudioItem item = podcast.playlist.getItem(x);
				if (item != null) {
					String itemUri = item.getUri();
					boolean matchingItem = item.isSameAs(currentItem);

					if (podcast.audioCacheService.hasItem(itemUri)) {
						CacheItem cacheItem = podcast.audioCacheService.getItem(itemUri);
						// Reset download flag when appropriate.
						if (cacheItem.isCached()) {
							// An item stays cached only while storage is mounted and its file is
							// found; unmounting clears the flag on every cached entry.
							if (!mounted || !podcast.isCachedFileAvailable(itemUri)) {
								podcast.audioCacheService.setCached(itemUri, false);
								updated = true;
							}
						}

						// Refresh download status.
						CacheStatus status = cacheItem.getStatus();
						if (writable && status == CacheStatus.QUEUED) {
							// Queued items start downloading only when storage is writable and the
							// item is remote and not a live stream.
							if (item.isRemote() && !item.getTrackType().isLiveStream()) {
								podcast.audioCacheService.download(item.getUri(), false, false);
							}
						} else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
							// Reset the state when it is no longer current.
							if (!matchingPlaylist || !matchingItem) {
								podcast.audioCacheService.setStatus(itemUri, CacheStatus.STOPPED);
								updated = true;
							}
						}
					}

					// Update state for the current item specially.
					if (matchingPlaylist && matchingItem) {
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								podcast.audioCacheService.setStatus(itemUri, CacheStatus.STREAMING);
								updated = true;
							} else {
								podcast.audioCacheService.setStatus(itemUri, CacheStatus.PLAYING);
								updated = true;
							}
						} else if (podcast.audioService.isPaused()) {
							podcast.audioCacheService.setStatus(itemUri, CacheStatus.PAUSED);
							updated = true;
						}
					}
				}
			}
		} else {
			// Without an audio service, only the cached-file flag is rechecked; statuses are left
			// alone.
			int itemCount = podcast.playlist.size();
			for (int x = 0; x < itemCount; x++) {
				if (isCancelled()) {
					break;
				}

				AudioItem item = podcast.playlist.getItem(x);
				if (item != null) {
					String itemUri = item.getUri();
					if (podcast.audioCacheService.hasItem(itemUri)) {
						// Refresh the "has file" flag.
						CacheItem cacheItem = podcast.audioCacheService.getItem(itemUri);
						if (cacheItem.isCached()) {
							if (!mounted || !podcast.isCachedFileAvailable(itemUri)) {
								podcast.audioCacheService.setCached(itemUri, false);
								updated = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(updated);
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean updated = (Boolean) result;
		// The adapter is redrawn only when at least one record changed.
		if (!isCancelled() && updated) {
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Nothing to do here directly.
	}
}
