/*
 * Connects the episode screen to the audio service and settles which playlist both use. If the
 * screen has a playlist, it adopts the service's copy when they share a source. It installs its
 * own when the service's playlist is empty or idle. If the screen has no playlist, it takes the
 * service's playlist if that playlist belongs to this class. Disconnect clears the reference and
 * the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection3 implements ServiceConnection {

	EpisodeServiceConnection3(Podcast7404_Episode episodeActivity) {
		episode = episodeActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		episode.audioService = (AudioService) ((ServiceBinder) binder).getService();

		if(episode.audioService != null) {
			episode.audioServiceBound = true;
			episode.updateSeekBar();
			if(episode.playlist != null) {
				Playlist playlist = episode.audioService.getPlaylist();
				if(playlist != null && playlist.size() != 0) {
					if(episode.playlist.isSameSource(playlist)) {
						episode.playlist = playlist;
					} else if(playlist.getPlayerState() != PlaybackState.Preparing && playlist.getPlayerState() != PlaybackState.Playing && playlist.getPlayerState() != PlaybackState.Paused) {
						// Another source's playlist is replaced only when it is not preparing,
						// playing or paused; an active one is left in place.
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.applyPlaylist();
					}
				} else {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				}
				episode.invalidateOptionsMenu();
				// Time updates restart only when the service is paused on the very item this
				// screen shows at the same index.
				if(episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.playbackState == PlaybackState.Paused) {
					AudioItem audioitem = episode.playlist.getCurrentItem();
					if(audioitem != null && audioitem.isSameAs(episode.audioService.getCurrentItem())) {
						episode.startTimeUpdates();
					}
				}
			} else {
				Playlist playlist = episode.audioService.getPlaylist();
				// A playlist is adopted only when it is non-empty, the player type is 2, and its
				// owner class name equals this class's name or this class's name contains its
				// owner name.
				if(playlist != null && playlist.size() > 0 && episode.audioService.getPlayerType() == 2) {
					String className = episode.getClass().getName();
					if(className.equals(playlist.getOwnerClassName()) || className.contains(playlist.getOwnerName())) {
						episode.playlist = playlist;
						Podcast7404_Episode.showTrack(episode, episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.audioServiceBound = false;
		episode.audioService = null;
	}

	final Podcast7404_Episode episode;
}
