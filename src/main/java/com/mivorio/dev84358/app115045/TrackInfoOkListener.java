/*
 * Resets Podcast377's showingTrackInfo flag when any dialog button is clicked. The which argument
 * is ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast377 podcast;

	TrackInfoOkListener(Podcast377 podcast) 
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		this.podcast.showingTrackInfo = false;
	}
}
