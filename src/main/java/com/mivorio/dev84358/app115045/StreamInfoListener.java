/*
 * Stream info callback that removes dialog 3 and builds the Podcast7407 track info from the item
 * and, when present, the stream metadata. It then shows dialog 2 and records an Analytics event.
 */
package com.mivorio.dev84358.app115045;

final class StreamInfoListener implements TrackInfoListener {
    final Podcast7407 podcast;
    final AudioItem item;

    StreamInfoListener(Podcast7407 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        podcast.removeDialog(3);
		podcast.trackInfoTask = null;
        // Metadata that is null or equal to StreamMetadata.empty() falls back to the item title
        // with no stream lines.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String n = System.getProperty("line.separator");
            // A non-empty song title is appended after a blank line; for example, title T and song
            // S become T, two line separators, then S.
            if (metadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + n + n + metadata.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Five lines are joined by the platform line separator: online or offline (any nonzero
            // getStatus counts as online), current and unique listeners, peak listeners, max
            // listeners and bitrate, each formatted by its string resource.
            podcast.trackInfoShoutcast = (metadata.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + n + podcast.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + n + podcast.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + n + podcast.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + n + podcast.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        // Artist, album and year are always empty in this callback.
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
