package com.mivorio.dev84358.app115045;

import android.content.DialogInterface;

// Marks the track info dialog as no longer shown when OK is pressed
final class Podcast384OkListener implements DialogInterface.OnClickListener {
	final Podcast384 podcast;
	
	Podcast384OkListener(final Podcast384 podcast) {
		this.podcast = podcast;
	}
	
    @Override
    public final void onClick(final DialogInterface dialog, final int id) {
    	// This clears the same flag as the cancel listener.
    	podcast.showingTrackInfo = false;
    }
}
