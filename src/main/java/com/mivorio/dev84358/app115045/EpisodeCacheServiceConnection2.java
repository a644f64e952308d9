/*
 * Connects the episode screen to the audio cache service. On connect it stores the service, marks
 * it bound and asks it to load its data file. For the shown track it then refreshes the cache
 * status and the download menu. On disconnect it clears the reference and the bound flag.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheServiceConnection2 implements ServiceConnection  {

	EpisodeCacheServiceConnection2(Podcast7404_Episode episodeActivity) {
		episode = episodeActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		episode.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		episode.cacheServiceBound = true;
		if(episode.audioCacheService != null) {
			episode.audioCacheService.requestLoad("Podcast7404_cache.dat");
			if(episode.playlist != null) {
				AudioItem audioitem = episode.playlist.getItem(episode.currentTrack);
				if(audioitem != null) {
					episode.updateCacheStatus(audioitem.getUri());
					if(episode.audioService != null) {
						// The seek position is restored from the cache only when the player is not
						// on this playlist source and this exact track index. With no audio
						// service bound, it is always restored.
						boolean onCurrentTrack = false;
						if(episode.playlist.isSameSource(episode.audioService.getPlaylist())) {
							int trackIndex = episode.audioService.getTrackIndex();
							onCurrentTrack = false;
							if(trackIndex == episode.currentTrack) {
								onCurrentTrack = true;
							}
						}
						if(!onCurrentTrack) {
							episode.updateSeekFromCache(audioitem.getUri());
						}
					} else {
						episode.updateSeekFromCache(audioitem.getUri());
					}
				}
				// The download menu is refreshed even when the current track index yields no item.
				episode.updateDownloadMenu();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheServiceBound = false;
		episode.audioCacheService = null;
	}

	final Podcast7404_Episode episode;
}
