/*
 * Reflects audio playback service broadcasts on the owning episode screen. STATE_CHANGED updates
 * the play and pause buttons, seek bar, time display and status text, but only when the broadcast
 * is for player type 2 and its item is the track being shown. Any other STATE_CHANGED resets the
 * display to stopped. POSITION_CHANGED moves the seek bar and stores the position in the cache,
 * TRACK_CHANGED switches the shown track, and ERROR shows the error status while the service is
 * bound.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public class Podcast377_Episode$AudioServiceReceiver extends BroadcastReceiver {
        /**
         * The activity whose fields and methods each branch reads and updates.
         */
        final Podcast377_Episode episode;

        public Podcast377_Episode$AudioServiceReceiver(Podcast377_Episode episode) {
            super();

            // Keep a reference to the owning activity.
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                // Test the new status of the audio service.
                final String state = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");

                // A missing extra gives 0, which never equals 2, so such a broadcast takes the
                // reset branch.
                final int playerType = intent.getIntExtra(
                        "com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem = intent
                        .getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");

                // If the item being played is for this player type and is the
                // current playlist item, show its state; otherwise, consider the
                // item stopped.
                if ((playerType == 2)
                        && (episode.playlist != null)
                        && (currentItem != null)
                        && (episode.playlist.getCurrentIndex() == episode.trackIndex)
                        && (currentItem.isSameAs(episode.playlist.getCurrentItem()))) {
                    // valueOf needs the STATE extra to name a PlaybackState constant; a null or
                    // unknown string throws.
                    final PlaybackState playbackState = PlaybackState
                            .valueOf(state);

                    episode.updatePlayButtons(playbackState == PlaybackState.Playing);
                    if (playbackState == PlaybackState.Playing) {
                        episode.setupSeekBar();
                        episode.showPlayingProgress();
                        // getStatusOrDefault keeps a stored cache status such as DOWNLOADED. It
                        // falls back to PLAYING only when the cache reports NONE or is unbound.
                        episode.setStatusState(episode.getStatusOrDefault(
                                episode.getCurrentUri(),
                                CacheStatus.PLAYING));
                    } else if (playbackState == PlaybackState.Paused) {
                        // Starts the repeating blinker task and shows PAUSED regardless of the
                        // cache status.
                        episode.showPaused();
                        episode.setStatusState(CacheStatus.PAUSED);
                    } else if (playbackState == PlaybackState.Stopped) {
                        episode.resetProgress();
                        episode.showPlayingProgress();
                        episode.setStatusState(episode.getStatusOrDefault(
                                episode.getCurrentUri(),
                                CacheStatus.STOPPED));
                    } else if (playbackState == PlaybackState.Preparing) {
                        episode.showPlayingProgress();

                        if (episode.playlist != null) {
                            AudioItem playlistItem = episode.playlist
                                    .getItem(episode.trackIndex);
                            // Buffering is shown only for a remote item that is not in the cache.
                            // With no cache bound, the item counts as uncached.
                            if (playlistItem != null
                                    && playlistItem.isRemote()
                                    && (episode.audioCache == null || !episode.audioCache
                                    .isCached(playlistItem.getUri()))) {
                                episode.setStatusText(episode
                                        .getString(R.string.buffering));
                            }
                        }
                    }

                    // If the service is playing, the goto option may need updating.
                    PlaybackState playbackState0 = PlaybackState
                            .valueOf(state);
                    // In this branch the playlist's current index equals trackIndex, so
                    // updateGotoMenuItem computes the goto item as hidden and changes it only if
                    // it was visible.
                    if ((playbackState0 == PlaybackState.Playing)) {
                        episode.updateGotoMenuItem();
                    }
                } else {
                    // For another player type, another track or a missing item, this screen shows
                    // itself as stopped: seek bar and time at zero, play button visible.
                    episode.resetProgress();
                    episode.updatePlayButtons(false);
                    episode.showPlayingProgress();
                }

            } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                String audioFile = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");

                // isCurrentUri rejects null and empty values, so a broadcast without FILE is
                // ignored.
                if (episode.isCurrentUri(audioFile)) {
                    int seekPosition = intent.getIntExtra(
                            "com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);

                    // The seek bar and time text change only when a bar is found, while the cache
                    // progress below is stored either way. Positions are in milliseconds; for
                    // example, 65000 shows as the formatted 65 seconds.
                    if (episode.getSeekBar() != null) {
                        episode.seekBar.setProgress(seekPosition);
                        episode
                                .setCurrentTime(TimeFormatter
                                        .formatMillis(seekPosition));
                    }

                    if (episode.audioCache != null) {
                        episode.audioCache.setProgress(audioFile, seekPosition);
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                // Nothing to update for now playing text changes.

            } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
                // A new track was selected; show it if it differs from the
                // one being shown.
                int newTrackIndex = intent.getIntExtra(
                        "com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);

                // The index defaults to -1 when absent. showTrack returns early if there is no
                // playlist or no item at that index.
                if (newTrackIndex != episode.trackIndex) {
                    episode.showTrack(newTrackIndex);
                }
            } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)
                    && episode.audioService != null) {
                episode.setStatusState(CacheStatus.ERROR);
            }
        }
    }
