package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

/**
 * Scrolls Podcast376's track info dialog to the saved offset trackInfoScrollY.
 */
final class Podcast376ScrollRunnable implements Runnable {
	final Podcast376 podcast;
	final ScrollView scrollView;

	Podcast376ScrollRunnable(Podcast376 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
