/*
 * Background task that reconciles the audio cache service's per-URL records for the podcast's
 * playlist with storage and the player, then refreshes the list. doInBackground returns a Boolean,
 * and onPostExecute calls notifyDataSetChanged on the list adapter only when the task was not
 * cancelled and that Boolean is true. Nothing is checked unless both the playlist and the cache
 * service are set.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

  final Podcast375 podcast;

  public CacheRefreshTask2( final Podcast375 podcast ) {
    super();
    this.podcast = podcast;
    return;
  }

  // Brings the cached download and playback states of the playlist's items in line with
  // storage and the player; returns whether anything changed.
  @Override
  protected final Object doInBackground( final Object[] params) {
    boolean changed;
    if ((this.podcast.playlist != null) && (this.podcast.audioCacheService != null)) {
      // Storage state is read once before the loop, so every item is judged against the same
      // snapshot.
      boolean storageAvailable = StorageUtils.isExternalStorageAvailable();
      boolean storageWritable = StorageUtils.isExternalStorageWritable();
      if (this.podcast.audioService != null) {
        boolean isCurrentPlaylist = this.podcast.playlist.isSameSource(this.podcast.audioService.getPlaylist());
        // isCurrentItem is only used together with isCurrentPlaylist, so for a different playlist
        // no item is ever treated as current.
        AudioItem currentItem = isCurrentPlaylist?this.podcast.audioService.getCurrentItem():AudioItem.empty();
        int count = this.podcast.playlist.size();
        changed = false;
        // isCancelled is checked on each pass so a cancel stops the scan between items; null
        // entries are skipped.
        for (int index = 0; (index < count) && (!this.isCancelled()); index++) {
          AudioItem audioItem = this.podcast.playlist.getItem(index);
          if (audioItem == null) {
            continue;
          }
          String url = audioItem.getUri();
          boolean isCurrentItem = audioItem.isSameAs(currentItem);
          if (this.podcast.audioCacheService.hasItem(url)) {
            CacheItem cacheItem = this.podcast.audioCacheService.getItem(url);
            // A record marked cached is cleared when storage is unavailable or the podcast has no
            // cached file for that URL.
            if ((cacheItem.isCached()) && (!(storageAvailable) || (!this.podcast.hasCachedFile(url)))) {
              this.podcast.audioCacheService.setCached(url, false);
              changed = true;
            }
            CacheStatus status = cacheItem.getStatus();
            // Queued items start downloading only when storage is writable and the item is remote
            // and not a live stream.
            if ((storageWritable) && (status == CacheStatus.QUEUED)) {
              if ((audioItem.isRemote()) && (!audioItem.getTrackType().isLiveStream())) {
                this.podcast.audioCacheService.download(audioItem.getUri(), false, false);
              }
            } else if (((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) && ((!isCurrentPlaylist) || (!isCurrentItem))) {
              this.podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
              changed = true;
            }
          }
          // The rest of the loop body applies only to the player's current item.
          if ((!isCurrentPlaylist) || (!isCurrentItem)) {
            continue;
          }
          // changed is set whenever the current item is playing or paused, even if its status
          // already matched, so a playing track refreshes the list on every run; a stopped player
          // leaves the record alone.
          if (this.podcast.audioService.isPlaying()) {
            if (this.podcast.audioService.isStreaming()) {
              this.podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
              changed = true;
            }
            else {
              this.podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
              changed = true;
            }
          }
          else if (this.podcast.audioService.isPaused()) {
            this.podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
            changed = true;
          }
        }
      }
      else {
        // With no player bound, only the cached flag is reconciled and playback statuses are left
        // untouched.
        int count = this.podcast.playlist.size();
        changed = false;
        for (int index = 0; (index < count) && (!this.isCancelled()); index++) {
          AudioItem audioItem = this.podcast.playlist.getItem(index);
          if (audioItem != null) {
            String url = audioItem.getUri();
            if ((this.podcast.audioCacheService.hasItem(url)) && (this.podcast.audioCacheService.getItem(url).isCached()) && (!(storageAvailable) || (!this.podcast.hasCachedFile(url)))) {
              this.podcast.audioCacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    }
    else {
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {
    return;
  }

  @Override
  protected final void onPostExecute( final Object result) {
    if ((!this.isCancelled()) && (((Boolean) result).booleanValue())) {
      BaseAdapter listAdapter = ((BaseAdapter) this.podcast.getListAdapter());
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
    return;
  }
}
