/*
 * Receives stream metadata for one item and fills the Podcast10527 screen's track info fields,
 * then swaps dialog 3 for dialog 2 and logs the event. With metadata, the song title is appended
 * to the item title after a blank line, and a multi-line stream summary is built. Otherwise only
 * the item title is used and the summary is empty. Artist, album and year are blanked in both
 * cases.
 */
package com.mivorio.dev84358.app115045;

final class Podcast10527TrackInfoListener implements TrackInfoListener {
	final Podcast10527 podcast;
	final AudioItem item;

	@Override
	public final void onStreamInfo(final StreamMetadata metadata) {
		this.podcast.removeDialog(3);
		this.podcast.infoTask = null;

		// The check uses a reference comparison with StreamMetadata.empty(), not equals.
		if (null != metadata
				&& metadata != StreamMetadata.empty()) {
			final StringBuilder builder = new StringBuilder();
			final String nl = System.getProperty("line.separator");
			final String songTitle = metadata.getSongTitle();
			// For example, item Show with song Intro gives Show, a blank line, then Intro. An
			// empty song title keeps the item title alone.
			if (songTitle.length() > 0) {
				this.podcast.trackTitle = item.getTitle() + nl
						+ nl + songTitle;
			} else {
				this.podcast.trackTitle = item.getTitle();
			}

			// Any nonzero status reads as online and zero reads as offline.
			builder.append((metadata.getStatus() != 0) ? this.podcast
						.getString(R.string.metadata_status_online)
						: this.podcast
								.getString(R.string.metadata_status_offline));
			builder.append(nl);

			// The summary lines are status, then current and unique listeners, peak, max and
			// bitrate, joined by the platform line separator with none after the last line.
			builder.append(podcast.getString(
						R.string.metadata_current_listeners,
						metadata.getCurrentListeners(),
						metadata.getUniqueListeners()));
			builder.append(nl);

			builder.append(podcast.getString(
						R.string.metadata_peak_listeners,
						metadata.getPeakListeners()));
			builder.append(nl);

			builder.append(podcast.getString(
						R.string.metadata_max_listeners,
						metadata.getMaxListeners()));
			builder.append(nl);

			builder.append(podcast.getString(R.string.metadata_bitrate,
						metadata.getBitrate()));

			this.podcast.trackShoutcast = builder.toString();
		} else {
			this.podcast.trackTitle = item.getTitle();
			this.podcast.trackShoutcast = "";
		}

		this.podcast.trackArtist = "";
		this.podcast.trackAlbum = "";
		this.podcast.trackYear = "";

		this.podcast.trackDescription = item
				.getDescription();

		// Scroll is reset to the top, and the shown flag is set before dialog 2 is created.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoItem = null;
		this.podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}

	Podcast10527TrackInfoListener(final Podcast10527 podcast,
			final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

}
