/*
 * Keeps the episode screen in step with broadcasts from the audio playback service: state changes,
 * position ticks, track changes and errors. The screen registers it in onStart and unregisters it
 * in onStop. A state change is applied as real playback state only when it comes from player type
 * 2 and concerns the playlist item the screen shows. Any other state change resets the screen to
 * its idle look. Position ticks for the shown track move the seek bar and time label and are also
 * stored in the cache.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7406_Episode$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The screen that all branches read and update, set once in the constructor.
	 */
	final Podcast7406_Episode episode;

	public Podcast7406_Episode$AudioServiceReceiver(Podcast7406_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isCurrent;
		String action = intent.getAction();
		AudioItem trackItem;

		if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
			isCurrent = false;
			trackItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");

			// All four checks must pass: player type 2, a playlist, an item in the broadcast, the
			// playlist's current index equal to the shown index, and the broadcast item matching
			// that playlist item.
			if (playerType == 2) {
				if (episode.playlist != null) {
					if (trackItem != null) {
						if (episode.playlist.getCurrentIndex() == episode.currentTrackIndex) {
							AudioItem currentItem = episode.playlist.getCurrentItem();
							if (trackItem.isSameAs(currentItem)) {
								isCurrent = true;
							}
						}
					}
				}
			}

			if (isCurrent) {
				// Enum.valueOf throws NullPointerException for a missing STATE extra and
				// IllegalArgumentException for a name that is not a PlaybackState constant.
				Podcast7406_Episode.applyPlaybackState(episode, PlaybackState.valueOf(state));

				PlaybackState newState = PlaybackState.valueOf(state);
				if (newState == PlaybackState.Playing) {
					// Only a Playing state re-checks whether the go-to-current-track menu item
					// should show.
					episode.updateGotoItem();
				}
			} else {
				// The service is busy with something other than the shown track, so the seek bar
				// goes back to 0:00 and the play button is shown.
				episode.resetSeekBar();
				Podcast7406_Episode.showPlayButton(episode);
				episode.startProgressTimer();
			}
		} else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
			String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
			// A null or empty FILE extra never counts as the current track.
			isCurrent = episode.isCurrentTrack(uri);

			if (isCurrent) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null) {
					// getSeekBar has just filled the seekBar field, so the field is used directly.
					episode.seekBar.setProgress(seekPosition);

					String currentTime = TimeFormatter.formatMillis(seekPosition);
					episode.setCurrentTime(currentTime);
				}

				if (episode.audioCache != null) {
					// Storing the position lets showCachedProgress put the seek bar back at this
					// point when the track is shown again.
					episode.audioCache.setProgress(uri, seekPosition);
				}
			}
		} else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing on this screen shows the now-playing text.
		} else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
			// A missing extra gives -1, which is skipped when the screen also shows no track (-1).
			int trackIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);

			if (trackIndex != episode.currentTrackIndex) {
				Podcast7406_Episode.displayTrack(episode, trackIndex);
			}
		} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
			// The error is shown only while the playback service is bound to this screen.
			if (episode.audioService != null) {
				Podcast7406_Episode.showStatus(episode, CacheStatus.ERROR);
			}
		}
	}
}
