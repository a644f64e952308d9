/*
 * Reacts to audio-service broadcasts by updating the episode screen's play and pause buttons, seek
 * bar, status line and stored progress. STATE_CHANGED is applied in full only when all of these
 * hold: it comes from player type 2, the playlist's current index is the screen's track, and the
 * broadcast's item is the playlist's current item. Any other state change resets the shown
 * progress and shows the play button. POSITION_CHANGED moves the seek bar and saves the position
 * for the current episode, and TRACK_CHANGED loads a different index. ERROR shows the error status
 * while audioService is set, and NOW_PLAYING_TEXT_CHANGED is received but ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast384_Episode$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose playback widgets and service references this receiver updates. It is registered
     * in the screen's onStart and unregistered in onStop.
     */
    final Podcast384_Episode episode;

    public Podcast384_Episode$AudioServiceReceiver(final Podcast384_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
            final int intExtra = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
            final AudioItem audioItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
            // All conditions must hold. For example, if the service plays index 3 while the screen
            // shows index 5, getCurrentIndex() != trackIndex and the else branch resets this
            // screen to a stopped look.
            if (intExtra == 2 && this.episode.playlist != null && audioItem != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && audioItem.isSameAs(this.episode.playlist.getCurrentItem())) {
                // The STATE extra must name a PlaybackState constant exactly for valueOf to
                // resolve it.
                final PlaybackState valueOf = PlaybackState.valueOf(stringExtra);
                this.episode.updatePlayPauseButtons(valueOf == PlaybackState.Playing);
                if (valueOf == PlaybackState.Playing) {
                    this.episode.setupSeekBar();
                    this.episode.startProgressTimer();
                    // resolveStatus prefers the cache's own status for the URL. A downloaded file
                    // therefore keeps its DOWNLOADED label, and PLAYING is shown only when the
                    // cache reports NONE.
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUrl(), CacheStatus.PLAYING));
                }
                else if (valueOf == PlaybackState.Paused) {
                    this.episode.stopProgressTimer();
                    this.episode.showStatus(CacheStatus.PAUSED);
                }
                else if (valueOf == PlaybackState.Stopped) {
                    this.episode.resetProgress();
                    this.episode.startProgressTimer();
                    this.episode.showStatus(this.episode.resolveStatus(this.episode.getCurrentUrl(), CacheStatus.STOPPED));
                }
                else if (valueOf == PlaybackState.Preparing) {
                    this.episode.startProgressTimer();
                    if (this.episode.playlist != null) {
                        final AudioItem current = this.episode.playlist.getItem(this.episode.trackIndex);
                        // Buffering is shown only for remote items not found in the cache. It is
                        // also shown when the cache service is missing, since nothing can confirm
                        // the file is local then.
                        if (current != null && current.isRemote() && (this.episode.cacheService == null || !this.episode.cacheService.isCached(current.getUri()))) {
                            this.episode.showStatusMessage(this.episode.getString(R.string.buffering));
                        }
                    }
                }
                // For Playing, the goto-track menu item is refreshed as well, after the
                // state-specific updates above.
                final PlaybackState value = PlaybackState.valueOf(stringExtra);
                final PlaybackState playing = PlaybackState.Playing;
                if (value == playing) {
                    this.episode.updateGotoMenuItem();
                }
            }
            else {
                // A state change for another player type, index or item leaves this screen showing
                // a stopped track: progress at 0:00 and the play button visible.
                this.episode.resetProgress();
                this.episode.updatePlayPauseButtons(false);
                this.episode.startProgressTimer();
            }
        }
        else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
            // isCurrentEpisode rejects null and empty FILE extras, so positions for other tracks
            // are neither shown nor saved.
            if (this.episode.isCurrentEpisode(stringExtra2)) {
                final int intExtra2 = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                // getSeekBar looks the bar up again after onStop cleared the field. Once it
                // returns non-null, the seekBar field can be used directly.
                if (this.episode.getSeekBar() != null) {
                    this.episode.seekBar.setProgress(intExtra2);
                    this.episode.setCurrentTimeText(TimeFormatter.formatMillis(intExtra2));
                }
                if (this.episode.cacheService != null) {
                    // The saved position lets restoreProgressFromCache and setupSeekBar put the
                    // bar back when this track is shown again.
                    this.episode.cacheService.setProgress(stringExtra2, intExtra2);
                }
            }
        }
        else if (!"com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
                final int intExtra3 = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
                // Only a different index reloads the screen, so a repeat broadcast for the shown
                // track does nothing.
                if (intExtra3 != this.episode.trackIndex) {
                    this.episode.loadTrack(intExtra3);
                }
            }
            else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action) && this.episode.audioService != null) {
                this.episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
