/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev84358.app115045;

import android.widget.Toast;

final class ToastTrackInfoErrorRunnable implements Runnable
{
	final Podcast10527 podcast;
	ToastTrackInfoErrorRunnable(Podcast10527 podcast) { this.podcast = podcast; }

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
