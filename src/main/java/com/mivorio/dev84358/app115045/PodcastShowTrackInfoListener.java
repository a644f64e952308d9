/*
 * Listener that turns stream metadata for an item into Podcast376's track-info dialog. It removes
 * dialog 3 and clears the pending task first. Real metadata adds the song title under the item
 * title and builds a status block of online state, listener counts and bitrate from string
 * resources; missing metadata leaves the item title and a blank block. The other fields are reset,
 * dialog 2 is shown and an analytics event logged.
 */
package com.mivorio.dev84358.app115045;

final class PodcastShowTrackInfoListener implements TrackInfoListener {

  final AudioItem item;

  final Podcast376 podcast;

  PodcastShowTrackInfoListener( final Podcast376 podcast , final AudioItem item) {
    super();
    this.podcast = podcast;
    this.item = item;
    return;
  }

  @Override
  public final void onStreamInfo( final StreamMetadata metadata) {
    String statusText;
    this.podcast.removeDialog(3);
    this.podcast.trackInfoTask = null;
    // Null and the instance returned by StreamMetadata.empty() are both treated as no metadata.
    if ((metadata == null) || (metadata == StreamMetadata.empty())) {
      this.podcast.trackInfoTitle = this.item.getTitle();
      this.podcast.trackInfoShoutcast = "";
    }
    else {
      String lineSeparator = System.getProperty("line.separator");
      // An empty song title keeps only the item title; e.g. item "Morning Show" with song "Track
      // A" gives "Morning Show", a blank line, then "Track A".
      if (metadata.getSongTitle().length() <= 0) {
        this.podcast.trackInfoTitle = this.item.getTitle();
      }
      else {
        this.podcast.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
      }
      StringBuilder builder = new StringBuilder();
      // Any nonzero status is shown as online.
      if (metadata.getStatus() != 0) {
        statusText = this.podcast.getString(R.string.metadata_status_online);
      }
      else {
        statusText = this.podcast.getString(R.string.metadata_status_offline);
      }
      builder.append(statusText).append(lineSeparator);
      // The five status lines are joined with the platform line separator, with none after the
      // bitrate line.
      builder.append(this.podcast.getString(R.string.metadata_current_listeners, new Object[] {Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(lineSeparator);
      builder.append(this.podcast.getString(R.string.metadata_peak_listeners, new Object[] {Integer.valueOf(metadata.getPeakListeners())})).append(lineSeparator);
      builder.append(this.podcast.getString(R.string.metadata_max_listeners, new Object[] {Integer.valueOf(metadata.getMaxListeners())})).append(lineSeparator);
      builder.append(this.podcast.getString(R.string.metadata_bitrate, new Object[] {Integer.valueOf(metadata.getBitrate())}));
      this.podcast.trackInfoShoutcast = builder.toString();
    }
    // Stream info carries no artist, album or year, so these are always blank.
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.trackInfoScrollY = 0;
    this.podcast.showingTrackInfo = true;
    this.podcast.trackInfoItem = null;
    this.podcast.showDialog(2);
    Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
    return;
  }
}
