/*
 * Listens for cache-service broadcasts and mirrors them into the owning episode screen. Every
 * branch except LOADED and STATUS_CHANGE first checks that the broadcast's FROM_URI extra equals
 * the episode's current track URL, so events about other files are ignored. Matching events update
 * the status line, the download progress bar and the options menu through the episode's
 * package-level fields and methods. A DOWNLOADED or ALREADY_IN_CACHE event carrying AUTOPLAY also
 * records PLAYING in the cache and starts the audio service on the current track. The receiver
 * keeps no state of its own beyond the episode reference.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast7411_Episode$AudioCacheServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Activity whose views, fields and cache/service references every branch reads and writes.
	 */
	final Podcast7411_Episode episode;

	public Podcast7411_Episode$AudioCacheServiceReceiver(Podcast7411_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) 
		{		
			final String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
			// Only the episode's own cache file counts; this is the name onStop saves under, so
			// the menu items refresh once that cache file is loaded.
			if (fileName != null && fileName.equals("Podcast7411_cache.dat"))
			{
				episode.updateMenuItems();
			}
		}					
		else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) 
		{				
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			// The length check means an empty URI never matches, even when getCurrentUrl returns
			// its empty default for a missing item.
			if ((uri != null) && ((uri.length() > 0)) && uri.equals(episode.getCurrentUrl()))
			{
				episode.updateMenuItems();
			}
		} 
		else if 
		(
			"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
		)
		{				
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if ((uri != null) && ((uri.length() > 0)) && uri.equals(episode.getCurrentUrl()))
			{									
				// The progress bar is looked up once and kept in the episode field; if the view is
				// missing it stays null and hiding is skipped.
				if (episode.downloadProgress == null) 
				{
					episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
				}
				if (episode.downloadProgress != null) 
				{
					episode.downloadProgress.setVisibility(View.GONE);
				}
				episode.updateMenuItems();

				if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false))
				{
		            final Intent penpalIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",
		                    null,
		                    episode.getApplicationContext(),
		                    AudioService.class);																		
					// The status line shows PLAYING before the PLAY intent goes out; that intent
					// carries the current TRACK_INDEX and player type 2, which the audio service
					// receiver later filters on.
					episode.updateStatus(CacheStatus.PLAYING);

					if (uri != null && episode.audioCache != null && episode.playlist != null)
					{
						// A position of -1, used when no audio service is bound, stores only the
						// status and leaves the cached progress untouched.
						int progress = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (progress != -1)
						{
							episode.audioCache.setProgressAndStatus(uri, progress, CacheStatus.PLAYING);
						}
						else
						{
							episode.audioCache.setStatus(uri, CacheStatus.PLAYING);
						}
					}

		            penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.currentTrack);
		            penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
		            episode.startAudioService(penpalIntent);															
				}
				else
				{
					episode.updateStatus(CacheStatus.DOWNLOADED);

					if (uri != null && episode.audioCache != null && episode.playlist != null)
					{
						// Same split as the autoplay branch, but recording DOWNLOADED, so a
						// finished download keeps any position the bound service reports.
						int progress = episode.audioService != null ? episode.audioService.getPosition() : -1;
						if (progress != -1)
						{
							episode.audioCache.setProgressAndStatus(uri, progress, CacheStatus.DOWNLOADED);
						}
						else
						{
							episode.audioCache.setStatus(uri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) 
		{
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if ((uri != null) && ((uri.length() > 0)) && uri.equals(episode.getCurrentUrl()))
			{
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null)
				{									
					// After 4.5 s a CacheReceiverUpdateTask runs on the episode's handler, so the
					// deleted message stays visible until then.
					final int delay = 4500;
					episode.handler.postDelayed(
							new CacheReceiverUpdateTask(this),											
							delay);
				}

				Toast.makeText(episode, 
						context.getString(R.string.downloaded_file_deleted), 
						Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if ((uri != null) && ((uri.length() > 0)) && uri.equals(episode.getCurrentUrl()))
			{
				episode.updateStatus(CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action))
		{
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if ((uri != null) && ((uri.length() > 0)) && uri.equals(episode.getCurrentUrl()))
			{
				String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
				// A non-empty message is shown inside the error_message format; otherwise the
				// generic ERROR label is used. The menu is refreshed either way.
				if (message != null && message.length() > 0)
				{
					episode.setStatusText(context.getString(R.string.error_message, message));
				}
				else
				{
					episode.updateStatus(CacheStatus.ERROR);
				}
				episode.updateMenuItems();
			}
		}
		else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) 
		{
			// STATUS_CHANGE carries the file in the FILE extra rather than FROM_URI.
			final String audioUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
			if (audioUri != null && audioUri.length() > 0)
			{					
				if (audioUri.equals(episode.getCurrentUrl())) 
				{
					final String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
					if (statusString != null) 
					{
						// The STATUS string must name a CacheStatus constant; Enum.valueOf throws
						// IllegalArgumentException otherwise.
						CacheStatus status = CacheStatus.valueOf(statusString);
						episode.updateStatus(status);
						episode.updateMenuItems();
					}
				} 
			}
		}		
	}
}
