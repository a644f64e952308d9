package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * An AsyncTask that examines a Playlist for downloaded files, and updates the
 * ListView if any changes were made.
 * 
 */
final class Podcast379CacheCheckTask extends AsyncTask {

	/** The parent Activity. */
	final Podcast379 podcast;

	public Podcast379CacheCheckTask(final Podcast379 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {

		// Returns false so onPostExecute skips the list refresh; nothing below runs unless both
		// the playlist and the cache service are set.
		if(podcast.playlist == null || podcast.cacheService == null) {

			// no playlist or service, so nothing to do
			return new Boolean(false);
		}

		// get initial status
		boolean changed = false;
		final boolean storageReady = StorageUtils.isExternalStorageAvailable();
		final boolean writable = StorageUtils.isExternalStorageWritable();

		if(podcast.audioService != null) {

			// Worked out once before the loop. For an inactive playlist, items are compared with
			// AudioItem.empty(), so no item counts as current.
			final boolean activePlaylist = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
			final AudioItem currentItem = (activePlaylist) ? podcast.audioService.getCurrentItem() : AudioItem.empty();

			// check for cancellation on every item...

			final int count = podcast.playlist.size();
			for(int i = 0; i < count; i++) {

				// Checked before each item so a cancel stops the scan between items; statuses
				// already written to the cache service stay as they are.
				if(isCancelled()) {

					// no need to keep running...
					break;
				}

				final AudioItem item = podcast.playlist.getItem(i);
				if(item != null) {

					final String uri = item.getUri();
					final boolean sameItem = item.isSameAs(currentItem);

					// CACHE ITEM STATUS

					if(podcast.cacheService.hasItem(uri)) {

						final CacheItem cacheItem = podcast.cacheService.getItem(uri);
						if(cacheItem.isCached()) {

							// see if the file has been removed (moved?)...
							final boolean playing = (storageReady && podcast.isCachedFileAvailable(uri));
							// With storage unmounted, playing is always false, so every cached
							// item is marked as not cached.
							if(!playing) {

								// mark the file as removed...
								podcast.cacheService.setCached(uri, false);
								changed = true;
							}
						}

						final CacheStatus status = cacheItem.getStatus();
						// A QUEUED item is only asked to download again when storage is writable
						// and the item is remote with a non-local source.
						if(writable && status == CacheStatus.QUEUED) {

							// make sure the file is actually being downloaded
							if(item.isRemote() && !item.getTrackType().isLiveStream()) {

								podcast.cacheService.download(item.getUri(), false, false);
							}
						} else if(status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {

							// only the current item should be set as playing...
							if(!activePlaylist || !sameItem) {

								// the item must have just stopped playing, so
								// fix its status...
								podcast.cacheService.setStatus(uri, CacheStatus.STOPPED);
								changed = true;
							}
						}
					}

					// AUDIO SERVICE ITEM STATUS

					// if the current item is paused or playing, set that
					// status for the item
					if(activePlaylist && sameItem) {
						// changed is set even if the status was already the same, so a playing or
						// paused current item always triggers a list refresh.
						if(podcast.audioService.isPlaying()) {
							if(podcast.audioService.isStreaming()) {

								// streaming item
								podcast.cacheService.setStatus(uri, CacheStatus.STREAMING);
								changed = true;

							} else {

								// normal playback
								podcast.cacheService.setStatus(uri, CacheStatus.PLAYING);
								changed = true;
							}
						} else if(podcast.audioService.isPaused()) {

							// item is paused
							podcast.cacheService.setStatus(uri, CacheStatus.PAUSED);
							changed = true;
						}
					}
				}
			}
		} else {

			// no audio service, so only mark files that aren't available
			// anymore as not cached...

			final int count = podcast.playlist.size();
			// Without an audio service no item can be current, so only the missing-file check
			// runs.
			for(int i = 0; i < count; i++) {

				if(isCancelled()) {

					// no need to keep running...
					break;
				}

				final AudioItem item = podcast.playlist.getItem(i);
				if(item != null) {

					final String uri = item.getUri();

					// CACHE ITEM STATUS

					if(podcast.cacheService.hasItem(uri)) {

						final CacheItem cacheItem = podcast.cacheService.getItem(uri);
						if(cacheItem.isCached()) {

							// see if the file has been removed (moved?)...
							final boolean playing = (storageReady && podcast.isCachedFileAvailable(uri));
							if(!playing) {

								// mark the file as removed...
								podcast.cacheService.setCached(uri, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(final Object changed) {

		// A cancelled task returns here without refreshing, even if the cache service was already
		// changed.
		if(isCancelled()) {

			// don't mess with anything if the task was cancelled...
			return;
		}

		// if any changes were made, refresh the ListView
		if(((Boolean)changed).booleanValue()) {

			// don't refresh if the adapter isn't there for some reason
			final BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if(adapter != null) {

				adapter.notifyDataSetChanged();
			}
		}
	}
};
