/*
 * Scrolls the given view to x 0 and the screen's stored trackInfoScrollY, restoring whatever
 * offset was last saved.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	final Podcast10526 podcast;
	final ScrollView scrollView;
	
	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
	
	ScrollToBottomRunnable(final Podcast10526 parent, final ScrollView scrollView) {
		this.podcast = parent;
		this.scrollView = scrollView;
	}
	
}
