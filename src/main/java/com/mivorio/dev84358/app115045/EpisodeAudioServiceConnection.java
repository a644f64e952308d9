package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, reconciles the episode's playlist with the service's playlist.
 */
final class EpisodeAudioServiceConnection implements ServiceConnection {
	final Podcast377_Episode episode;

	EpisodeAudioServiceConnection(Podcast377_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) 
	{
		// Cast the binder to the AudioService and keep a reference
		this.episode.audioService = (AudioService)((ServiceBinder)iBinder).getService(); 
		if(this.episode.audioService != null) {
			// Flag that we're bound
			this.episode.audioBound = true;

			// Finish setting up the seek bar
			this.episode.setupSeekBar();

			if(this.episode.playlist != null) {
				final Playlist audioPlaylist = this.episode.audioService.getPlaylist();
				// A null or empty service playlist is replaced by ours.
				if((audioPlaylist != null)&&(audioPlaylist.size() != 0)) {
					// If the supplied playlist matches the one owned by the service, make the
					// activity's playlist match. If not, hand the service our playlist.
					if(this.episode.playlist.isSameSource(audioPlaylist)) {
						// Switch the playlist to the working set
						this.episode.playlist = audioPlaylist;
					} else {
						// Check to see if the service is playing - if so, leave it alone, if 
						// not, update its playlist
						if((audioPlaylist.getPlayerState() != PlaybackState.Preparing)&&
								(audioPlaylist.getPlayerState() != PlaybackState.Playing)&&
								(audioPlaylist.getPlayerState() != PlaybackState.Paused)) {
							this.episode.audioService.setPlaylist(this.episode.playlist);
							this.episode.audioService.applyPlaylist();
						}
					}
				} else {
					// Set the current playlist as active in the service
					this.episode.audioService.setPlaylist(this.episode.playlist);
				
					this.episode.audioService.applyPlaylist();
				}

				// Force a redraw
				this.episode.invalidateOptionsMenu();
				
				// If the service is paused on our track, show it as paused
				if((this.episode.audioService != null)&&
						(this.episode.playlist.getCurrentIndex() == this.episode.trackIndex)&&
						(this.episode.audioService.playbackState == PlaybackState.Paused)) {
					// A matching index alone is not enough: the item must also match the service's
					// current item before the episode shows as paused.
					AudioItem playlistItem = this.episode.playlist.getCurrentItem();
					if(playlistItem != null) {
						if(playlistItem.isSameAs(this.episode.audioService.getCurrentItem())) {
							this.episode.showPaused();
						}
					}
				}
			} else {
				// Get the playlist from the service and check
				final Playlist audioServicePlaylist = this.episode.audioService.getPlaylist();
				// With no playlist of our own, the service's playlist is adopted only in state 2.
				// Its owner class must be ours, or our class name must contain its owner's name.
				if((audioServicePlaylist != null)&&(audioServicePlaylist.size() > 0)) {
					// If the service is in state 2 and its playlist belongs to us, make it our new playlist
					if(this.episode.audioService.getPlayerType() == 2) {
						// What is our class name? And what playlist is assigned to the service?
						final String ourClassName = this.episode.getClass().getName();
						final String currentPlaylistIdentifier = audioServicePlaylist.getOwnerClassName();
						final String currentTitle = audioServicePlaylist.getOwnerName();

						if((ourClassName.equals(currentPlaylistIdentifier))||
								(ourClassName.contains(currentTitle))) {
							// Take the playlist from the service
							this.episode.playlist = audioServicePlaylist;

							// Seek to the current track
							this.episode.showTrack(this.episode.playlist.getCurrentIndex());
						}
					}
				}
			}
		}	
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) 
	{
		// Both the flag and the reference are cleared, so later null checks see no service.
		this.episode.audioBound = false;
		this.episode.audioService = null;
	}
}
