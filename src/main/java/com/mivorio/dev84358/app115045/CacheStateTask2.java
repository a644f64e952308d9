/*
 * Background task that reconciles the cache marks in the audio cache service with what is on
 * storage and what the audio service is playing, item by item through the Podcast7407 playlist.
 * doInBackground clears downloaded marks whose files are gone, starts queued downloads, resets
 * stale playing or streaming marks and sets the current track's status. It returns a Boolean that
 * says whether any mark changed, and onPostExecute uses it to decide whether to refresh the list
 * adapter.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask2 extends AsyncTask {
    final Podcast7407 podcast;

    public CacheStateTask2(Podcast7407 podcast) {
        this.podcast = podcast;
    }

    // Brings the cache states of the playlist items in line with storage and playback; returns whether anything changed
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean container_exists = false;
		boolean queue_processed = false;
		boolean playlist_processed = false;
		if (podcast.playlist != null && podcast.audioCacheService != null) {
			// Despite their names, container_exists holds whether external storage is available
			// and queue_processed holds whether it is writable; the first gates the on-disk check
			// and the second gates starting queued downloads.
			container_exists = StorageUtils.isExternalStorageAvailable();
			queue_processed = StorageUtils.isExternalStorageWritable();
			if (podcast.audioService != null) {
				boolean same_playlist = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
				// When the service plays another playlist, an empty item is used as the comparison
				// target instead of the service's current item.
				AudioItem audio_service_item = same_playlist ? podcast.audioService.getCurrentItem() : AudioItem.empty();
				int file_index = 0;
				// isCancelled is checked on each pass, so a cancelled task stops early and returns
				// whatever it changed so far.
				for (int count = podcast.playlist.size(); file_index < count && !isCancelled(); file_index++) {
					AudioItem playlist_item = podcast.playlist.getItem(file_index);
					if (playlist_item != null) {
						String file_url = playlist_item.getUri();
						boolean audio_service_item_equal = playlist_item.isSameAs(audio_service_item);
						if (podcast.audioCacheService.hasItem(file_url)) {
							CacheItem cache_item = podcast.audioCacheService.getItem(file_url);
							// A downloaded mark is dropped when storage is unavailable or
							// the cached file for the URL is not on storage.
							if (cache_item.isCached() && !(container_exists && podcast.isCachedFileOnDisk(file_url))) {
								podcast.audioCacheService.setCached(file_url, false);
								playlist_processed = true;
							}
							CacheStatus cache_state = cache_item.getStatus();
							// Queued items are downloaded only if remote and not a live stream. This
							// does not set the changed flag.
							if (queue_processed && cache_state == CacheStatus.QUEUED) {
								if (playlist_item.isRemote() && !playlist_item.getTrackType().isLiveStream()) {
									podcast.audioCacheService.download(playlist_item.getUri(), false, false);
								}
							} else if ((cache_state == CacheStatus.PLAYING || cache_state == CacheStatus.STREAMING) && !(same_playlist && audio_service_item_equal)) {
								// A playing or streaming mark on anything other than the service's
								// current track of this playlist is stale and is reset to STOPPED.
								podcast.audioCacheService.setStatus(file_url, CacheStatus.STOPPED);
								playlist_processed = true;
							}
						}
						// The current track's status is then overwritten from the live player
						// state; a track that is neither playing nor paused keeps its status.
						if (same_playlist && audio_service_item_equal) {
                            if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.audioCacheService.setStatus(file_url, CacheStatus.STREAMING);
									playlist_processed = true;
								} else {
									podcast.audioCacheService.setStatus(file_url, CacheStatus.PLAYING);
									playlist_processed = true;
								}
							} else if (podcast.audioService.isPaused()) {
								podcast.audioCacheService.setStatus(file_url, CacheStatus.PAUSED);
								playlist_processed = true;
							}
						}
					}
				}
			} else {
				// Without an audio service, only downloaded marks are checked; statuses and queued
				// downloads are left alone.
				for (int file_index = 0, count = podcast.playlist.size(); file_index < count && !isCancelled(); file_index++) {
					AudioItem playlist_item = podcast.playlist.getItem(file_index);
					if (playlist_item != null) {
						String file_url = playlist_item.getUri();
						if (podcast.audioCacheService.hasItem(file_url)) {
							CacheItem cache_item = podcast.audioCacheService.getItem(file_url);
							if (cache_item.isCached() && !(container_exists && podcast.isCachedFileOnDisk(file_url))) {
								podcast.audioCacheService.setCached(file_url, false);
								playlist_processed = true;
							}
						}
					}
				}
			}
		} else {
			if (podcast.playlist != null) {
				AudioCacheService cache_service = podcast.audioCacheService;
            }
        }
        return new Boolean(playlist_processed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
		// A cancelled task skips the refresh, and a false result avoids a needless
		// notifyDataSetChanged.
		if (!isCancelled() && ((Boolean) result).booleanValue()) {
			BaseAdapter playlist_adapter = (BaseAdapter) podcast.getListAdapter();
            if (playlist_adapter != null) {
                playlist_adapter.notifyDataSetChanged();
            }
        }
    }
}
