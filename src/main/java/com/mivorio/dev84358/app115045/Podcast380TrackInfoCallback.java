package com.mivorio.dev84358.app115045;

/**
 * A ShoutCast metadata callback for retrieving stream information...
 */
final class Podcast380TrackInfoCallback implements TrackInfoListener {

	/** Parent Activity. */
	final Podcast380 podcast;

	/** The item. */
	final AudioItem item;

	Podcast380TrackInfoCallback(final Podcast380 podcast, final AudioItem item) {

		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(final StreamMetadata metadata) {

		// remove the waiting dialog...
		podcast.removeDialog(3);

		// clear the track info...
		podcast.trackInfoTask = null;

		// A null result and the empty metadata instance are both shown as the item title with no
		// stream text.
		if(metadata == null || metadata == StreamMetadata.empty()) {

			// treat empty "no data" case as a normal case, but without any
			// streaming text...
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";

		} else {

			// Line breaks use the platform separator; the song title comes after the title with one
			// blank line in between.
			final String lineSeparator = System.getProperty("line.separator");

			// get the values...
			if(metadata.getSongTitle().length() > 0) {

				// include the song title as well...
				podcast.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();

			} else {

				// title is good enough...
				podcast.trackInfoTitle = item.getTitle();
			}

			// cache shoutcast metadata, too...

			final StringBuilder shoutcast = new StringBuilder();

			// Any nonzero online status is shown as online.
			shoutcast.append((metadata.getStatus() != 0) ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)).append(lineSeparator);

			shoutcast.append(podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator);
			shoutcast.append(podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator);
			shoutcast.append(podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator);
			// The bitrate line comes last and has no trailing separator.
			shoutcast.append(podcast.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));

			podcast.trackInfoShoutcast = shoutcast.toString();
		}

		// cache empty or undefined metadata...
		podcast.trackInfoArtist = "";
		// Stream metadata has no artist, album or year, so those fields are always blank here.
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";

		// cache the description...
		podcast.trackInfoDescription = item.getDescription();

		// populate the dialog views...
		podcast.trackInfoScrollY = 0;

		// flag the dialog as showing...
		podcast.showingTrackInfo = true;

		// and show the dialog...
		podcast.trackInfoItem = null;
		// The views are filled and showingTrackInfo is set before the dialog is shown, so dismiss
		// and cancel listeners can clear the flag.
		podcast.showDialog(2);

		// analytics
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
};
