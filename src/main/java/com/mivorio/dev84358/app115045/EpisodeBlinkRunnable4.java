package com.mivorio.dev84358.app115045;

import android.view.View;

/**
 * Each run flips the visibility of the time text, with serviceConnected as the phase toggle. A null view
 * leaves the phase unchanged.
 */
final class EpisodeBlinkRunnable4 implements Runnable {
	final Podcast377_Episode episode;

	EpisodeBlinkRunnable4(Podcast377_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run() 
	{
		// Toggle the current time's visibility to make it blink
		if(this.episode.currentTimeText != null) {
			if(this.episode.serviceConnected) {
				this.episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				this.episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			this.episode.serviceConnected = !this.episode.serviceConnected;
		}	
	}
}
