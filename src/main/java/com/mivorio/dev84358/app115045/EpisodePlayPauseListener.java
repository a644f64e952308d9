/*
 * A click handler whose only action is asking the episode screen to pause playback; any view it is
 * attached to makes the same call.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class EpisodePlayPauseListener implements View.OnClickListener {
	final Podcast10526_Episode episode;
	
	@Override
	public final void onClick(final View v) {
		this.episode.pausePlayback();
	}
	
	EpisodePlayPauseListener(final Podcast10526_Episode episode) {
		this.episode = episode;
	}

}
