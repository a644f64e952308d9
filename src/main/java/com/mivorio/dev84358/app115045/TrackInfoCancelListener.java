/*
 * Resets Podcast377's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast377 podcast;

	TrackInfoCancelListener(Podcast377 podcast) 
	{
		this.podcast = podcast;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		this.podcast.showingTrackInfo = false;
	}
}
