/*
 * Runnable that shows Podcast376's track-info dialog from the item alone. It removes dialog 3,
 * clears the pending task and item, and fills only title and description, blanking artist, album,
 * year and status. It then resets the scroll offset, marks the info as showing, opens dialog 2 and
 * logs an analytics event.
 */
package com.mivorio.dev84358.app115045;

final class PodcastShowTrackInfoErrorRunnable implements Runnable {

  final AudioItem item;

  final Podcast376 podcast;

  PodcastShowTrackInfoErrorRunnable( final Podcast376 podcast , final AudioItem item) {
    super();
    this.podcast = podcast;
    this.item = item;
    return;
  }

  @Override
  public final void run() {
    this.podcast.removeDialog(3);
    this.podcast.trackInfoTask = null;
    this.podcast.trackInfoItem = null;
    this.podcast.trackInfoTitle = this.item.getTitle();
    this.podcast.trackInfoArtist = "";
    this.podcast.trackInfoAlbum = "";
    this.podcast.trackInfoYear = "";
    this.podcast.trackInfoShoutcast = "";
    this.podcast.trackInfoDescription = this.item.getDescription();
    this.podcast.trackInfoScrollY = 0;
    this.podcast.showingTrackInfo = true;
    this.podcast.showDialog(2);
    Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    return;
  }
}
