/*
 * Callback that shows an item's stream metadata in the podcast track info dialog. With real
 * metadata, the title gains the current song after two line separators, and a status block lists
 * online or offline, current and unique listeners, peak listeners, max listeners and bitrate, one
 * per line. With null or empty metadata, only the item title is used. Artist, album and year are
 * always blanked before dialog 2 opens.
 */
package com.mivorio.dev84358.app115045;

final class TrackInfoCallback2 implements TrackInfoListener {
	final Podcast7404 podcast;
	final AudioItem item;

	TrackInfoCallback2(Podcast7404 podcast7404, AudioItem audioitem) {
		podcast = podcast7404;
		item = audioitem;
	}

	@Override
	public final void onStreamInfo(StreamMetadata metadata) {
		podcast.removeDialog(3);
		podcast.trackInfoLoader = null;
		String lineSeparator;
		// The comparison with StreamMetadata.empty() is by reference, so the instance it returns
		// is handled like null.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			lineSeparator = System.getProperty("line.separator");
			// For example, item title Episode 5 with song title Intro gives Episode 5, two line
			// separators, then Intro. An empty song title leaves the item title alone.
			if(metadata.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online and zero as offline. Each count is formatted into
			// its string resource.
			podcast.trackInfoShoutcast = (new StringBuilder()).append(metadata.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)).append(lineSeparator).append(podcast.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())
			})).append(lineSeparator).append(podcast.getString(R.string.metadata_peak_listeners, new Object[] {
				Integer.valueOf(metadata.getPeakListeners())
			})).append(lineSeparator).append(podcast.getString(R.string.metadata_max_listeners, new Object[] {
				Integer.valueOf(metadata.getMaxListeners())
			})).append(lineSeparator).append(podcast.getString(R.string.metadata_bitrate, new Object[] {
				Integer.valueOf(metadata.getBitrate())
			})).toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoItem = null;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}
}
