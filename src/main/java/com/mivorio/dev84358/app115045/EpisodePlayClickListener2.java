package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayClickListener2 implements View.OnClickListener
{
	final Podcast10527_Episode episode;
	private EpisodePlayClickListener2(final Podcast10527_Episode episode) { this.episode = episode; }

	EpisodePlayClickListener2(final Podcast10527_Episode episode, byte unused) { this(episode); }

	@Override
	public final void onClick(View v)
	{
		// Passes the episode's play mode to playEpisodeWith, then records a Play event.
		Podcast10527_Episode.playEpisodeWith(episode, episode.AudioPlayButtonMode);
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast10527");
	}
}
