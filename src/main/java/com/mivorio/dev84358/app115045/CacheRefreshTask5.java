/*
 * Background task that brings the podcast playlist's cache entries into line with the audio cache
 * service and reports whether any entry changed. doInBackground walks the playlist and clears the
 * cached flag of entries whose file is no longer found. It starts downloads for queued remote
 * items that are not live streams. It also rewrites the playing, streaming and paused statuses so
 * they follow the audio service's current track. onPostExecute then refreshes the list adapter
 * only when something changed and the task was not cancelled.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask {
    final Podcast7411 podcast;

    public CacheRefreshTask5(Podcast7411 podcast) {
        this.podcast = podcast;
    }

    @Override
    protected final Object doInBackground(Object[] arg0) {
        boolean modified = false;

        // Without a playlist or a bound cache service nothing is checked and the result is false.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Storage state is read once per run, so a mount change during the loop is seen only
            // on the next run.
            boolean mounted = StorageUtils.isExternalStorageAvailable();
            boolean writable = StorageUtils.isExternalStorageWritable();
            AudioItem audioItem;
            String url;
            CacheItem cacheItem;
            
            if (podcast.audioService != null) {
                // When the audio service holds a playlist from another source, playing is false
                // and curTrack is AudioItem.empty(), so the status block at the end of the loop
                // skips every item.
                boolean playing = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
                AudioItem curTrack = playing ? podcast.audioService.getCurrentItem() : AudioItem.empty();

                for (int i = 0, count = podcast.playlist.size(); i < count; ++i) {
                    // Cancellation is checked between items, so a cancelled run stops early with
                    // whatever modified value it had so far.
                    if (isCancelled()) {
                        break;
                    }

                    if ((audioItem = podcast.playlist.getItem(i)) != null) {
                        url = audioItem.getUri();
                        boolean isCurTrack = audioItem.isSameAs(curTrack);
                        if (podcast.audioCacheService.hasItem(url)) {
                            cacheItem = podcast.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // A cached entry keeps its flag only if storage is mounted and the
                                // podcast still finds its file; otherwise the flag is cleared.
                                boolean isPendingTrack = mounted && podcast.hasCachedFile(url);
                                if (!isPendingTrack) {
                                    podcast.audioCacheService.setCached(url, false);
                                    modified = true;
                                }
                            }

                            CacheStatus status = cacheItem.getStatus();
                            // Queued items are downloaded only with writable storage, only when
                            // remote, and never for live streams.
                            if (writable && status == CacheStatus.QUEUED) {
                                if (audioItem.isRemote()) {
                                    if (!(audioItem.getTrackType().isLiveStream())) {
                                        podcast.audioCacheService.download(audioItem.getUri(), false, false);
                                    }
                                }
                            } else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
                                // A PLAYING or STREAMING status left on any track other than the
                                // service's current track of this playlist is reset to STOPPED.
                                if (!playing || !isCurTrack) {
                                    podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
                                    modified = true;
                                }
                            }
                        }

                        // This runs whether or not the cache had an entry for the URL. Streaming
                        // takes precedence over PLAYING, and a service that is neither playing nor
                        // paused sets nothing.
                        if (playing && isCurTrack) {
                            if (podcast.audioService.isPlaying()) {
                                if (podcast.audioService.isStreaming()) {
                                    podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
                                    modified = true;
                                } else {
                                    podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
                                    modified = true;
                                }
                            } else if (podcast.audioService.isPaused()) {
                                podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound audio service only the cached flags are checked, and statuses
                // are left as they are.
                for (int i = 0, count = podcast.playlist.size(); i < count; ++i) {
                    if (isCancelled()) {
                        break;
                    }

                    if ((audioItem = podcast.playlist.getItem(i)) != null) {
                        url = audioItem.getUri();
                        if (podcast.audioCacheService.hasItem(url)) {
                            cacheItem = podcast.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                boolean isPendingTrack = mounted && podcast.hasCachedFile(url);
                                if (!isPendingTrack) {
                                    podcast.audioCacheService.setCached(url, false);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Boxed so that onPostExecute can cast and unbox it; this path never returns null.
        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
        // Nothing to do!
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean modified = (Boolean) result;
        // A cancelled task never refreshes the list, even if it changed cache entries before
        // stopping.
        if (!isCancelled() && modified) {
            // Refresh the list in order to reflect the updated status
            BaseAdapter listAdapter = (BaseAdapter) podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
