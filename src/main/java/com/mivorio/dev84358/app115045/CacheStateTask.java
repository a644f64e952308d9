/*
 * Brings the cache status of each playlist item up to date off the main thread, and redraws the
 * list when anything changed. doInBackground walks the playlist and clears the cached mark
 * wherever storage or the file is gone. When the playback service is bound, it also sends queued
 * remote items to the downloader and resets stale playing or streaming states to stopped. It then
 * marks the service's current item as playing, streaming or paused. The result is a Boolean that
 * onPostExecute uses to notify the list adapter, and cancelling stops the loop between items.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask extends AsyncTask<Object, Object, Object> {
    final Podcast378 podcast;

    public CacheStateTask(Podcast378 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Becomes true when any item's cache entry changed, and is returned as the task's result.
        // It stays false when the playlist or the cache service is missing.
        boolean updateView = false;
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            final boolean externalAvailable = StorageUtils.isExternalStorageAvailable();
            final boolean externalWriteable = StorageUtils.isExternalStorageWritable();
            if (podcast.audioService != null) {
                boolean serviceHasPlaylist = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
                // When the service plays another playlist, an empty item is used for the
                // comparison, so no entry here matches the service's track.
                AudioItem serviceItem = serviceHasPlaylist ?
                        podcast.audioService.getCurrentItem() :
                        AudioItem.empty();
                int count = podcast.playlist.size();
                for (int i = 0; i < count; i++) {
                    // The cancellation check runs before each item, so a cancelled task stops
                    // partway and returns whatever it found so far.
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String filename = item.getUri();
                        boolean isServiceItem = item.isSameAs(serviceItem);
                        boolean refresh = false;
                        if (podcast.audioCacheService.hasItem(filename)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(filename);
                            if (cacheItem.isCached()) {
                                // A file marked cached loses that mark when external storage is
                                // unavailable or its cached file is no longer there.
                                if (!externalAvailable ||
                                        !podcast.isCachedFileAvailable(filename)) {
                                    podcast.audioCacheService.setCached(filename, false);
                                    refresh = true;
                                }
                            }
                            // Starting a download does not set refresh, so a download on its own
                            // does not trigger a redraw.
                            CacheStatus status = cacheItem.getStatus();
                            // A queued remote item that is not a live stream goes to the
                            // downloader only when storage is writeable.
                            if (externalWriteable && status == CacheStatus.QUEUED) {
                                if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                    podcast.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (status == CacheStatus.PLAYING ||
                                    status == CacheStatus.STREAMING) {
                                // A playing or streaming mark is stale unless this item is the
                                // service's current track in this same playlist. For example, item
                                // 4 marked PLAYING while the service plays item 2 becomes STOPPED.
                                if (!serviceHasPlaylist || !isServiceItem) {
                                    podcast.audioCacheService.setStatus(
                                            filename,
                                            CacheStatus.STOPPED);
                                    refresh = true;
                                }
                            }
                        }
                        // The service's current item is then marked from the live player state.
                        // When the player is neither playing nor paused, its status is left as set
                        // above.
                        if (serviceHasPlaylist && isServiceItem) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(
                                            filename,
                                            CacheStatus.STREAMING);
                                    refresh = true;
                                } else {
                                    podcast.audioCacheService.setStatus(
                                            filename,
                                            CacheStatus.PLAYING);
                                    refresh = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(filename, CacheStatus.PAUSED);
                                refresh = true;
                            }
                        }
                        if (refresh) {
                            updateView = true;
                        }
                    }
                }
            } else {
                // Without a bound playback service, only the cached-mark check runs; download and
                // playback states are left as they are.
                int count = podcast.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        String filename = item.getUri();
                        if (podcast.audioCacheService.hasItem(filename)) {
                            CacheItem cacheItem = podcast.audioCacheService.getItem(filename);
                            if (cacheItem.isCached()) {
                                if (!externalAvailable ||
                                        !podcast.isCachedFileAvailable(filename)) {
                                    podcast.audioCacheService.setCached(filename, false);
                                    updateView = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return updateView;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The adapter redraw happens on the main thread, and only when the background pass
        // reported a change.
        if (!isCancelled() && ((Boolean)result)) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
