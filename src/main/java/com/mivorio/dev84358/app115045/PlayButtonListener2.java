/*
 * Click handler that starts the episode in its current player mode and logs a play event to
 * analytics.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PlayButtonListener2 implements View.OnClickListener {
	final Podcast377_Episode episode;

	private PlayButtonListener2(Podcast377_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * The byte argument is unused. This constructor only forwards to the private one.
	 */
	PlayButtonListener2(Podcast377_Episode podcast_Episode, byte b2) 
	{
		this(podcast_Episode);
	}

	@Override
	public final void onClick(View v) 
	{
		// Set the current track running
		this.episode.playWithMode(this.episode.playerMode);
		
		// Analytics
		Analytics.trackEvent(
				"Podcast Episode", 
				"Play", 
				"Podcast377");
	}
}
