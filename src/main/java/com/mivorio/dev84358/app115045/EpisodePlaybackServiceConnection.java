package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackServiceConnection implements ServiceConnection {
	private final Podcast7405_Episode episode;

	EpisodePlaybackServiceConnection(Podcast7405_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		ServiceBinder binder = (ServiceBinder) arg1;

		episode.audioService = (AudioService) binder.getService();

		// When the binder yields no service, the connection is not marked bound and nothing else
		// runs.
		if (episode.audioService != null) {
			episode.audioServiceBound = true;
            episode.refreshProgress();

			if (episode.playlist != null) {
				Playlist serviceList = episode.audioService.getPlaylist();
				// An empty service takes this list. One with this feed's list is adopted so both
				// share one instance; a busy service keeps its own.
				if (serviceList == null || serviceList.size() == 0) {
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				} else {
					if (episode.playlist.isSameSource(serviceList)) {
						episode.playlist = serviceList;
					} else if (serviceList.getPlayerState() != PlaybackState.Preparing
							&& serviceList.getPlayerState() != PlaybackState.Playing
							&& serviceList.getPlayerState() != PlaybackState.Paused) {
						// Hand this playlist to the service only while it is idle.
						episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.applyPlaylist();
					}
				}
				// Refreshed after the playlist choice, whichever branch ran.
				episode.invalidateOptionsMenu();

				// Refresh the display when the current track is paused in the service.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack
						&& episode.audioService.playbackState == PlaybackState.Paused) {
					// Paused state is shown only when the item itself matches the service's item,
					// not just the index.
					AudioItem item = episode.playlist.getCurrentItem();
					if (item != null && item.isSameAs(episode.audioService.getCurrentItem())) {
						episode.stopProgressTicker();
					}
				}
			} else {
				// Adopt the service's playlist when it belongs to this activity.
				Playlist serviceList = episode.audioService.getPlaylist();
				if (serviceList != null) {
				    if (serviceList.size() > 0) {
				        // Adoption needs a non-empty list, player type 2, and ownership by exact class
				        // name or an owner id contained in it.
				        if (episode.audioService.getPlayerType() == 2) {
				            String podcastUri = episode.getClass().getName();
				            if (podcastUri.equals(serviceList.getOwnerClassName())
				                    || podcastUri.contains(serviceList.getOwnerName())) {
				                episode.playlist = serviceList;
				                // Now playing follows the adopted list's own current index.
				                episode.showTrack(episode.playlist.getCurrentIndex());
				            }
				        }
	                }
				}
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
        // The reference is cleared too, so the runnables' null checks stop them.
        episode.audioServiceBound = false;
        episode.audioService = null;
	}
}
