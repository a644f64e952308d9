package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Run once Podcast376's cache file is loaded: brings the cached download and playback states of the
 * playlist's items in line with storage and the player, and redraws the list if anything changed.
 */
final class CacheLoadTask extends AsyncTask {

  final Podcast376 podcast;

  CacheLoadTask(Podcast376 podcast) {
    this.podcast = podcast;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed = false;
    // Without a playlist or cache service there is nothing to reconcile.
    if ((this.podcast.playlist == null) || (this.podcast.cache == null)) {
      return Boolean.FALSE;
    }
    boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
    boolean storageWritable = StorageUtils.isExternalStorageWritable();
    AudioService service = this.podcast.service;
    boolean isCurrentPlaylist = (service != null) && this.podcast.playlist.isSameSource(service.getPlaylist());
    // Outside the player's playlist, items are compared against the empty item.
    AudioItem currentItem = isCurrentPlaylist ? service.getCurrentItem() : AudioItem.empty();
    int count = this.podcast.playlist.size();
    // A cancel stops the scan early; changes already made stay applied.
    for (int index = 0; (index < count) && !isCancelled(); index++) {
      AudioItem item = this.podcast.playlist.getItem(index);
      if (item == null) {
        continue;
      }
      String url = item.getUri();
      boolean isCurrentItem = isCurrentPlaylist && item.isSameAs(currentItem);
      if (this.podcast.cache.hasItem(url)) {
        CacheItem cacheItem = this.podcast.cache.getItem(url);
        // The downloaded flag is cleared when storage is unavailable or the file is gone.
        if (cacheItem.isCached() && (!storageAvailable || !this.podcast.isDownloaded(url))) {
          this.podcast.cache.setCached(url, false);
          changed = true;
        }
        if (service == null) {
          continue;
        }
        CacheStatus status = cacheItem.getStatus();
        // Queued downloads start only on writable storage, and only for remote, non-live items.
        if (storageWritable && (status == CacheStatus.QUEUED)) {
          if (item.isRemote() && !item.getTrackType().isLiveStream()) {
            this.podcast.cache.download(url, false, false);
          }
        } else if (((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) && !isCurrentItem) {
          this.podcast.cache.setStatus(url, CacheStatus.STOPPED);
          changed = true;
        }
      }
      // The player's current item shows what the player does; neither playing nor paused leaves it.
      if (isCurrentItem) {
        if (service.isPlaying()) {
          this.podcast.cache.setStatus(url, service.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
          changed = true;
        } else if (service.isPaused()) {
          this.podcast.cache.setStatus(url, CacheStatus.PAUSED);
          changed = true;
        }
      }
    }
    return Boolean.valueOf(changed);
  }

  @Override
  protected final void onPostExecute(Object result) {
    // Skips the refresh when the task was cancelled or nothing changed.
    if (!isCancelled() && ((Boolean) result).booleanValue()) {
      BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
  }
}
