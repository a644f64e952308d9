package com.mivorio.dev84358.app115045;

/**
 * A track info callback for retrieving media metadata.
 * 
 */
final class Podcast380MediaMetadataCallback implements MetadataCallback {

	/** Parent Activity. */
	final Podcast380 podcast;

	/** The item. */
	final AudioItem item;

	Podcast380MediaMetadataCallback(final Podcast380 podcast, final AudioItem item) {

		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(final TrackMetadata metadata) {

		// remove the waiting dialog...
		podcast.removeDialog(3);

		// clear the track info...
		podcast.trackInfoTask = null;

		// prefer the title associated with the item.
		podcast.trackInfoTitle = item.getTitle();

		// A null result is not treated as an error; the dialog shows the title with blank artist,
		// album and year.
		if(metadata != null) {

			// get the metadata...
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();

		} else {

			// treat empty "no data" case as a normal case, but without any
			// metadata text...
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}

		// no shoutcast info available for this case...
		podcast.trackInfoShoutcast = "";

		// cache the description...
		podcast.trackInfoDescription = item.getDescription();

		// populate the dialog views...
		podcast.trackInfoScrollY = 0;

		// flag the dialog as showing...
		podcast.showingTrackInfo = true;

		// and show the dialog...
		podcast.trackInfoItem = null;
		// All fields are set, the views are filled and showingTrackInfo is set before the dialog
		// is shown.
		podcast.showDialog(2);

		// analytics
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
};
