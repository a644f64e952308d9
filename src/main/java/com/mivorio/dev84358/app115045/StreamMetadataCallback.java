/*
 * Handles stream metadata returned for a track-info request on the podcast screen. It removes
 * dialog 3, clears the task, fills the track-info fields, then shows dialog 2 and logs an
 * analytics event. With metadata, the song title is appended to the item title and a multi-line
 * status summary is built. Without metadata, only the item's title and description are used.
 * Artist, album and year are always set empty.
 */
package com.mivorio.dev84358.app115045;

final class StreamMetadataCallback
implements TrackInfoListener {
    final Podcast375 podcast;
    final AudioItem item;

    StreamMetadataCallback(Podcast375 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata metadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        // Null and the shared StreamMetadata.empty() instance, compared by identity, both take the
        // fallback branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // An item titled "News" with song "Intro" becomes "News", a blank line, then
                // "Intro".
                this.podcast.trackInfoTitle = new StringBuilder().append(this.item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // A nonzero status reads as online. Listener counts, peak, maximum and bitrate follow,
            // one per line.
            this.podcast.trackInfoShoutcast = new StringBuilder().append(metadata.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online) : this.podcast.getString(R.string.metadata_status_offline)).append(lineSeparator).append(this.podcast.getString(R.string.metadata_current_listeners, new Object[]{metadata.getCurrentListeners(), metadata.getUniqueListeners()})).append(lineSeparator).append(this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{metadata.getPeakListeners()})).append(lineSeparator).append(this.podcast.getString(R.string.metadata_max_listeners, new Object[]{metadata.getMaxListeners()})).append(lineSeparator).append(this.podcast.getString(R.string.metadata_bitrate, new Object[]{metadata.getBitrate()})).toString();
        } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // The scroll position resets so the new dialog opens at the top.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");

    }
}
