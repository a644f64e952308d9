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
		
        // Give the service our playlist, or take over the one it already
        // has if it is the same playlist
		if (podcast.playlist != null && podcast.audioService != null) {
			final Playlist p = podcast.audioService.getPlaylist();

			// The service has no items, so it takes our playlist along with the current caching
			// setting.
			if (p == null || p.size() == 0) {
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.applyPlaylist();
				podcast.audioService.setCachingEnabled(Podcast384.downloadMenuEnabled);
			} else {
				// With the same playlist, we take the service's instance and give it to the adapter,
				// so the list shows the service's live state. If it is another playlist, the
				// service's is left as it is.
				if (podcast.playlist.isSameSource(p)) {
					podcast.playlist = p;
					podcast.audioService.applyPlaylist();
					podcast.audioService.setCachingEnabled(Podcast384.downloadMenuEnabled);

	            	final PlaylistAdapter listAdapter = (PlaylistAdapter) podcast.getListAdapter();
	            	if (listAdapter != null) {
		            	listAdapter.setPlaylist(p);
	            	}
				}
			}
			Podcast384.updatePlayerViews(podcast);

			// A sync left pending is carried out only here, once the service is available.
			if (podcast.pendingSync) {
				podcast.updateListAdapter(podcast.getListView());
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
