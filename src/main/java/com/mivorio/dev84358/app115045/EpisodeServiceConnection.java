/*
 * Binds the episode screen to the audio service and reconciles playlists. If the screen has its
 * own list, it hands that list to a service that is empty or idle on another list. It adopts the
 * service's list when both are the same source, and leaves a preparing, playing or paused foreign
 * list alone. It then resumes the time display if this track is the paused one. If the screen has
 * no list, it takes over the service's list when the owner matches this class and shows that
 * list's current track.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
	final Podcast10526_Episode episode;
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (this.episode.audioService != null) {
			// Unlike the cache connection, serviceBound is set only when getService returned a
			// service.
			this.episode.serviceBound = true;
			this.episode.updateSeekBar();
			if (this.episode.playlist != null) {
				final Playlist servicePlaylist = this.episode.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0 ) {
					this.episode.audioService.setPlaylist(this.episode.playlist);
					this.episode.audioService.applyPlaylist();
				} else {
					if (this.episode.playlist.isSameSource(servicePlaylist)) {
						// Adopting the service's instance keeps the screen on the same object that
						// playback advances.
						this.episode.playlist = servicePlaylist;
					} else if (servicePlaylist.getPlayerState() == PlaybackState.Preparing ||
								servicePlaylist.getPlayerState() == PlaybackState.Playing ||
								servicePlaylist.getPlayerState() == PlaybackState.Paused) {
						// Do Nothing
					} else {
						this.episode.audioService.setPlaylist(this.episode.playlist);
						this.episode.audioService.applyPlaylist();
					}
				}
				this.episode.invalidateOptionsMenu();
				if (this.episode.audioService != null) {
					// The time task resumes only when the list's current index is this screen's
					// track, the service is paused, and the items match. For example, it resumes
					// when paused on track 4 while viewing track 4.
					if (this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.playbackState == PlaybackState.Paused) {
						final AudioItem current = this.episode.playlist.getCurrentItem();
						if (current != null && current.isSameAs(this.episode.audioService.getCurrentItem())) {
							this.episode.startTimeTask();
						}
					}
				}
			} else {
				final Playlist servicePlaylist = this.episode.audioService.getPlaylist();
				// Without our own playlist, the service's list is adopted only if it is non-empty,
				// getPlayerType() is 2, and its class name or class key matches this class.
				if (servicePlaylist != null && servicePlaylist.size() > 0 && 
						this.episode.audioService.getPlayerType() == 2) {
					final String thisClassName = this.episode.getClass().getName();
					// The match passes if the full class name equals the owner class name, or if
					// it merely contains the owner name as a substring.
					final boolean classMatch = thisClassName.equals(servicePlaylist.getOwnerClassName()) ||
												thisClassName.contains(servicePlaylist.getOwnerName());
					if (classMatch) {
						this.episode.playlist = servicePlaylist;
						// showTrack moves the screen to whatever index the service's list is on.
						this.episode.showTrack(this.episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		this.episode.serviceBound = false;
		this.episode.audioService = null;
	}
	
	EpisodeServiceConnection(final Podcast10526_Episode episode) {
		this.episode = episode;
	}
	
}
