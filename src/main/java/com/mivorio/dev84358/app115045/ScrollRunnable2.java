/*
 * Runnable that scrolls the given ScrollView to the podcast screen's saved trackInfoScrollY, with
 * the horizontal offset at zero.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	final Podcast7404 podcast;
	final ScrollView view;

	ScrollRunnable2(Podcast7404 podcast7404, ScrollView scrollview) {
		podcast = podcast7404;
		view = scrollview;
	}

	@Override
	public final void run() {
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
