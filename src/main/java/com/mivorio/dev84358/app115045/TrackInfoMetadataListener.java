/*
 * Builds track info from live stream metadata. It removes dialog 3 and adds the current song title
 * to the item title. Stream status and listener figures go into trackInfoShoutcast, artist, album
 * and year are blanked, and dialog 2 is shown from the top.
 */
package com.mivorio.dev84358.app115045;

class TrackInfoMetadataListener implements TrackInfoListener {
	final Podcast723 podcast;
	final AudioItem item;
	TrackInfoMetadataListener(Podcast723 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public void onStreamInfo(StreamMetadata streamMetadata) {
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		
		// The != compares references, so this check skips only the very object that empty()
		// returns.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
			String br = System.getProperty("line.separator");
			// A non-empty song title is placed two line separators below the item title; for
			// example, Show and Song give Show, a blank line, then Song.
			if (streamMetadata.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle() + br + br +
						streamMetadata.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// Status 0 reads as offline and any other value as online. Each statistic goes on its
			// own line through a formatted string resource.
			podcast.trackInfoShoutcast = 
				((streamMetadata.getStatus() != 0) ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + br +
				podcast.getString(R.string.metadata_current_listeners,
						streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()) + br +
				podcast.getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners()) + br +
				podcast.getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners()) + br +
				podcast.getString(R.string.metadata_bitrate, streamMetadata.getBitrate());
				
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		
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
	
	
}
