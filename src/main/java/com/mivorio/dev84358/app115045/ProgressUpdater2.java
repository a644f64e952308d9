/*
 * Runnable that copies the audio service's position to the podcast seek bar and time text,
 * reposting itself every 1000 ms while playing. It stops silently if the service or seek bar is
 * missing.
 */
package com.mivorio.dev84358.app115045;

final class ProgressUpdater2 implements Runnable
{
	final Podcast7404 podcast;

	ProgressUpdater2(Podcast7404 podcast7404)
	{
		podcast = podcast7404;
	}

	@Override
	public final void run()
	{
		if(podcast.audioService == null) {
			return;
		}
		if(podcast.seekBar == null) {
			return;
		}
		int progress = podcast.audioService.getPosition();
		// A position of -1 is still written to the seek bar, but the text shows 0:00 instead of a
		// formatted time.
		if(progress != -1)
		{
			podcast.seekBar.setProgress(progress);
			podcast.setCurrentTimeText(TimeFormatter.formatMillis(progress));
		} else
		{
			podcast.seekBar.setProgress(progress);
			podcast.setCurrentTimeText("0:00");
		}
		if(podcast.audioService.isPlaying())
		{
			podcast.seekBar.postDelayed(podcast.updateRunnable, 1000L);
			return;
		} else
		{
			return;
		}
	}
}
