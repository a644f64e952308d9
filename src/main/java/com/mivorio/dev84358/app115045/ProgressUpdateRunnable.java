/*
 * Copies the audio service's position to the seek bar and current time text, and reposts
 * trackUpdater every second while playing.
 */
package com.mivorio.dev84358.app115045;

final class ProgressUpdateRunnable implements Runnable
{
	final Podcast10527 podcast;
	ProgressUpdateRunnable(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	public final void run()
	{
		if(podcast.audioService == null)
			return;
		if(podcast.seekBar != null)
		{
			final int pos = podcast.audioService.getPosition();
			// A position of -1 is still passed to the seek bar, but the time text shows 0:00.
			if(pos != -1)
			{
				podcast.seekBar.setProgress(pos);
				podcast.setCurrentTimeText(TimeFormatter.formatMillis(pos));
			}
			else
			{
				podcast.seekBar.setProgress(pos);
				podcast.setCurrentTimeText("0:00");
			}
			if(podcast.audioService.isPlaying())
				podcast.seekBar.postDelayed(podcast.trackUpdater, 1000);
		}
	}
}
