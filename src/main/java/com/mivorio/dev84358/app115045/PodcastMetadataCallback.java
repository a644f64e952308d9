package com.mivorio.dev84358.app115045;

/**
 * Metadata path: the title and description always come from the item. Artist, album and year are
 * blank when metadata is null, and the Shoutcast text is always empty.
 */
final class PodcastMetadataCallback implements MetadataCallback {
	final Podcast378 podcast;
	final AudioItem item;

	PodcastMetadataCallback(Podcast378 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(TrackMetadata metadata) 
	{
		this.podcast.removeDialog(3);
		
		this.podcast.trackInfoTask = null;

		// Track info always uses the item title
		this.podcast.trackInfoTitle = this.item.getTitle();
		
		if(metadata != null) {
			// Get what we can out of the metadata
			this.podcast.trackInfoArtist = metadata.getArtist();
			this.podcast.trackInfoAlbum = metadata.getAlbum();
			this.podcast.trackInfoYear = metadata.getYear();
		} else {
			// Reset all the values to empty strings
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}

		// As we've got only metadata, no Shoutcast info is available
		this.podcast.trackInfoShoutcast = "";
		
		// Always set the description to the item's description
		this.podcast.trackInfoDescription = this.item.getDescription();
		
		// Set up the display
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoItem = null;
		this.podcast.showDialog(2);

		// Analytics
		Analytics.trackEvent(
				"Podcast", 
				"Show Track Info",
				"MediaMetadata");
	}
}
