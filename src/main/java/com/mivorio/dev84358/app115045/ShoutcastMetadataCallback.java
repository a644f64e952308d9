/*
 * Receives stream metadata for an item, fills Podcast10528's track info fields and shows dialog 2.
 * With no metadata, or the empty instance, the title is the item's own title and the stream text
 * is empty. Otherwise a non-empty song title is appended after a blank line. The stream text then
 * lists online status, listeners, peak, maximum and bitrate on separate lines.
 */
package com.mivorio.dev84358.app115045;

final class ShoutcastMetadataCallback implements TrackInfoListener
{
	final Podcast10528 podcast;
	final AudioItem item;
	ShoutcastMetadataCallback(Podcast10528 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata)
	{
		// Dialog 3 is removed and the task reference is cleared before the result dialog is built.
		podcast.removeDialog(3);
		podcast.trackInfoTask = null;
		// The empty check is a reference comparison with StreamMetadata.empty().
		if((metadata == null) || (metadata == StreamMetadata.empty()))
		{
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		else
		{
			String nl = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
				podcast.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
			else
				podcast.trackInfoTitle = item.getTitle();
			StringBuilder sb = new StringBuilder();
			// Any nonzero status counts as online.
			sb.append(metadata.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline));
			sb.append(nl);
			sb.append(podcast.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())));
			sb.append(nl);
			sb.append(podcast.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())));
			sb.append(nl);
			sb.append(podcast.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())));
			sb.append(nl);
			sb.append(podcast.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())));
			podcast.trackInfoShoutcast = sb.toString();
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		// The scroll offset resets to the top for each new dialog.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
