/*
 * Receives stream metadata for an audio item and fills the podcast screen's track-info fields from
 * it. It first closes dialog 3 and clears the podcast's pending task reference, then writes the
 * title, stats and description, and finally opens dialog 2 and logs an event.
 */
package com.mivorio.dev84358.app115045;

final class ShowTrackInfoCallback implements TrackInfoListener {
    final AudioItem item;
    final Podcast10526 podcast;

    ShowTrackInfoCallback(Podcast10526 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamMetadata streamMetadata) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoTask = null;
        // Null and the shared empty metadata both mean no stream data, so only the item title is
        // shown and the stats text is blank.
        if (streamMetadata == null || streamMetadata == StreamMetadata.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            String property = System.getProperty("line.separator");
            // A song title is appended after a blank line: item "Radio" with song "Jazz" gives
            // "Radio", an empty line, then "Jazz".
            if (streamMetadata.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + property + property + streamMetadata.getSongTitle();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // Five lines: online when the status is nonzero and offline otherwise, then current
            // and unique listeners, peak, max and bitrate.
            this.podcast.trackInfoShoutcast = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0 ? this.podcast.getString(R.string.metadata_status_online)
                    : this.podcast.getString(R.string.metadata_status_offline)).append(property)
                    .append(this.podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()),
                    Integer.valueOf(streamMetadata.getUniqueListeners()))).append(property)
                    .append(this.podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners()))).append(property)
                    .append(this.podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners()))).append(property)
                    .append(this.podcast.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate()))).toString();
        }
        // Stream metadata carries no artist, album or year, so these are reset and an earlier
        // track's values are not shown.
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }
}
