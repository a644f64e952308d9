/*
 * Connects Podcast7407_Episode to the audio service and reconciles their playlists. If the episode
 * has a playlist, the service is given it when its own is empty, or when it holds a different
 * source that is not preparing, playing or paused. When both share a source, the episode takes the
 * service's playlist object. If the episode has no playlist, it adopts a non-empty service
 * playlist owned by this activity class and shows that playlist's current track.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaylistServiceConnection implements ServiceConnection {
    final Podcast7407_Episode episode;

    EpisodePlaylistServiceConnection(Podcast7407_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        episode.audioService = (AudioService) ((ServiceBinder) service).getService();
		if (episode.audioService != null) {
			episode.serviceBound = true;
			// The progress display is refreshed as soon as the service is known, before any
			// playlist handling.
			episode.updateProgressDisplay();
			if (episode.playlist != null) {
				Playlist service_playlist = episode.audioService.getPlaylist();
				if (service_playlist == null || service_playlist.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				} else if (episode.playlist.isSameSource(service_playlist)) {
					episode.playlist = service_playlist;
				} else if (service_playlist.getPlayerState() != PlaybackState.Preparing && service_playlist.getPlayerState() != PlaybackState.Playing && service_playlist.getPlayerState() != PlaybackState.Paused) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				}
				episode.invalidateOptionsMenu();
				if (episode.audioService != null) {
					int service_track = episode.playlist.getCurrentIndex();
					// Progress updates are stopped only when the service is paused on the
					// episode's current index and the items match.
					if (service_track == episode.currentTrackIndex && episode.audioService.playbackState == PlaybackState.Paused) {
						AudioItem service_track_item = episode.playlist.getCurrentItem();
						if (service_track_item != null && service_track_item.isSameAs(episode.audioService.getCurrentItem())) {
							episode.stopProgressUpdates();
						}
					}
				}
			} else {
				// Take over the service's playlist when it belongs to this activity
				Playlist service_playlist = episode.audioService.getPlaylist();
				// Only a player type of 2 is considered for takeover.
				if (service_playlist != null && service_playlist.size() > 0 && episode.audioService.getPlayerType() == 2) {
					String episodeName = episode.getClass().getName();
					String playlistName = service_playlist.getOwnerClassName();
					// Ownership matches if the owner class name equals this class's name or if the
					// class name contains the owner name.
					if (episodeName.equals(playlistName) || episodeName.contains(service_playlist.getOwnerName())) {
						episode.playlist = service_playlist;
						episode.showTrack(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the service reference and the flag are cleared; a playlist adopted from the service
        // stays on the episode.
        episode.serviceBound = false;
		episode.audioService = null;
	}
}
