/*
 * Mirrors broadcasts from the playback service onto the episode screen: playback state, seek
 * position, track changes and player errors. A state change is applied only when it concerns the
 * shown track of this screen's playlist; in any other case the progress, play buttons and blinking
 * status are reset. Position updates for the shown file also go into the audio cache, where
 * restoreSavedPosition and updateSeekBar read them back later.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast380_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast380_Episode episode;

    public Podcast380_Episode$AudioServiceReceiver(Podcast380_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
            // A missing player type reads as 0, which fails the check below, so such broadcasts
            // always take the reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
            AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
            // The state is applied only when player type is 2, matching what this screen sends,
            // the playlist's current index is the shown track, and the broadcast item is the
            // playlist's current item. In every other case the screen is reset to not playing.
            if ((playerType == 2) && 
                (episode.playlist != null) && 
                (currentItem != null) &&
                (episode.playlist.getCurrentIndex() == episode.currentTrack) &&
                (currentItem.isSameAs(episode.playlist.getCurrentItem()))) {
                // The state name is converted to its PlaybackState constant and handed to
                // applyPlaybackState. While playing, the go-to-current-track menu item is checked
                // again as well.
                PlaybackState state = PlaybackState.valueOf(stateName);
                episode.applyPlaybackState(state);
                if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) episode.updateGotoItem();
            }
            else {
                episode.resetProgress();
                episode.setPlayingState(false);
                episode.stopStatusBlink();
            }
        }
        else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
            // isCurrentFile rejects a null or empty name, so position updates for other files, or
            // with no file extra, are dropped.
            if (episode.isCurrentFile(fileName)) {
                int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // Positions are in milliseconds. This matches the seek bar maximum, which
                    // comes either from the player's duration or from the item duration times
                    // 1000. For example, 90000 gives the label for 1:30.
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }
                // The position is saved in the cache so it can be restored after the screen is
                // left and opened again.
                if (episode.audioCache != null) episode.audioCache.setProgress(fileName, position);
            }
        }
        else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // now-playing text is not shown on this screen
        }
        else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
            int index = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
            // The screen is redrawn only when the service moved to a different track than the one
            // shown. A missing index reads as -1, and showTrack does nothing when the playlist has
            // no item at an index.
            if (index != episode.currentTrack) episode.showTrack(index);            
        }
        else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action) && (episode.audioService != null)) {
            episode.setStatus(CacheStatus.ERROR);
        }
    }
}
