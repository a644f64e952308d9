package com.mivorio.dev84358.app115045;

/**
 * Fills the track info fields from media metadata, then opens dialog 2. The title and description
 * always come from the item, never from the metadata.
 */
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
  public final void onMetadata( final MediaMetadata metadata) {
    this.podcast.removeDialog(3);
    Podcast376.resetTrackInfo(this.podcast);
    this.podcast.trackInfoTitle = this.item.getTitle();
    // With no metadata, artist, album and genre are blanked rather than kept from an earlier
    // track.
    if (metadata != null) {
      this.podcast.trackInfoArtist = metadata.getArtist();
      this.podcast.trackInfoAlbum = metadata.getAlbum();
      this.podcast.trackInfoGenre = metadata.getGenre();
    }
    else {
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoGenre = "";
    }
    this.podcast.trackInfoStatus = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    Podcast376.populateTrackInfo(this.podcast);
    this.podcast.trackInfoShown = true;
    Podcast376.updateTrackInfoView(this.podcast);
    this.podcast.showDialog(2);
    Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    return;
  }
}
