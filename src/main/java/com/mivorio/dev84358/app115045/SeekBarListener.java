package com.mivorio.dev84358.app115045;

import android.widget.SeekBar;

/**
 * Seeks playback and stores the position when the user drags the episode's seek bar.
 */
final class SeekBarListener
			implements SeekBar.OnSeekBarChangeListener
{

		@Override
		public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			boolean flag;
			// Progress changes made by code, such as the progress updater, are ignored.
			if(fromUser && episode.audioService != null)
			{
				Playlist playlist = episode.playlist;
				flag = false;
				if(playlist != null)
				{
					Playlist playlist1 = episode.audioService.getPlaylist();
					boolean flag1 = episode.playlist.isSameSource(playlist1);
					flag = false;
					if(flag1)
						flag = true;
				}
				// The player seeks only when it holds this playlist at this track. Otherwise only
				// the label and the saved position change.
				if(flag && episode.audioService.getTrackIndex() == episode.currentTrack)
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

SeekBarListener(Podcast7404_Episode episode1)
{
	episode = episode1;
}
}
