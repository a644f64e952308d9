/*
 * Binds the episode screen to the audio service and reconciles playlists. With an episode
 * playlist, the service adopts it when its own playlist is missing, empty, or from another source
 * that is not preparing, playing or paused. A same-source service playlist replaces the episode's,
 * so both share one object. Without an episode playlist, the episode takes the service's playlist
 * when the player type is 2 and the owner matches this class, then shows its current track.
 */
package com.mivorio.dev84358.app115045;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection2 implements ServiceConnection
{
	final Podcast10527_Episode episode;
	EpisodeServiceConnection2(Podcast10527_Episode episode) { this.episode = episode; }

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder b = (ServiceBinder) service;
		episode.audioService = (AudioService) b.getService();
		if(episode.audioService != null)
		{
			episode.audioServiceBound = true;
			episode.updateSeekBar();

			if(episode.playlist != null)
			{
				Playlist playlist = episode.audioService.getPlaylist();
				// A service with no playlist or an empty one takes this episode's playlist; nothing
				// starts playing here.
				if((playlist == null) || (playlist.size() == 0))
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.applyPlaylist();
				}
				else
				{
					// Sharing the service's instance means the episode reads the same current
					// index and player state the service uses.
					if(episode.playlist.isSameSource(playlist))
						episode.playlist = playlist;
					else
					{
						// Leave a playlist alone that is still preparing, playing or paused
						if((playlist.getPlayerState() == PlaybackState.Preparing) || (playlist.getPlayerState() == PlaybackState.Playing) || (playlist.getPlayerState() == PlaybackState.Paused))
						{
						}
						else
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.applyPlaylist();
						}
					}
				}
				episode.invalidateOptionsMenu();

				// stopLoading is called only when the service is paused on this episode's track
				// and its current item matches.
				if((episode.audioService != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && (episode.audioService.playbackState == PlaybackState.Paused))
				{
					AudioItem item = episode.playlist.getCurrentItem();
					if(item != null)
					{
						if(item.isSameAs(episode.audioService.getCurrentItem()))
						{
							episode.stopLoading();
						}
					}
				}
			}
			else
			{
				Playlist playlist = episode.audioService.getPlaylist();
				if((playlist != null) && (playlist.size() > 0) && (episode.audioService.getPlayerType() == 2))
				{
					String owner = episode.getClass().getName();
					// Ownership matches on the exact class name, or when the class name contains
					// the playlist's owner name.
					if((owner.equals(playlist.getOwnerClassName())) || (owner.contains(playlist.getOwnerName())))
					{
						episode.playlist = playlist;
						Podcast10527_Episode.showEpisodeTrack(episode, episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		// The service reference is cleared along with the flag, so later code sees no audio
		// service.
		episode.audioServiceBound = false;
		episode.audioService = null;
	}
}
