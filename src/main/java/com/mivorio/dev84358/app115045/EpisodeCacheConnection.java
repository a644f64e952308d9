/*
 * Binds the episode screen to the audio cache service. On connect it stores the service, loads the
 * cache file, and refreshes the current track's status. When that track is not the one the audio
 * service plays, it also refreshes the saved progress, then updates the menu. On disconnect it
 * clears both the flag and the service field.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
	final Podcast10526_Episode episode;
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service) {
		this.episode.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// The bound flag is set before the null check, so it reflects the connection and not
		// whether getService returned a service.
		this.episode.cacheServiceBound = true;
		if (this.episode.audioCacheService != null) {
			this.episode.audioCacheService.requestLoad("Podcast10526_cache.dat");
			if (this.episode.playlist != null) {
				final AudioItem current = this.episode.playlist.getItem(this.episode.trackIndex);
				if (current != null) {
					this.episode.updateStatusFor(current.getUri());
					if (this.episode.audioService != null) {
						boolean playlistMatch = false;
						boolean playingMatch = false;
						playlistMatch = this.episode.playlist.isSameSource(this.episode.audioService.getPlaylist());
						// Saved progress is loaded only when the service is not on this list at
						// this screen's track index; otherwise the live position drives the seek
						// bar.
						playingMatch = playlistMatch && this.episode.audioService.getTrackIndex() == this.episode.trackIndex;
						if (!playingMatch) {
							this.episode.updateProgressFor(current.getUri());
						}
					} else {
						this.episode.updateProgressFor(current.getUri());
					}
				}
				this.episode.updateMenuItems();
			}			
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		this.episode.cacheServiceBound = false;
		this.episode.audioCacheService = null;
	}
	
	EpisodeCacheConnection(final Podcast10526_Episode episode) {
		this.episode = episode;
	}
	
}
