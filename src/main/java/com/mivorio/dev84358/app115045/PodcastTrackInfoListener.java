/*
 * Callback that fills Podcast376's track-info fields from a track's metadata and opens dialog 2.
 * It removes dialog 3 and clears the pending task first. Title and description come from the item,
 * while artist, album and year come from the metadata. The status block is always blank, and the
 * pending item is cleared before the dialog is shown.
 */
package com.mivorio.dev84358.app115045;

final class PodcastTrackInfoListener implements MetadataCallback {

  final AudioItem item;

  final Podcast376 podcast;

  PodcastTrackInfoListener( final Podcast376 podcast , final AudioItem item) {
    super();
    this.podcast = podcast;
    this.item = item;
    return;
  }

  @Override
  public final void onMetadataReady( final TrackMetadata metadata) {
    this.podcast.removeDialog(3);
    this.podcast.trackInfoTask = null;
    this.podcast.trackInfoTitle = this.item.getTitle();
    // With no metadata, artist, album and year are blanked rather than kept from an earlier
    // track.
    if (metadata != null) {
      this.podcast.trackInfoArtist = metadata.getArtist();
      this.podcast.trackInfoAlbum = metadata.getAlbum();
      this.podcast.trackInfoYear = metadata.getYear();
    }
    else {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
    }
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.trackInfoScrollY = 0;
    this.podcast.showingTrackInfo = true;
    this.podcast.trackInfoItem = null;
    this.podcast.showDialog(2);
    Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    return;
  }
}
