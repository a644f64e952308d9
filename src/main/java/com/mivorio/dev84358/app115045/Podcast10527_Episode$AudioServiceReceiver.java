/*
 * Mirrors player broadcasts from the audio service onto the episode screen. STATE_CHANGED either
 * resets the controls, when the broadcast is not from player type 2 playing the shown track, or
 * applies the reported playback state. POSITION_CHANGED moves the seek bar and stores the position
 * in the cache, and TRACK_CHANGED shows the new track index. ERROR sets the error label only while
 * the episode holds an audio service reference.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10527_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast10527_Episode episode;

    public Podcast10527_Episode$AudioServiceReceiver(Podcast10527_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        String stateOrFile = "";
        if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
            stateOrFile = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
            // The broadcast counts as being about another track if any of these hold: a different
            // player type, no playlist, no item, a playlist current index differing from the shown
            // trackIndex, or a different item. In that case the seek bar goes to 0, the play
            // button is shown, and the paused-time blinking stops.
            if (playerType != 2 || this.episode.playlist == null || item == null
                    || this.episode.playlist.getCurrentIndex() != this.episode.trackIndex
                    || !item.isSameAs(this.episode.playlist.getCurrentItem())) {
                this.episode.resetProgress();
                Podcast10527_Episode.resetPlayPauseButtons(this.episode);
                this.episode.startLoading();
            } else {
                // STATE must name a PlaybackState constant exactly. valueOf throws
                // IllegalArgumentException for other names and NullPointerException for a missing
                // extra.
                PlaybackState state = PlaybackState.valueOf(stateOrFile);
                Podcast10527_Episode.applyPlaybackState(this.episode, state);
                // Once playback runs, the goto-current-track menu entry may need hiding or
                // showing.
                if (state == PlaybackState.Playing) {
                    this.episode.updateGotoMenu();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
            stateOrFile = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
            // isCurrentFile rejects null and empty names, so a broadcast without FILE is ignored.
            boolean isCurrentFile = this.episode.isCurrentFile(stateOrFile);
            if (isCurrentFile) {
                // The position is in milliseconds, as the formatMillis call shows, and defaults to
                // 0 when the extra is absent.
                int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                // getSeekBar fills the seekBar field if it was cleared, so the direct field access
                // on the next line is valid once this check passes.
                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.showCurrentTime(TimeFormatter.formatMillis(position));
                }

                if (this.episode.cacheService != null) {
                    // Storing the position lets restoreCachedPosition and updateSeekBar show it
                    // again when the track is reopened.
                    this.episode.cacheService.setProgress(stateOrFile, position);
                }
            }
        } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
            // display the new current track
            int trackIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
            // TRACK_INDEX defaults to -1. An equal index means the track is already shown and
            // skips the full redraw.
            if (trackIndex != this.episode.trackIndex) {
                Podcast10527_Episode.showEpisodeTrack(this.episode, trackIndex);
            }
        } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
            if (this.episode.audioService != null) {
                Podcast10527_Episode.setEpisodeStatus(this.episode, CacheStatus.ERROR);
            }
        }
    }
}
