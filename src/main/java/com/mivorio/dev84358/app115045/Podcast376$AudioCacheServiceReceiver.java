/*
 * Reacts to broadcasts from the audio cache service on behalf of a Podcast376 screen, reading and
 * writing that activity's package-visible fields directly. Status changes and a newly loaded cache
 * file redraw the list, so each row's download indicator follows the cache. A finished or already
 * cached download can start playback of the matching playlist row when the broadcast carries the
 * autoplay flag. Deletions and errors only show toasts. Each url-based branch first maps the url
 * extra to a playlist index and ignores urls the current playlist does not contain. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

// Receiver not registered statically:
public class Podcast376$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose playlist, bound services, cache load task and list adapter every branch
	 * reads or replaces.
	 */
	final Podcast376 activity;
	
	public Podcast376$AudioCacheServiceReceiver(Podcast376 activity) {
		super();
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Rows take their cache state from the adapter's data, so invalidating the adapter
            // redraws every download indicator at once.
            BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else if (   "com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
        		|| "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String downloadedUrl = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if ((downloadedUrl != null) && (downloadedUrl.length() > 0)) {
				// -1 stays the "not found" value when there is no playlist, so a download for a
				// url outside this playlist is ignored.
				int index = -1;
				if (activity.playlist != null) {
					index = activity.playlist.indexOfUri(downloadedUrl);
				}
				if (index != -1) {
			        // AUTOPLAY defaults to false. This is the flag the "download and play" context
			        // command sets to true when it sends its DOWNLOAD intent.
			        if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
			        	if (activity.service != null) {
								// The service is switched to this screen's playlist before the
								// play intent goes out, so TRACK_INDEX is read against this
								// playlist's numbering. If the service is not bound yet, the play
								// intent is still sent.
								activity.service.setPlaylist(activity.playlist);
								activity.service.applyPlaylist();
								activity.service.setManualControl(true);					        		
			        	}
				        Intent localIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, activity, AudioService.class);
				        localIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
				        localIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
		                activity.startService(localIntent);    
						// Binds the service only if it is neither bound nor binding, so the
						// activity then receives the connection for the playback it just started.
						activity.startAudioService();
			        }
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
			String fileUrl = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
			if ((fileUrl != null) && (fileUrl.length() > 0)) {
				if (activity.playlist != null) {
					int index = activity.playlist.indexOfUri(fileUrl);
					if (index != -1) {
						// Only informs the user. The playlist row itself is left in place.
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();                        										
					}
				}
			}
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            // Only a LOADED broadcast for this screen's cache file triggers a reload. LOADED
            // broadcasts for other files are ignored.
            if ((filename != null) && filename.equals("Podcast376_cache.dat")) {
            	if (activity.cacheLoadTask != null) {
            		// The running load is cancelled and a new task replaces it in the shared
            		// field. onStop also cancels whatever task this field holds.
            		activity.cacheLoadTask.cancel(true);
            	}
            	activity.cacheLoadTask = new CacheLoadTask(activity);
            	if (activity.cacheLoadTask != null) {
            		activity.cacheLoadTask.execute();
            	}
                
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
			
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
			
		} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
            if ((message != null) && (message.length() > 0)) {
            	// A missing or empty message shows nothing.
            	Toast.makeText(activity, message, Toast.LENGTH_LONG).show();						
            }
		}
	}
}
