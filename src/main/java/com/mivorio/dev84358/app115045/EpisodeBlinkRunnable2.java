package com.mivorio.dev84358.app115045;

import android.view.View;

// Toggles the visibility of the current time view so that it blinks.
final class EpisodeBlinkRunnable2 implements Runnable
{
	final Podcast10527_Episode episode;
	EpisodeBlinkRunnable2(Podcast10527_Episode episode) { this.episode = episode; }

	@Override
	public final void run()
	{
		if(episode.currentTimeText != null)
		{
			// blinkVisible is the blink toggle, flipped on each run.
			if(episode.blinkVisible)
				episode.currentTimeText.setVisibility(View.VISIBLE);
			else
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			episode.blinkVisible = !episode.blinkVisible;
		}
	}
}
