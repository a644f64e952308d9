/*
 * Turns playback broadcasts from the audio service into updates on one Podcast375_Episode screen.
 * A STATE_CHANGED event is applied only when it concerns the track this screen shows; otherwise
 * the screen is put back into its stopped look. Position events move the seek bar and store the
 * position in the cache, track changes redraw the screen, and errors set the status. The episode
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast375_Episode$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Screen that every branch reads and updates; it is set once in the constructor.
     */
    final Podcast375_Episode episode;
    
    public Podcast375_Episode$AudioServiceReceiver(final Podcast375_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action))
        {
            final String state = intent
                    .getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
            final int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 
                    0);
            final AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
            // Any mismatch resets the screen: another player type, no playlist or item, or the
            // playlist's current index differing from the shown track. For example, showing track
            // 3 while the playlist's current index is 4 resets the seek bar to 0:00, shows the
            // play button and stops the blink.
            if (playerType != 2 || this.episode.playlist == null || currentItem == null
                    || this.episode.playlist.getCurrentIndex() != this.episode.currentTrack
                    || !currentItem.isSameAs(this.episode.playlist.getCurrentItem())) {
                this.episode.resetProgress();
                Podcast375_Episode.showPlayButton(this.episode);
                this.episode.stopStatusBlink();
            } else {
                // PlaybackState.valueOf throws when STATE is missing or is not the name of a
                // constant, so the service must send the enum name.
                Podcast375_Episode.updatePlaybackState(this.episode, PlaybackState.valueOf(state));
                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    // The goto-track menu is refreshed only for Playing, because that is when the
                    // playlist's current index can move away from the shown track.
                    this.episode.updateGotoMenu();
                }
            }
        } else {
            if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action))
            {
                final String eventFile = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
                // isCurrentFile rejects a null or empty FILE extra, so position events with no
                // file are dropped.
                if (this.episode.isCurrentFile(eventFile)) {
                    final int seekPosition = intent
                            .getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                    // getSeekBar() fills the seekBar field as a side effect, which is why the
                    // field can be used directly after a non-null result.
                    if (this.episode.getSeekBar() != null) {
                        this.episode.seekBar.setProgress(seekPosition);
                        this.episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
                    }
                    if (this.episode.audioCache != null) {
                        // The position is stored as well as shown, so reopening the episode later
                        // can restore it through updateProgressFromCache.
                        this.episode.audioCache.setProgress(eventFile, seekPosition);
                    }
                }
            } else {
                // NOW_PLAYING_TEXT_CHANGED is registered in onStart but falls through here without
                // any effect.
                if (!"com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action))
                    {
                        final int track = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
                        // Only a different index redraws the screen; with a missing extra the
                        // default -1 is compared like any other index.
                        if (track != this.episode.currentTrack) {
                            Podcast375_Episode.changeTrack(this.episode, track);
                        }
                    } else {
                        if ("com.mivorio.dev84358.app115045.broadcast.ERROR"
                                .equals(action)) {
                            // The error is shown only while the service is bound.
                            if (this.episode.audioService != null) {
                                Podcast375_Episode.showStatus(this.episode, CacheStatus.ERROR);
                            }
                        }
                    }
                }
            }
        }
    }
}
