/*
 * Scrolls the given view to x 0 and the saved trackInfoScrollY; it reaches the top only when that
 * offset is 0.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollToTopRunnable implements Runnable {
	private final Podcast7405 podcast;
	private final ScrollView scrollView;

	ScrollToTopRunnable(Podcast7405 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
