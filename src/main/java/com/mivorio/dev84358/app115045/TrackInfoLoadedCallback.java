/*
 * Turns a stream-info lookup result into Podcast378's track-info fields, removes progress dialog 3
 * and shows info dialog 2. With usable metadata, the title may gain the song title and a
 * multi-line status text is built. Otherwise only the item title is used and the status text is
 * empty. Artist, album and year are cleared in both cases.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoLoadedCallback implements TrackInfoListener {
	final Podcast378 podcast;
	final AudioItem item;

	TrackInfoLoadedCallback(Podcast378 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata streamMetadata) 
	{
		// Close the progress dialog
		this.podcast.removeDialog(3);
		
		// With the task cleared first, a cancel of the progress dialog after this point no longer
		// cancels anything.
		this.podcast.trackInfoTask = null;
		
		// Both null and the object returned by StreamMetadata.empty() count as no data. Note that
		// != compares references, not contents.
		if((streamMetadata != null)&&(streamMetadata != StreamMetadata.empty())) {
			// Build a status line
			final String NEWLINE = System.getProperty("line.separator");
			
			// We may have a modified title
			if(streamMetadata.getSongTitle().length() > 0) {
				// Example: item title Show and song title Song give Show, a blank line, then Song.
				// An empty song title leaves the item title unchanged.
				this.podcast.trackInfoTitle = this.item.getTitle() + NEWLINE + NEWLINE + streamMetadata.getSongTitle();
			} else {
				this.podcast.trackInfoTitle = this.item.getTitle();
			}
			
			// Build info
			String statusText = 
				(streamMetadata.getStatus() != 0) ?
						this.podcast.getString(R.string.metadata_status_online) :
						this.podcast.getString(R.string.metadata_status_offline);

			// A non-zero status picked the online string. Each following line adds one formatted
			// listener count or the bitrate, separated by the platform line separator.
			statusText += NEWLINE + this.podcast.getString(
					R.string.metadata_current_listeners, 
					streamMetadata.getCurrentListeners(),
					streamMetadata.getUniqueListeners());
			statusText += NEWLINE + this.podcast.getString(
					R.string.metadata_peak_listeners,
					streamMetadata.getPeakListeners());
			statusText += NEWLINE + this.podcast.getString(
					R.string.metadata_max_listeners,
					streamMetadata.getMaxListeners());
			statusText += NEWLINE + this.podcast.getString(
					R.string.metadata_bitrate,
					streamMetadata.getBitrate());
			
			this.podcast.trackInfoShoutcast = statusText;
		} else {
			this.podcast.trackInfoTitle = this.item.getTitle();
			this.podcast.trackInfoShoutcast = "";
		}

		// Always empty
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		// Clearing the item marks the lookup as finished before the info dialog is shown.
		this.podcast.trackInfoItem = null;
		this.podcast.showDialog(2);
		
		// Analytics
		Analytics.trackEvent(
				"Podcast", 
				"Show Track Info",
				"7.html");
	}
}
