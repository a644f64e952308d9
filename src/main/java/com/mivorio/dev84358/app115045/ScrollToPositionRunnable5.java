/*
 * Scrolls the given ScrollView vertically to the list screen's saved trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

class ScrollToPositionRunnable5  implements Runnable {
	final Podcast723 podcast;
	final ScrollView scrollView;
	ScrollToPositionRunnable5(Podcast723 podcast, ScrollView view) {
		this.podcast = podcast;
		this.scrollView = view;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
		
	}
}
