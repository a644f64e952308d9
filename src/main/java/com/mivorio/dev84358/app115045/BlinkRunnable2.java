package com.mivorio.dev84358.app115045;

import android.view.View;

// Toggles the visibility of the current time view so that it blinks.
final class BlinkRunnable2 implements Runnable
{
	final Podcast10527 podcast;
	BlinkRunnable2(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	public final void run()
	{
		// Without a time view nothing changes, and the flag is not flipped.
		if(podcast.currentTimeView != null)
		{
			if(podcast.deferredPlayback)
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			else
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			// The flag is read before it is flipped, so successive runs alternate between visible
			// and invisible.
			podcast.deferredPlayback = !podcast.deferredPlayback;
		}
	}
}
