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
		if(episode.timeCurrent != null)
		{
			// cacheBound acts as the blink toggle here and is flipped on each run.
			if(episode.cacheBound)
				episode.timeCurrent.setVisibility(View.VISIBLE);
			else
				episode.timeCurrent.setVisibility(View.INVISIBLE);
			episode.cacheBound = !episode.cacheBound;
		}
	}
}
