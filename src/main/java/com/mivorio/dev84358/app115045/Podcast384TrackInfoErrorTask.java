package com.mivorio.dev84358.app115045;

import android.widget.Toast;

// Reports that the track info could not be retrieved
final class Podcast384TrackInfoErrorTask implements Runnable {
	final Podcast384 podcast;

	Podcast384TrackInfoErrorTask(
			final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Only the progress dialog goes away. The task and showingTrackInfo are left untouched,
		// and no track info dialog opens.
		podcast.removeDialog(3);
		
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
