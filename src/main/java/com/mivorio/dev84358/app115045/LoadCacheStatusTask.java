/*
 * Background task that brings the cache service's entries for each playlist item into line with
 * storage and player state, and redraws the list when anything changed. doInBackground returns
 * false without scanning when the playlist or cache service is null; getUpdatedStatus walks the
 * playlist and stops early on cancel. onPostExecute runs on the UI thread and notifies the list
 * adapter only for a true result from a task that was not cancelled.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoadCacheStatusTask extends AsyncTask {
    final Podcast7406 podcast;

    public LoadCacheStatusTask(Podcast7406 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final void onCancelled() {
    }

    /**
     * Returns whether any cache entry was changed. Storage availability and writability are read
     * once before the loop and hold for all items.
     */
    private boolean getUpdatedStatus() {
        boolean available = StorageUtils.isExternalStorageAvailable();
        boolean writable = StorageUtils.isExternalStorageWritable();

        // With a player bound, both the cached flag and the play state are reconciled; without
        // one, only cached flags are cleared.
        if (this.podcast.audioService != null) {

            boolean hasChanged = false;

            // isActive is true when the player holds this screen's playlist; when it does not,
            // items are compared against AudioItem.empty() instead of the player's current item.
            boolean isActive = this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist());
            AudioItem current = isActive ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.podcast.playlist.size();

            for (int i = 0; i < count; i++) {
                // On cancel the loop stops and the changes made so far are still reported.
                if (isCancelled()) {
                    break;
                }

                AudioItem item = this.podcast.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean playing = item.isSameAs(current);

                    if (this.podcast.audioCacheService.hasItem(key)) {

                        CacheItem itemStatus = this.podcast.audioCacheService.getItem(key);

                        // Clear the cached flag of downloaded tracks that are not protected.
                        if (itemStatus.isCached()) {
                            boolean isProtected = false;
                            // Protection is checked only on available storage. Otherwise every
                            // downloaded item loses its cached flag.
                            if (available) {
                                isProtected = this.podcast.isCacheFilePresent(key);
                            }
                            if (!isProtected) {
                                this.podcast.audioCacheService.setCached(key, false);
                                hasChanged = true;
                            }
                        }
                        CacheStatus status = itemStatus.getStatus();

                        // Queued items start downloading only on writable storage, and only if
                        // they are remote and not live streams. Starting a download does not count
                        // as a change.
                        if (writable && status == CacheStatus.QUEUED) {
                            if (item.isRemote() && !item.getTrackType().isLiveStream()) {
                                this.podcast.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                            if (!isActive || !playing) {
                                this.podcast.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                                hasChanged = true;
                            }
                        }
                    }
                    // Setting the current item's status always counts as a change, even when it
                    // was already set, so each run during playback or pause makes the list redraw.
                    // Example: the current item playing over a stream is set to STREAMING and
                    // hasChanged becomes true.
                    if (isActive) {
                        if (playing) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                                    hasChanged = true;

                                } else {
                                    this.podcast.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                                    hasChanged = true;
                                }

                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                                hasChanged = true;
                            }
                        }
                    }
                }
            }

            return hasChanged;


        } else {
            boolean hasChanged = false;
            int count = this.podcast.playlist.size();

            for (int i = 0; i < count; i++) {
                if (isCancelled()) {
                    break;
                }

                AudioItem item = this.podcast.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();

                    if (this.podcast.audioCacheService.hasItem(key)) {

                        CacheItem itemStatus = this.podcast.audioCacheService.getItem(key);

                        // Without a player, a cached flag is cleared when storage is unavailable
                        // or the cache file is missing.
                        if (itemStatus.isCached() && (!available || !this.podcast.isCacheFilePresent(key))) {
                            this.podcast.audioCacheService.setCached(key, false);
                            hasChanged = true;
                        }
                    }
                }
            }
            return hasChanged;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The && chain skips getUpdatedStatus when the playlist or cache service is null, giving
        // false.
        return new Boolean(this.podcast.playlist != null && this.podcast.audioCacheService != null && getUpdatedStatus());
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
