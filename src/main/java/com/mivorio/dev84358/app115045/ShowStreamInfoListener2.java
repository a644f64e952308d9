/*
 * Receives the stream metadata result for one item on a Podcast7408 screen. It builds the title
 * and a multi-line stream statistics text, blanks the file-only fields, and opens the info dialog.
 */
package com.mivorio.dev84358.app115045;

final class ShowStreamInfoListener2
implements TrackInfoListener {
    ShowStreamInfoListener2(final Podcast7408 container, final AudioItem item) {
        this.container = container;
        this.item = item;
    }

    /**
     * Fills the track info dialog from the stream's Shoutcast metadata.
     */
    @Override
    public final void onStreamInfo(final StreamMetadata result) {
        container.removeDialog(3);
        container.trackInfoTask = null;

        // The empty sentinel is compared by identity, so only that exact instance is treated as no
        // data.
        if (result == null || result == StreamMetadata.empty()) {
            container.trackTitle = item.getTitle();
            container.trackShoutcast = "";
        } else {
            final String eol = System.getProperty("line.separator");

            // Example: item title "News" and song title "Intro" give "News", a blank line, then
            // "Intro"; an empty song title leaves just "News".
            if (result.getSongTitle().length() > 0) {
                container.trackTitle = item.getTitle() + eol + eol + result.getSongTitle();
            } else {
                container.trackTitle = item.getTitle();
            }

            // Five lines joined by the platform line separator: online when status is non-zero and
            // offline for 0, then the current and unique listeners, peak listeners, maximum
            // listeners and bitrate, each from a format string resource.
            container.trackShoutcast =
                    (result.getStatus() != 0 ?
                     container.getString(R.string.metadata_status_online) :
                     container.getString(R.string.metadata_status_offline)) + eol +
                            container.getString(R.string.metadata_current_listeners,
                                    result.getCurrentListeners(), result.getUniqueListeners()) + eol +
                                container.getString(R.string.metadata_peak_listeners,
                                               result.getPeakListeners()) + eol +
                                     container.getString(R.string.metadata_max_listeners,
                                             result.getMaxListeners()) + eol +
                                                         container.getString(R.string.metadata_bitrate,
                                                               result.getBitrate());
        }

        // Stream metadata has no artist, album or year, so these are blanked rather than left from
        // an earlier item.
        container.trackArtist = "";
        container.trackAlbum = "";
        container.trackYear = "";
        container.trackDescription = item.getDescription();
        // The scroll position resets so the new text opens at the top.
        container.scrollY = 0;
        container.showingTrackInfo = true;
        container.trackInfoItem = null;
        container.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    }

    final Podcast7408 container;
    final AudioItem item;
}
