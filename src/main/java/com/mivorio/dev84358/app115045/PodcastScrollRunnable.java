/*
 * Scrolls the given view to x 0 and Podcast378's trackInfoScrollY. The info callbacks reset that
 * offset to 0 before they show the dialog.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
	final Podcast378 podcast;
	final ScrollView scrollView;

	PodcastScrollRunnable(Podcast378 podcast, ScrollView scrollView) 
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() 
	{
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
