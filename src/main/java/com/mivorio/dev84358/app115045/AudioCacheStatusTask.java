/*
 * Keeps each playlist item's cache record in line with what is really on storage and what the
 * playback service is doing, then refreshes the list if anything changed. doInBackground walks
 * container.playlist off the UI thread. It clears stale cached flags, resets PLAYING or STREAMING
 * entries that are no longer current to STOPPED, starts downloads for queued remote items, and
 * copies the live state onto the active item. It returns a Boolean that onPostExecute uses, on the
 * UI thread, to decide whether to call notifyDataSetChanged. When the playlist or the cache
 * service is null, the task changes nothing and returns false.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class AudioCacheStatusTask
extends AsyncTask {

    public AudioCacheStatusTask(final Podcast7408 container) {
        this.container = container;
    }

    @Override
    protected final Object doInBackground(final Object params[]) {
        // Set whenever a setCached or setStatus call is made, even if the new status equals the
        // old one; it becomes the task's result.
        boolean changed = false;

        if (container.playlist == null || container.audioCacheService == null) {
            if (container.playlist != null) {
                final AudioCacheService service = container.audioCacheService;
            }
        } else {
            // Storage is checked once per run, so every item in one pass is judged against the
            // same availability and writability snapshot.
            final boolean available = StorageUtils.isExternalStorageAvailable();
            final boolean writable = StorageUtils.isExternalStorageWritable();

            // With no playback service there is no active item, so this pass only corrects cached
            // flags.
            if (container.audioService == null) {
                // The size is read once and the loop stops early when the task is cancelled,
                // leaving the remaining items untouched.
                for (int i = 0, size = container.playlist.size(); i < size && !isCancelled(); ++i) {
                    final AudioItem item = container.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUri();

                        if (container.audioCacheService.hasItem(url)) {
                            final CacheItem cacheItem =
                                    container.audioCacheService.getItem(url);

                            // The cached flag is cleared when storage is unavailable or when
                            // isFileCached is false for the item's URL.
                            if (cacheItem.isCached() && (!available || !container.isFileCached(url))) {
                                container.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // active is true only when the service is playing this same playlist source; every
                // status update below also requires active, so the empty placeholder item never
                // drives a change.
                final boolean active = container.playlist.isSameSource(container.audioService.getPlaylist());
                final AudioItem activeItem = (active ?
                                              container.audioService.getCurrentItem() :
                                              AudioItem.empty());

                for (int i = 0, size = container.playlist.size(); i < size && !isCancelled(); ++i) {
                    final AudioItem item = container.playlist.getItem(i);

                    if (item != null) {
                        final String url = item.getUri();
                        final boolean match = item.isSameAs(activeItem);

                        if (container.audioCacheService.hasItem(url)) {
                            final CacheItem cacheItem =
                                    container.audioCacheService.getItem(url);

                            if (cacheItem.isCached() && (!available || !container.isFileCached(url))) {
                                container.audioCacheService.setCached(url, false);
                                changed = true;
                            }

                            final CacheStatus status = cacheItem.getStatus();

                            // Example: storage writable and status QUEUED leads to the download
                            // branch; any other status, or unwritable storage, leads to the check
                            // that resets a PLAYING or STREAMING entry to STOPPED when it is not
                            // the active item.
                            if (!writable || status != CacheStatus.QUEUED) {
                                if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) &&
                                        (!active || !match)) {
                                    container.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                    changed = true;
                                }
                            } else if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                container.audioCacheService.download(item.getUri(), false, false);
                            }
                        }

                        // The active item takes its status from the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused; in any other state the stored status
                        // is left as it is.
                        if (active && match) {
                            if (container.audioService.isPlaying()) {
                                if (container.audioService.isStreaming()) {
                                    container.audioCacheService.setStatus(url,
                                            CacheStatus.STREAMING);
                                    changed = true;
                                } else {
                                    container.audioCacheService.setStatus(url,
                                            CacheStatus.PLAYING);
                                    changed = true;
                                }
                            } else if (container.audioService.isPaused()) {
                                container.audioCacheService.setStatus(url,
                                        CacheStatus.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the raw AsyncTask signature returns Object; onPostExecute unboxes it
        // again.
        return new Boolean(changed);
    }

    /**
     * Left empty, so a cancelled task never touches the adapter.
     */
    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(final Object result) {
        final boolean changed = ((Boolean) result).booleanValue();

        // The adapter is refreshed only for a completed run that changed something; the cast
        // assumes the list adapter extends BaseAdapter.
        if (!isCancelled() && changed) {
            final ListAdapter adapter = container.getListAdapter();

            if(adapter != null) {
               ((BaseAdapter)adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Activity whose playlist, services and list adapter the task reads and updates; set once by
     * the constructor.
     */
    final Podcast7408 container;
}
