/*
 * Toggles an episode screen's current-time view between visible and invisible on each run. The
 * state applied is blinkVisible's value before it is flipped, and a null view leaves the flag
 * unchanged.
 */
package com.mivorio.dev84358.app115045;

import android.view.View;

class Episode723BlinkTask implements Runnable {
	final Podcast723_Episode episode;
	Episode723BlinkTask(Podcast723_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.currentTimeView != null) {
    		if (episode.blinkVisible) {
    			episode.currentTimeView.setVisibility(View.VISIBLE);
    		} else {
    			episode.currentTimeView.setVisibility(View.INVISIBLE);
    		}

    		episode.blinkVisible = !episode.blinkVisible;
    	}
		
	}
	
	
}
