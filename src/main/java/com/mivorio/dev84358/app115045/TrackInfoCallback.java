/*
 * Receives stream metadata for an item and builds the track-info text before showing dialog 2.
 * Missing or empty metadata leaves only the item title. Otherwise, the song title is added after a
 * blank line, and a block of status, listener, peak, maximum and bitrate lines is formatted from
 * string resources. Artist, album and year are always cleared.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoCallback implements TrackInfoListener {
    final Podcast379 podcast;
    final AudioItem item;

    TrackInfoCallback(Podcast379 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        podcast.removeDialog(3);
        podcast.infoTask = null;
        if (metadata == null || metadata == StreamMetadata.empty()) {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        } else {
            final String newLine = System.getProperty("line.separator");
            // For example, item title Radio and song title Intro give Radio, a blank line, then
            // Intro, using the platform line separator.
            if (metadata.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                podcast.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status counts as online.
            final String status = (metadata.getStatus() != 0) ?
                    podcast.getString(R.string.metadata_status_online) :
                    podcast.getString(R.string.metadata_status_offline);
            final String currentListeners = podcast.getString(
                    R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(),
                    metadata.getUniqueListeners());
            final String peakListeners = podcast.getString(
                    R.string.metadata_peak_listeners,
                    metadata.getPeakListeners());
            final String maxListeners = podcast.getString(
                    R.string.metadata_max_listeners,
                    metadata.getMaxListeners());
            final String bitrate = podcast.getString(
                    R.string.metadata_bitrate,
                    metadata.getBitrate());
            // The five lines are joined with the line separator, with no separator at the end.
            podcast.trackInfoShoutcast = status + newLine +
                    currentListeners + newLine +
                    peakListeners + newLine +
                    maxListeners + newLine +
                    bitrate;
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
