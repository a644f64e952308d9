/*
 * Mirrors audio service broadcasts onto the episode screen. Playback state changes drive the
 * play/pause buttons, the progress updates and the status text. Position changes move the seek bar
 * and save the position in the cache service, and track changes redraw the screen for the new
 * index. State changes are applied only when the player type is 2 and the playlist's current item
 * is the track the screen shows. Otherwise the screen falls back to a reset progress display.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7407_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast7407_Episode episode;

	public Podcast7407_Episode$AudioServiceReceiver(Podcast7407_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Look at what action was sent by the broadcast
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
			int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
			// Either show or clear now playing information depending on what state
			if (playerType != 2 ||
				episode.playlist == null ||
				item == null ||
				episode.playlist.getCurrentIndex() != episode.currentTrackIndex ||
				!item.isSameAs(episode.playlist.getCurrentItem())) {
				// Any mismatch resets the seek bar to 0:00, shows the play button and returns
				// before STATE is parsed. A mismatch is another player type, no playlist, no item,
				// or a current index or item that differs from the shown track.
				episode.resetProgress();
				episode.setPlayPauseVisibility(false);
				episode.startProgressUpdates();
				return;
			}
			// valueOf throws if STATE is null or not a PlaybackState name. Because of the guard
			// above, only broadcasts for the shown track get this far.
			PlaybackState playState = PlaybackState.valueOf(state);
			episode.setPlayPauseVisibility(playState == PlaybackState.Playing);
			if (playState == PlaybackState.Playing) {
				episode.updateProgressDisplay();
				episode.startProgressUpdates();
				// resolveStatus keeps a recorded cache status such as DOWNLOADED. It falls back to
				// PLAYING only when the cache reports NONE or is not bound.
				episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
			} else if (playState == PlaybackState.Paused) {
				episode.stopProgressUpdates();
				episode.updateStatusText(CacheStatus.PAUSED);
			} else if (playState == PlaybackState.Stopped) {
				episode.resetProgress();
				episode.startProgressUpdates();
				episode.updateStatusText(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
			} else if (playState == PlaybackState.Preparing) {
				episode.startProgressUpdates();
				if (episode.playlist != null) {
					AudioItem currentItem = episode.playlist.getItem(episode.currentTrackIndex);
					// Buffering is shown only for a remote item that the cache does not hold. A
					// local or cached item that is preparing keeps its current text.
					if (currentItem != null && currentItem.isRemote() &&
						(episode.cacheService == null || !episode.cacheService.isCached(currentItem.getUri()))) {
						episode.setStatusText(episode.getString(R.string.buffering));
					}
				}
			}
			// The goto option is refreshed only on Playing. Other states leave its visibility as
			// it was.
			if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
				// Update the goto now playing option
				episode.updateGotoItem();
			}
		} else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
			// isCurrentFile rejects null, empty and non-matching URLs, so positions for other
			// tracks are neither shown nor saved.
			if (episode.isCurrentFile(fileName)) {
				int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// The position is in milliseconds. This matches the seek bar maximum that
					// showTrack sets from the duration in seconds times 1000.
					episode.seekBar.setProgress(position);
					episode.setCurrentTime(TimeFormatter.formatMillis(position));
				}
				if (episode.cacheService != null) {
					episode.cacheService.setProgress(fileName, position);
				}
			}
		} else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Not handled here
		} else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
			// Update UI to reflect new track
			int track = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
			// A repeated broadcast for the track already shown is skipped. The -1 default is
			// passed to showTrack, which draws nothing when the playlist has no item at that
			// index.
			if (track != episode.currentTrackIndex) {
				episode.showTrack(track);
			}
		} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
			// No URL or track check is made, so any player error marks this screen as ERROR while
			// the service is bound.
			if (episode.audioService != null) {
				episode.updateStatusText(CacheStatus.ERROR);
			}
		}
	}

}
