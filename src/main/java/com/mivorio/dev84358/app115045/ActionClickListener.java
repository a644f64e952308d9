/*
 * Click handler that pauses the episode's playback on every click. The constructor taking a byte
 * ignores that argument and only delegates.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final Podcast377_Episode episode;

	private ActionClickListener(Podcast377_Episode episode)
	{
		this.episode = episode;
	}
	
	ActionClickListener(Podcast377_Episode podcast_Episode, byte b2) 
	{
		this(podcast_Episode);
	}

	@Override
	public final void onClick(View v) 
	{
		this.episode.pausePlayback();
	}
}
