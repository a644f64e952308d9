/*
 * Does the same stream metadata handling for a Podcast7411 screen, writing its trackInfo fields
 * and scroll position.
 */
package com.mivorio.dev84358.app115045;

final class ShowStreamInfoListener7411
implements TrackInfoListener {
	
	ShowStreamInfoListener7411(final Podcast7411 container, final AudioItem item) {
		this.podcast = container;
		this.item = item;
	}
	
	/**
	 * Fills the track info dialog from the stream's Shoutcast metadata.
	 */
	@Override
	public final void onStreamInfo(final StreamMetadata result) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		
		// Identity comparison: only the shared empty instance or null falls back to the plain item
		// title.
		if (result == null || result == StreamMetadata.empty()) {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		} else {
			final String eol = System.getProperty("line.separator");
			
			if (result.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + eol + eol + result.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			
			// Status 0 yields the offline line and any other value yields online, followed by the
			// listener counts and bitrate on their own lines.
			podcast.trackInfoShoutcast =
			((result.getStatus() != 0) ?
				podcast.getString(R.string.metadata_status_online) :
				podcast.getString(R.string.metadata_status_offline)) + eol +
				podcast.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + eol +
				podcast.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + eol +
				podcast.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + eol +
				podcast.getString(R.string.metadata_bitrate, result.getBitrate());
		}
		
		// Blanked so values from a previously shown item never appear for a stream.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
	
    final Podcast7411 podcast;
	final AudioItem item;
}
