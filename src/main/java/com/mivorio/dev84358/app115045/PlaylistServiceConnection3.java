package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, makes the activity, service and adapter share one playlist, and starts playback.
 */
final class PlaylistServiceConnection3 implements ServiceConnection {
	final Podcast378 podcast;

	PlaylistServiceConnection3(Podcast378 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) 
	{
		// Cast the binder to the AudioService and keep a reference
		this.podcast.audioService = (AudioService)((ServiceBinder)iBinder).getService();
		this.podcast.audioServiceBound = true;

		if((this.podcast.playlist != null)&&(this.podcast.audioService != null)) {
			// Is there a playlist associated with the service?
			final Playlist audioServicePlaylist = this.podcast.audioService.getPlaylist();
			// A non-empty service playlist that does not match is left untouched. A null or empty
			// one is replaced by ours.
			if((audioServicePlaylist != null)&&(audioServicePlaylist.size() != 0)) {
				// Is the service playlist the same as the one we're editing? If so, use
				// the service's copy.
				if(this.podcast.playlist.isSameSource(audioServicePlaylist)) {
					// The adapter gets the service copy too, so all three hold the same object.
					this.podcast.playlist = audioServicePlaylist;

					this.podcast.audioService.applyPlaylist();
					this.podcast.audioService.setCachingEnabled(Podcast378.downloadEnabled);

					// Set the playlist adapter's playlist as well
					final PlaylistAdapter adapter = (PlaylistAdapter)this.podcast.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(audioServicePlaylist);
					}
				}
			} else {
				// Set the playlist first
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.applyPlaylist();
				this.podcast.audioService.setCachingEnabled(Podcast378.downloadEnabled);
			}

			Podcast378.updatePlayerViews(this.podcast);

			// The list position and state are restored only once the service is bound and a
			// restore is pending.
			if(this.podcast.listRestorePending) {
				this.podcast.refreshList(this.podcast.getListView());
			}
		}

		// Set the menu back up
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) 
	{
		// Only the flag is cleared here. The audioService reference is kept.
		this.podcast.audioServiceBound = false;
	}
}
