/*
 * Scrolls the given ScrollView vertically to the screen's saved track-info offset, with the
 * horizontal position held at zero.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

/**
 * A scroll fix...
 * 
 */
final class Podcast380ScrollRunnable implements Runnable {

	final Podcast380 podcast;

	final ScrollView view;

	Podcast380ScrollRunnable(final Podcast380 podcast, final ScrollView view) {

		this.podcast = podcast;
		this.view = view;
	}

	@Override
	public final void run() {

		// The offset is read when the task runs, not when it is constructed.
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
};
