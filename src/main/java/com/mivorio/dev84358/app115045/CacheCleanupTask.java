/*
 * Runs in the background to bring the cache service's per-URI records into line with storage and
 * the audio service, then refreshes the list if anything changed. For each playlist item, the
 * cached flag is cleared when storage is unavailable or the file is missing. With an audio service
 * bound, the pass also starts queued downloads, stops leftover playing or streaming statuses, and
 * writes the current item's live status. doInBackground returns whether any record changed, and
 * onPostExecute uses that to notify the adapter.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCleanupTask
extends AsyncTask {
    final Podcast10528 podcast;

    public CacheCleanupTask(Podcast10528 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // With no playlist or no cache service, nothing is examined and the result is false.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            if (this.podcast.playlist != null) {
                AudioCacheService service = this.podcast.audioCacheService;
            }
        } else {
            boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
            boolean storageWritable = StorageUtils.isExternalStorageWritable();
            if (this.podcast.audioService != null) {
                boolean isCurrentPlaylist = this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist());
                // When the service is playing a different playlist, items are compared with
                // AudioItem.empty() instead of the service's current item.
                AudioItem currentItem = isCurrentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.size();
                // Cancellation is checked before each item, so a cancel stops the pass partway and
                // keeps the changes already made.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem audioItem = this.podcast.playlist.getItem(i);
                    if (audioItem == null) continue;
                    String uri = audioItem.getUri();
                    boolean isCurrentItem = audioItem.isSameAs(currentItem);
                    if (this.podcast.audioCacheService.hasItem(uri)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(uri);
                        // Suppose storage is mounted but isFileCached returns false for a record
                        // marked cached. The flag is cleared and changed becomes true.
                        if (cacheItem.isCached() && (!storageAvailable || !this.podcast.isFileCached(uri))) {
                            this.podcast.audioCacheService.setCached(uri, false);
                            changed = true;
                        }
                        CacheStatus status = cacheItem.getStatus();
                        // On writable storage, queued downloads of remote items that are not live
                        // streams start. This does not set the changed flag.
                        if (storageWritable && status == CacheStatus.QUEUED) {
                            if (audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                                this.podcast.audioCacheService.download(audioItem.getUri(), false, false);
                            }
                        } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                            if (!isCurrentPlaylist || !isCurrentItem) {
                                this.podcast.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // From here on, only the service's current item is handled. Its status is
                    // written even when hasItem was false.
                    if (!isCurrentPlaylist || !isCurrentItem) continue;
                    if (this.podcast.audioService.isPlaying()) {
                        if (this.podcast.audioService.isStreaming()) {
                            this.podcast.audioCacheService.setStatus(uri, CacheStatus.STREAMING);
                            changed = true;
                            continue;
                        }
                        this.podcast.audioCacheService.setStatus(uri, CacheStatus.PLAYING);
                        changed = true;
                        continue;
                    }
                    // If the service is neither playing nor paused, the status stays as the
                    // earlier steps left it.
                    if (!this.podcast.audioService.isPaused()) continue;
                    this.podcast.audioCacheService.setStatus(uri, CacheStatus.PAUSED);
                    changed = true;
                }
            } else {
                // With no audio service, only the cached flag is checked against storage.
                int count = this.podcast.playlist.size();
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    String uri;
                    AudioItem audioItem = this.podcast.playlist.getItem(i);
                    if (audioItem == null || !this.podcast.audioCacheService.hasItem(uri = audioItem.getUri()) || !this.podcast.audioCacheService.getItem(uri).isCached() || storageAvailable && this.podcast.isFileCached(uri)) continue;
                    this.podcast.audioCacheService.setCached(uri, false);
                    changed = true;
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task skips the refresh, and a null adapter is tolerated.
        if (!this.isCancelled() && changed.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
