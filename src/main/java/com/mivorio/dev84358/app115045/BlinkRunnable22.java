package com.mivorio.dev84358.app115045;

import android.view.View;

// Toggles the visibility of the current time view so that it blinks.
final class BlinkRunnable22 implements Runnable
{
	final Podcast10528 podcast;
	BlinkRunnable22(Podcast10528 podcast) { this.podcast = podcast; }

	@Override
	public final void run()
	{
		if(podcast.timeCurrentView != null)
		{
			if(podcast.blinkVisible)
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			else
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			// blinkVisible is read before it is flipped, so successive runs alternate between visible
			// and invisible.
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
