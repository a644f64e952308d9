package com.mivorio.dev84358.app115045;

/**
 * Copies the audio service's position to the episode's seek bar and time text, and reposts
 * seekBarUpdater each second while playing.
 */
final class EpisodeProgressRunnable implements Runnable
{
	final Podcast10527_Episode episode;
	EpisodeProgressRunnable(Podcast10527_Episode episode) { this.episode = episode; }

	@Override
	public final void run()
	{
		if((episode.seekBar != null) && (episode.audioService != null))
		{
			if(episode.audioService.isPlaying() || episode.audioService.isPaused())
			{
				boolean activePlaylist = (episode.playlist != null) && (episode.playlist.isSameSource(episode.audioService.getPlaylist()));
				// Progress is shown only when the service is on this episode's track in the same
				// playlist; a position of zero or below shows 0:00.
				if(activePlaylist && (episode.audioService.getTrackIndex() == episode.trackIndex))
				{
					int pos = episode.audioService.getPosition();
					if(pos > 0)
					{
						episode.seekBar.setProgress(pos);
						episode.showCurrentTime(TimeFormatter.formatMillis(pos));
					}
					else
					{
						episode.seekBar.setProgress(0);
						episode.showCurrentTime("0:00");
					}
				}
				// While paused, seekBarUpdater is not reposted.
				if(episode.audioService.isPlaying())
					episode.seekBar.postDelayed(episode.seekBarUpdater, 1000);
			}
		}
	}
}
