/*
 * Callback that shows an item's media metadata in the podcast track info dialog. It removes dialog
 * 3 and clears the loader and item. Title and description come from the item; artist, album and
 * year come from the metadata, or are empty strings when the metadata is null. It then resets the
 * scroll, opens dialog 2 and logs an event.
 */
package com.mivorio.dev84358.app115045;

final class MetadataCallback3
		implements MetadataCallback
{
	final Podcast7404 podcast;
	final AudioItem item;

	MetadataCallback3(Podcast7404 podcast7404, AudioItem audioitem)
	{
		podcast = podcast7404;
		item = audioitem;
	}

	@Override
	public final void onMetadataReady(TrackMetadata metadata)
	{
		podcast.removeDialog(3);
		podcast.trackInfoLoader = null;
		podcast.trackInfoTitle = item.getTitle();
		if(metadata != null)
		{
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		} else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
