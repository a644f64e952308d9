/*
 * Each run flips the visibility of Podcast378's current-time view, with pendingFlag as the blink
 * phase.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable {
	final Podcast378 podcast;

	PodcastBlinkRunnable2(Podcast378 podcast) 
	{
		this.podcast = podcast;
	}

	@Override
	public final void run() 
	{
		// Toggle the current time's visibility to make it blink
		if(this.podcast.timeCurrentView != null) {
			// A true flag shows the view and a false flag hides it. The flag then flips, and a
			// null view leaves it untouched.
			if(this.podcast.pendingFlag) {
				this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			this.podcast.pendingFlag = !this.podcast.pendingFlag;
		}
	}
}
