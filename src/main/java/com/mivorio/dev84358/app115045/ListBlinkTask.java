/*
 * Toggles the list screen's current-time view between visible and invisible on each run. The state
 * applied is blinkShown's value before it is flipped.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

class ListBlinkTask implements Runnable {
	final Podcast723 podcast;
	ListBlinkTask(Podcast723 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		if (podcast.currentTimeView != null) {
    		if (podcast.blinkShown) {
    			podcast.currentTimeView.setVisibility(View.VISIBLE);
    		} else {
    			podcast.currentTimeView.setVisibility(View.INVISIBLE);
    		}

    		podcast.blinkShown = !podcast.blinkShown;
    	}
		
	}
	
	
}
