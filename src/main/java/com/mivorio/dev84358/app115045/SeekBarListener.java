/*
 * Seek bar listener for the episode screen that acts only on user-made changes; its start and stop
 * tracking callbacks do nothing.
 */
package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

final class SeekBarListener
			implements SeekBar.OnSeekBarChangeListener
{

		@Override
		public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			boolean samePlaylist;
			// With no audio service bound, user changes are ignored entirely, so neither the time
			// text nor the cached progress moves.
			if(fromUser && episode.audioService != null)
			{
				Playlist playlist = episode.playlist;
				samePlaylist = false;
				if(playlist != null)
				{
					Playlist servicePlaylist = episode.audioService.getPlaylist();
					boolean sameSource = episode.playlist.isSameSource(servicePlaylist);
					samePlaylist = false;
					if(sameSource)
						samePlaylist = true;
				}
				// The player seeks only when it is on this screen's playlist source and track.
				// Otherwise only the shown time and the cached progress for the current URI
				// change; for example, dragging to 90000 on another track stores 90000 without
				// seeking.
				if(samePlaylist && episode.audioService.getTrackIndex() == episode.currentTrack)
				{
					episode.audioService.seekTo(progress);
				}
				episode.setTimeCurrent(TimeFormatter.formatMillis(progress));
				if(episode.audioCacheService != null)
				{
					episode.audioCacheService.setProgress(episode.getCurrentUri(), progress);
				}
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekbar)
		{
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekbar)
		{
		}

final Podcast7404_Episode episode;

SeekBarListener(Podcast7404_Episode episodeActivity)
{
	episode = episodeActivity;
}
}
