/*
 * Runs off the UI thread to bring each playlist item's cache entry in line with storage and
 * playback. It clears cached marks that storage no longer backs, starts downloads for queued
 * remote items that are not live streams when storage is writable, and sets PLAYING, STREAMING,
 * PAUSED or STOPPED from the audio service. doInBackground returns a Boolean that is true when any
 * entry changed, and onPostExecute then refreshes the list adapter on the UI thread. Nothing is
 * done when the playlist or cache service is null.
 */
package com.mivorio.dev84358.app115045;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache and playback status of the playlist's items in line with the services.
final class CacheRefreshTask extends AsyncTask<Object, Object, Object>
{
	final Podcast10527 podcast;
	public CacheRefreshTask(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// dirty records whether any cache entry changed; a download request alone does not set it.
		boolean dirty = false;

		if((podcast.playlist != null) && (podcast.audioCacheService != null))
		{
			final boolean writable = StorageUtils.isExternalStorageWritable();
			final boolean readable = StorageUtils.isExternalStorageAvailable();

			if(podcast.audioService != null)
			{
				// The playlist is active when the audio service holds the same source; otherwise
				// items are compared against AudioItem.empty() instead of the service's current
				// item.
				boolean activePlaylist = podcast.playlist.isSameSource(podcast.audioService.getPlaylist());
				AudioItem currentItem;
				if(activePlaylist)
					currentItem = podcast.audioService.getCurrentItem();
				else
					currentItem = AudioItem.empty();

				final int playlistSize = podcast.playlist.size();
				int index = 0;
				// isCancelled is checked before each item, so a cancel takes effect between items.
				while((index < playlistSize) && (!isCancelled()))
				{
					AudioItem item = podcast.playlist.getItem(index);
					if(item != null)
					{
						String url = item.getUri();

						boolean isPlayingItem = item.isSameAs(currentItem);

						// Only items that already have a cache entry get their cache mark or
						// status changed here.
						if(podcast.audioCacheService.hasItem(url))
						{
							CacheItem cit = podcast.audioCacheService.getItem(url);

							boolean isCached = cit.isCached();
							// A cached mark is kept only if storage is readable and isDownloadedFile
							// holds for the URL; otherwise it is cleared.
							boolean setCached = readable && (podcast.isDownloadedFile(url));
							if(isCached && !setCached)
							{
								podcast.audioCacheService.setCached(url, false);
								dirty = true;
							}

							CacheStatus status = cit.getStatus();
							// Queued entries start downloading only when storage is writable and
							// the item is downloadable and not local.
							if(writable && (status == CacheStatus.QUEUED))
							{
								if((item.isRemote()) && (!item.getTrackType().isLiveStream()))
								{
									podcast.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if(((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING)) && ((!activePlaylist) || (!isPlayingItem)))
							{
								// A PLAYING or STREAMING mark on an item the service is not
								// playing from this playlist is reset to STOPPED.
								podcast.audioCacheService.setStatus(url, CacheStatus.STOPPED);
								dirty = true;
							}
						}
						// Only the service's current item in the active playlist takes its status
						// from the service; if the service is neither playing nor paused, that
						// status is left unchanged.
						if(activePlaylist && isPlayingItem)
						{
							if(podcast.audioService.isPlaying())
							{
								if(podcast.audioService.isStreaming())
								{
									podcast.audioCacheService.setStatus(url, CacheStatus.STREAMING);
									dirty = true;
								}
								else
								{
									podcast.audioCacheService.setStatus(url, CacheStatus.PLAYING);
									dirty = true;
								}
							}
							else if(podcast.audioService.isPaused())
							{
								podcast.audioCacheService.setStatus(url, CacheStatus.PAUSED);
								dirty = true;
							}
						}
					}
					index++;
				}
			}
			else
			{
				// Without an audio service, only the cached marks are checked and statuses are
				// left alone.
				final int playlistSize = podcast.playlist.size();
				int index = 0;
				while((index < playlistSize) && (!isCancelled()))
				{
					AudioItem item = podcast.playlist.getItem(index);
					if(item != null)
					{
						String url = item.getUri();
						if(podcast.audioCacheService.hasItem(url))
						{
							CacheItem cit = podcast.audioCacheService.getItem(url);

							boolean isCached = cit.isCached();
							boolean setCached = readable && (podcast.isDownloadedFile(url));
							if(isCached && !setCached)
							{
								podcast.audioCacheService.setCached(url, false);
								dirty = true;
							}
						}
					}
					index++;
				}
			}
		}
		// onPostExecute unboxes this Boolean, which is never null here.
		return new Boolean(dirty);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean dirty = (Boolean) result;
		// A cancelled task skips the refresh even if entries changed.
		if(!isCancelled())
		{
			if(dirty.booleanValue())
			{
				// The adapter is notified only when an entry changed.
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if(adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}
}
