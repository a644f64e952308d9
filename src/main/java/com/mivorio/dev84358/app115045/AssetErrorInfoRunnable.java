/*
 * Fills Podcast378's track-info fields from the item alone when the metadata lookup fails. It then
 * replaces progress dialog 3 with info dialog 2 and logs the error case.
 */
package com.mivorio.dev84358.app115045;

final class AssetErrorInfoRunnable implements Runnable {
	final Podcast378 podcast;
	final AudioItem item;

	AssetErrorInfoRunnable(Podcast378 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() 
	{
		this.podcast.removeDialog(3);
		// Clearing the task and item marks the lookup as finished, so a later cancel of the
		// progress dialog does nothing.
		this.podcast.trackInfoTask = null;
		this.podcast.trackInfoItem = null;
		
		this.podcast.trackInfoTitle = this.item.getTitle();

		// Everything is blank
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		
		// The description is the fall back if all else fails
		this.podcast.trackInfoDescription = this.item.getDescription();
		
		// A scroll offset of 0 makes the scroll runnable open the info text at its top.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		
		// Analytics
		Analytics.trackEvent(
				"Podcast", 
				"Show Track Info",
				"Error (AssetFileDescriptor)");		
	}
}
