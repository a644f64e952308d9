/*
 * Handles a stream-info result for the given item on the Podcast7405 activity. It removes dialog
 * 3, clears infoLoadingTask and fills the track-info fields before opening dialog 2. The title may
 * carry the song name and a stats block is built from the metadata. Artist, album and year are
 * always left blank.
 */
package com.mivorio.dev84358.app115045;

// Fills the track info dialog with the stream metadata of the given item.
final class ShowStreamInfoListener implements TrackInfoListener {
	private final Podcast7405 podcast;
	private final AudioItem item;

	ShowStreamInfoListener(Podcast7405 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void onStreamInfo(StreamMetadata info) {
		podcast.removeDialog(3);

		podcast.infoLoadingTask = null;

		// Both null and the StreamMetadata.empty() instance, checked by identity, give just the
		// item title and no statistics.
		if (info == null || info == StreamMetadata.empty()) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			String separator = System.getProperty("line.separator");

			// Build the message to display.
			if (info.getSongTitle().length() > 0) {
				// A song title is appended after a blank line; an empty song title leaves only the
				// item title.
				podcast.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// The first stats line reads online for any nonzero status and offline for zero; the
			// rest come from formatted resources.
			podcast.trackInfoShoutcast = (info.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline))
				+ separator
				+ podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
				+ separator
				+ podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
				+ separator
				+ podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners())
				+ separator
				+ podcast.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";

		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;

		// Clearing the item means a saved state won't trigger another fetch.
		podcast.trackInfoItem = null;

		podcast.showDialog(2);

		AnalyticsTracker.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
