/*
 * Takes the stream-status result and closes progress dialog 3. It then writes every trackInfo
 * field, overwriting anything left from an earlier track, before showDialog(2) shows them.
 */
package com.mivorio.dev84358.app115045;

/**
 * Podcast377's track info for a live stream: fills the track-info fields from the station's
 * status, then shows dialog 2 in place of dialog 3. Artist, album and year stay blank.
 */
final class Podcast377StreamInfoCallback implements TrackInfoListener {
    final Podcast377 podcast;
    final AudioItem item;

    Podcast377StreamInfoCallback(Podcast377 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        // Null and the shared empty instance both mean no station status.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Each status line is joined with the platform line separator.
            String newLine = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A playing song goes below the item title after a blank line, for example
                // "Station" + sep + sep + "Song".
                this.podcast.trackInfoTitle = this.item.getTitle() + newLine + newLine + metadata.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // A non-zero status reads as online. The listener counts and the bitrate follow on
            // their own lines, each from a formatted string resource.
            this.podcast.trackInfoShoutcast = (metadata.getStatus() != 0
                    ? this.podcast.getString(R.string.metadata_status_online)
                    : this.podcast.getString(R.string.metadata_status_offline)) + newLine
                    + this.podcast.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
                    + this.podcast.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
                    + this.podcast.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
                    + this.podcast.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        // A stream has no file tags, so these three fields are always blank.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        // The fetch is finished, so the pending item is dropped.
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
