package com.mivorio.dev84358.app115045;

// Used when we have shout cast metadata
final class Podcast384StreamInfoCallback implements 
		TrackInfoListener {
	final AudioItem item;
	final Podcast384 podcast;

	Podcast384StreamInfoCallback(
			final Podcast384 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	/**
	 * The progress dialog and its task are torn down first. The fields are then filled, and dialog 2
	 * is shown last, so it reads the new values.
	 */
	@Override
	public final void onStreamInfo(final StreamMetadata imd) {
		// Let dialog know what we have
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		
		// The comparison with empty() is by reference, so only that instance counts as no
		// metadata, along with null.
		if (imd == null || imd == StreamMetadata.empty()) {
			// No metadata retrieved
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			// With title "Show" and song "Tune", the result is "Show", a blank line, then "Tune".
			final String newline = System.getProperty("line.separator");			
			if (imd.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + newline + newline + imd.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// Any non-zero stream status shows as online.
			podcast.trackInfoShoutcast = 
					(imd.getStatus() != 0 ? 
					podcast.getString(R.string.metadata_status_online) : 
					podcast.getString(R.string.metadata_status_offline)) + 
				newline + 
				podcast.getString(R.string.metadata_current_listeners, 
						imd.getCurrentListeners(), imd.getUniqueListeners()) +
				newline + 
				podcast.getString(R.string.metadata_peak_listeners, imd.getPeakListeners()) +
				newline + 
				podcast.getString(R.string.metadata_max_listeners, imd.getMaxListeners()) +
				newline + 
				podcast.getString(R.string.metadata_bitrate, imd.getBitrate());
		}
		// Stream metadata carries no artist, album or year, so these are blanked and values from
		// an earlier dialog do not linger.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		// And show the dialog
		podcast.showingTrackInfo = true;
		// showingTrackInfo is set before the dialog opens. The cancel and OK listeners clear it
		// again.
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
