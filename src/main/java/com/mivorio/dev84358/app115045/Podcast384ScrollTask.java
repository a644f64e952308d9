package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

// Restores the scroll position of the track info view
final class Podcast384ScrollTask implements Runnable {
	final Podcast384 podcast;
	final ScrollView view;
	
	Podcast384ScrollTask(final Podcast384 podcast, 
			final ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}
	
	@Override
	public final void run() {
		// trackInfoScrollY is read when this runs, not when it was posted. Horizontal scroll
		// always resets to 0.
		view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
