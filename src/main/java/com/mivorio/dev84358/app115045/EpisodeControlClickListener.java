/*
 * Click listener that pauses the episode's playback; the second constructor takes an unused byte
 * and only delegates to the private one.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener
{
	final Podcast10527_Episode episode;
	private EpisodeControlClickListener(final Podcast10527_Episode episode) { this.episode = episode; }

	EpisodeControlClickListener(final Podcast10527_Episode episode, byte unused) { this(episode); }

	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}
