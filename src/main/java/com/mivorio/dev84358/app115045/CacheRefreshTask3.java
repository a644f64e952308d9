package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache entry of every playlist item with storage and playback state on a
 * background thread. Returns true if any entry changed.
 */
final class CacheRefreshTask3 extends AsyncTask {
	final Podcast7404 podcast;

	public CacheRefreshTask3(Podcast7404 podcast7404) {
		super();
		podcast = podcast7404;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		boolean flag = false;
		if(podcast.playlist != null && podcast.audioCacheService != null) {
			// Storage state is read once for the whole pass.
			boolean flag1 = StorageUtils.isExternalStorageAvailable();
			boolean flag2 = StorageUtils.isExternalStorageWritable();
			if(podcast.audioService != null) {
				boolean flag3 = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
				AudioItem audioitem = null;
				// When the service holds another playlist, items are compared against
				// AudioItem.empty() instead of a live current item.
				if(flag3) {
					audioitem = podcast.audioService.getCurrentItem();
				} else {
					audioitem = AudioItem.empty();
				}
				int j = podcast.playlist.size();
				// The loop stops early on cancel, and onPostExecute then ignores the partial
				// result.
				for(int i = 0; i < j && !isCancelled(); i++) {
					AudioItem audioitem1 = podcast.playlist.getItem(i);
					if(audioitem1 != null) {
						String s = audioitem1.getUri();
						boolean flag4 = audioitem1.isSameAs(audioitem);
						if(podcast.audioCacheService.hasItem(s)) {
							CacheItem cacheitem = podcast.audioCacheService.getItem(s);
							// An item marked cached is unmarked when storage is unreadable or its
							// file check fails.
							if(cacheitem.isCached() && (!flag1 || !podcast.isDownloaded(s))) {
								podcast.audioCacheService.setCached(s, false);
								flag = true;
							}
							CacheStatus cachestatus = cacheitem.getStatus();
							// Queued items start downloading only when storage is writable and the
							// item is remote and not a live stream.
							if(flag2 && cachestatus == CacheStatus.QUEUED) {
								if(audioitem1.isRemote() && !audioitem1.getTrackType().isLiveStream()) {
									podcast.audioCacheService.download(audioitem1.getUri(), false, false);
								}
							} else if((cachestatus == CacheStatus.PLAYING || cachestatus == CacheStatus.STREAMING) && (!flag3 || !flag4)) {
								// A playing or streaming status on an item that is not the
								// service's current one is reset to STOPPED.
								podcast.audioCacheService.setStatus(s, CacheStatus.STOPPED);
								flag = true;
							}
						}
						// The current item's status is then set from the live player, overriding
						// the stored one.
						if(flag3 && flag4) {
							if(podcast.audioService.isPlaying()) {
								if(podcast.audioService.isStreaming()) {
									podcast.audioCacheService.setStatus(s, CacheStatus.STREAMING);
									flag = true;
								} else {
									podcast.audioCacheService.setStatus(s, CacheStatus.PLAYING);
									flag = true;
								}
							} else if(podcast.audioService.isPaused()) {
								podcast.audioCacheService.setStatus(s, CacheStatus.PAUSED);
								flag = true;
							}
						}
					}
				}

			} else {
				// Without an audio service, only the cached marks are checked.
				int k = podcast.playlist.size();
				for(int l = 0; l < k && !isCancelled(); l++) {
					AudioItem audioitem2 = podcast.playlist.getItem(l);
					if(audioitem2 != null) {
						String s1 = audioitem2.getUri();
						if(podcast.audioCacheService.hasItem(s1)) {
							CacheItem cacheitem1 = podcast.audioCacheService.getItem(s1);
							if(cacheitem1.isCached() && (!flag1 || !podcast.isDownloaded(s1))) {
								podcast.audioCacheService.setCached(s1, false);
								flag = true;
							}
						}
					}
				}

			}
		}
		return new Boolean(flag);
	}

	@Override
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean b = (Boolean) obj;
		// The list is redrawn only when a completed run changed something.
		if(!isCancelled() && b.booleanValue()) {
			BaseAdapter baseadapter = (BaseAdapter) podcast.getListAdapter();
			if(baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
