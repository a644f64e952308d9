/*
 * Scrolls the given scroll view to the podcast's saved vertical offset trackInfoScrollY, with the
 * horizontal offset at 0.
 */
package com.mivorio.dev84358.app115045;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
	final Podcast10527 podcast;
	final ScrollView scrollView;
	ScrollToPositionRunnable(Podcast10527 podcast, ScrollView scrollView)
	{
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
