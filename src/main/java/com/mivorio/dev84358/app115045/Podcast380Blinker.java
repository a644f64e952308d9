package com.mivorio.dev84358.app115045;

import android.view.View;

// Makes the current time text blink
final class Podcast380Blinker implements Runnable {
	final Podcast380_Episode episode;
	
	Podcast380Blinker(final Podcast380_Episode episode) {
		this.episode = episode;
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
	    // Each run inverts audioCacheFlag, so successive runs alternate visible and invisible. How
	    // fast it blinks depends on whoever posts this.
	    if (episode.currentTimeText != null) {
	        // Toggle the visibility of the time line
	    	if (episode.audioCacheFlag)
	    		episode.currentTimeText.setVisibility(View.VISIBLE);
	    	else
	    		episode.currentTimeText.setVisibility(View.INVISIBLE);
	    	episode.audioCacheFlag = !episode.audioCacheFlag;
	    }
	}
}
