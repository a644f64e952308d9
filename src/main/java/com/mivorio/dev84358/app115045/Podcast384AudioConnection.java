package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Audio playback service connection
final class Podcast384AudioConnection implements ServiceConnection {
	final Podcast384 podcast;
	
	Podcast384AudioConnection(final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
	 */
	@Override
	public final void onServiceConnected(final ComponentName className, 
			final IBinder service) {
		// Get the service
		podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
		// The flag is set before the null check on audioService.
		podcast.serviceBound = true;
		podcast.getLogTag();
		
        // Give the service our playlist, or take over the one it already
        // has if it holds the same items
		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist p = podcast.audioService.getPlaylist();

			// The service has no items, so it takes our playlist along with the current caching
			// setting.
			if (p == null || p.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.refresh();
				podcast.audioService.setCachingEnabled(podcast.isCachingEnabled());
			} else {
				// With the same items, we take the service's instance and give it to the adapter,
				// so the list shows the service's live state. If the items differ, the service's
				// playlist is left as it is.
				if (podcast.playlist.hasSameItems(p)) {
					podcast.playlist = p;
					podcast.audioService.refresh();
					podcast.audioService.setCachingEnabled(podcast.isCachingEnabled());
					podcast.isCachingEnabled();

	            	final EpisodeListAdapter listAdapter = (EpisodeListAdapter) podcast.getListAdapter();
	            	if (listAdapter != null) {
		            	listAdapter.setPlaylist(p);
	            	}
				}
			}
			podcast.isCachingEnabled();
			podcast.updateDownloadItems();

			// A sync left pending is carried out only here, once the service is available.
			if (podcast.pendingSync) {
				podcast.queueToPlaylist();
				podcast.notifyDataChanged();
			}
		}
    	
		// Update options
		podcast.invalidateOptionsMenu();
	}
	
	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		// Only the flag is cleared. audioService keeps its reference.
		podcast.serviceBound = false;
	}
}
