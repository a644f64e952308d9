package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Syncs the AudioCacheService item states with the player's playlist and playback state.
 * Also updates the ListView when a CacheStatus changed.
 */
class CacheSyncTask2 extends AsyncTask<Object, String, Object> {
	final Podcast723 podcast;
	public CacheSyncTask2(Podcast723 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
    protected void onCancelled() {
    }

    @Override
	protected Object doInBackground(Object... params) {
    	boolean updateNeeded = false;
    	
    	// Without a playlist or cache service there is nothing to sync, and false keeps the list
    	// from refreshing.
    	if (podcast.playlist == null || podcast.audioCacheService == null) {
    		if (podcast.playlist != null) {
    			AudioCacheService cacheService = podcast.audioCacheService;
    		}
    		
    		return new Boolean(updateNeeded);
    	}
    	
		// Storage state is read once per pass, not once per item.
		boolean haveSDCard = StorageUtils.isExternalStorageAvailable();
		boolean writeSDCard = StorageUtils.isExternalStorageWritable();
		
		// without an audio service only the cached flags are checked
		if (podcast.audioService == null) {
			int count = podcast.playlist.size();
			for (int i = 0; i < count; i++) {
				// Checked before each item so a cancelled pass stops early. Changes already made
				// stay.
				if (this.isCancelled()) {
					break;
				}
				
				AudioItem ai = podcast.playlist.getItem(i);
				if (ai != null) {
					String uriString = ai.getUri();
					
					if (podcast.audioCacheService.hasItem(uriString)) {
						// A cached item loses its flag when its v1 file is not found. Without
						// storage it always loses it, because the check is skipped.
						if (podcast.audioCacheService.getItem(uriString).isCached()) {
							// see if still in v1 location
							boolean v1LocationExists = false;
							if (haveSDCard) {
								v1LocationExists = podcast.isDownloaded(uriString);
							}
							
							if (!v1LocationExists) {
								podcast.audioCacheService.setCached(uriString, false);
								updateNeeded = true;
							}
						}
						
					}
				}
			}

			
		} else {
			// see if the audio service is playing the adapter's playlist
			boolean matchingPlaylists = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
			
			// empty() is used so that no list item matches while the service plays a different
			// playlist.
			AudioItem playingItem;
			if (matchingPlaylists) {
				playingItem = podcast.audioService.getCurrentItem();
			} else {
				playingItem = AudioItem.empty();
			}
			
			int count = podcast.playlist.size();
			for (int i = 0; i < count; i++) {
				if (this.isCancelled()) {
					break;
				}
				
				AudioItem ai = podcast.playlist.getItem(i);
				if (ai != null) {
					String uriString = ai.getUri();
					boolean matchingItem = ai.isSameAs(playingItem);
					
					if (podcast.audioCacheService.hasItem(uriString)) {
						CacheItem item = podcast.audioCacheService.getItem(uriString);
						if (item.isCached()) {
							// see if still in v1 location
							boolean v1LocationExists = false;
							if (haveSDCard) {
								v1LocationExists = podcast.isDownloaded(uriString);
							}
							
							if (!v1LocationExists) {
								podcast.audioCacheService.setCached(uriString, false);
								updateNeeded = true;
							}
						}
						
						CacheStatus status = item.getStatus();
						// A queued download starts only on writable storage, and never for a live
						// stream or an item that is not remote.
						if (writeSDCard && status == CacheStatus.QUEUED) {
							if (ai.isRemote() && !ai.getTrackType().isLiveStream()) {
								// This change alone does not set updateNeeded, so the list is not
								// refreshed for it.
								podcast.audioCacheService.download(ai.getUri(), false, false);
							}
						} else if (status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) {
							// A PLAYING or STREAMING status becomes STOPPED once the service has
							// moved to another item or playlist.
							if (!matchingPlaylists || !matchingItem) {
								// if was playing/streaming and items no longer match
								// set to stopped
								podcast.audioCacheService.setStatus(uriString, CacheStatus.STOPPED);
								updateNeeded = true;
							}
						}
					}
					
					// The item the service is on gets the live state, even when its URL is not yet
					// in the cache. A stopped service leaves its status unchanged.
					if (matchingPlaylists && matchingItem) {
						// see if we're playing/streaming
						if (podcast.audioService.isPlaying()) {
							if (podcast.audioService.isStreaming()) {
								podcast.audioCacheService.setStatus(uriString,
										CacheStatus.STREAMING);
								updateNeeded = true;
							} else {
								podcast.audioCacheService.setStatus(uriString, CacheStatus.PLAYING);
								updateNeeded = true;
							}
						} else if (podcast.audioService.isPaused()) {
							podcast.audioCacheService.setStatus(uriString, CacheStatus.PAUSED);
							updateNeeded = true;
						}
					}
				}
			}
		}
		
		return new Boolean(updateNeeded);
    }

    @Override
    protected void onPostExecute(Object result) {
      // Never null: both return paths in doInBackground give a Boolean.
      Boolean changed = (Boolean) result;

      // A pass cancelled after finishing still does not refresh the list.
      if (!this.isCancelled() && changed) {
    	  BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
    	  if (adapter != null) {
    		  adapter.notifyDataSetChanged();  
    	  }
      }
    }

}
