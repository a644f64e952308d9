/*
 * Receives track metadata for an item and shows dialog 2. Title and description come from the
 * item, while artist, album and year come from the metadata, or are empty when it is null. It also
 * clears the info task and pending item, resets scrolling, marks track info as showing and records
 * an analytics event.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoMetadataCallback implements MetadataCallback
{
	final Podcast10527 podcast;
	final AudioItem item;
	TrackInfoMetadataCallback(Podcast10527 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(TrackMetadata metadata)
	{
		podcast.removeDialog(3);
		podcast.infoTask = null;
		podcast.trackTitle = item.getTitle();
		if(metadata != null)
		{
			podcast.trackArtist = metadata.getArtist();
			podcast.trackAlbum = metadata.getAlbum();
			podcast.trackYear = metadata.getYear();
		}
		else
		{
			podcast.trackArtist = "";
			podcast.trackAlbum = "";
			podcast.trackYear = "";
		}
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "TrackMetadata");
	}
}
