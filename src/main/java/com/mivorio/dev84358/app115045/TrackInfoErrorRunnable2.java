/*
 * Handles a track info failure. It removes dialog 3, clears the task and pending item, and takes
 * title and description from the item, with empty artist, album, year and stream text. It then
 * resets scrolling, shows dialog 2 and records an analytics event.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoErrorRunnable2 implements Runnable
{
	final Podcast10527 podcast;
	final AudioItem item;
	TrackInfoErrorRunnable2(Podcast10527 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		podcast.infoTask = null;
		podcast.trackInfoItem = null;
		podcast.trackTitle = item.getTitle();
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackYear = "";
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
