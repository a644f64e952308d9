package com.mivorio.dev84358.app115045;

import android.widget.Toast;

/**
 * Error path for track info: drops dialog 3, then shows a long toast on the activity.
 */
final class PodcastTrackInfoErrorRunnable implements Runnable {
	final Podcast378 podcast;

	PodcastTrackInfoErrorRunnable(Podcast378 podcast) 
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void run() 
	{
		this.podcast.removeDialog(3);
		
		// Show a toast to indicate that we've encountered an error
		Toast.makeText(
				this.podcast, 
				R.string.unable_to_get_track_info, 
				Toast.LENGTH_LONG).show();
	}
}
