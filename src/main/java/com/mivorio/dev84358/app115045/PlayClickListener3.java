/*
 * On click, starts playback with the episode's chosen player type and logs a "Play" analytics
 * event for this feed.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PlayClickListener3 implements View.OnClickListener {
	private final Podcast7405_Episode episode;

	PlayClickListener3(Podcast7405_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View v) {
		episode.playTrack(episode.playerType);
		AnalyticsTracker.trackEvent("Podcast Episode", "Play", "Podcast7405");
	}
}
