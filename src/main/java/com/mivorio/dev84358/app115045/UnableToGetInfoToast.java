/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched. The info
 * fields are left unchanged.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

class UnableToGetInfoToast implements Runnable {
	final Podcast723 podcast;
	UnableToGetInfoToast(Podcast723 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	
}
