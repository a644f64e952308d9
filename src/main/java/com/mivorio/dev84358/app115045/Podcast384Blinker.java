package com.mivorio.dev84358.app115045;

import android.view.View;

// This will simply cause the top time display to blink
final class Podcast384Blinker implements Runnable {
	final Podcast384 podcast;
	
	Podcast384Blinker(final Podcast384 podcast) {
		this.podcast = podcast;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
	    // Each run inverts blinkVisible, the blink phase.
	    if (podcast.timeCurrentView != null) {
	        // Toggle the visibility of the time line
	    	if (podcast.blinkVisible)
	    		podcast.timeCurrentView.setVisibility(View.VISIBLE);
	    	else
	    		podcast.timeCurrentView.setVisibility(View.INVISIBLE);
	    	podcast.blinkVisible = !podcast.blinkVisible;
	    }
	}
}
