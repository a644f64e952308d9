/*
 * Mirrors broadcasts from the playback service onto the episode screen. STATE_CHANGED updates the
 * play and pause buttons, the progress ticker and the status text, but only when the event comes
 * from player type 2 for the same track and item the screen shows. Any other state event resets
 * the progress display. POSITION_CHANGED moves the seek bar and stores the position in the cache
 * service. TRACK_CHANGED switches the displayed track, and ERROR shows an error status while the
 * service is bound. All effects go through package-visible members of the activity given to the
 * constructor.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7405_Episode$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast7405_Episode episode;

    public Podcast7405_Episode$AudioServiceReceiver(Podcast7405_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {

            final String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
            // A missing PLAYER_TYPE defaults to 0, which fails the == 2 test and leads to the
            // reset branch.
            int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);

            AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");

            // Every condition must hold. If the service is on playlist index 3 while the screen
            // shows track 5, the index test fails and the else branch resets the bar and shows the
            // play button.
            if (playerType == 2 &&
                    episode.playlist != null &&
                    currentItem != null &&
                    episode.playlist.getCurrentIndex() == episode.currentTrack &&
                    currentItem.isSameAs(episode.playlist.getCurrentItem())) {

                // state must name a PlaybackState constant. A missing or unknown extra makes
                // valueOf throw, since Enum.valueOf rejects null and unknown names.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                episode.updatePlayPauseButtons(playbackState == PlaybackState.Playing);

                if (playbackState == PlaybackState.Playing) {

                    episode.refreshProgress();
                    episode.startProgressTicker();
                    // statusOrDefault prefers a status the cache service has stored, so PLAYING
                    // appears only when the cache has nothing (NONE) for this URI.
                    episode.showStatus(episode.statusOrDefault(episode.getCurrentUri(), CacheStatus.PLAYING));

                } else if (playbackState == PlaybackState.Paused) {

                    episode.stopProgressTicker();
                    episode.showStatus(CacheStatus.PAUSED);

                } else if (playbackState == PlaybackState.Stopped) {

                    episode.resetProgress();
                    episode.startProgressTicker();
                    episode.showStatus(episode.statusOrDefault(episode.getCurrentUri(), CacheStatus.STOPPED));

                } else if (playbackState == PlaybackState.Preparing) {

                    episode.startProgressTicker();

                    if (episode.playlist != null) {
                        AudioItem playitem = episode.playlist.getItem(episode.currentTrack);
                        // Buffering text appears only for remote items that are not cached or when
                        // the cache service is unbound. Local and cached items keep the previous
                        // status.
                        if (playitem != null &&
                                (playitem.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(playitem.getUri())))) {
                            episode.showStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }

                // The goto-track menu item is re-evaluated only once playback is actually running.
                if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
                    episode.updateGotoItem();
                }

            } else {

                // Events for another player type or track leave this screen idle: zero progress
                // and the play button shown.
                episode.resetProgress();
                episode.updatePlayPauseButtons(false);
                episode.startProgressTicker();
            }

        } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {

            final String filename = intent.getStringExtra(
                    "com.mivorio.dev84358.app115045.extra.FILE");

            // isCurrentFile rejects null and empty names and compares against getCurrentUri.
            if (episode.isCurrentFile(filename)) {

                final int position =
                        intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);

                // getSeekBar fills the seekBar field on first use, so the direct field reads after
                // a non-null result are valid.
                if (episode.getSeekBar() != null) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatMillis(position));
                }

                if (episode.cacheService != null) {
                    // Storing the position lets refreshProgress and updateSavedPosition restore it
                    // after the screen is rebuilt.
                    episode.cacheService.setProgress(filename, position);
                }
            }

        } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

            // nothing to update

        } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {

            // A missing extra yields -1. It is passed on unless the screen already shows -1, and
            // showTrack ignores an index for which the playlist returns no item.
            int lastTrack = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
            if (lastTrack != episode.currentTrack) {
                episode.showTrack(lastTrack);
            }

        }  else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {

            // Errors are shown only while the activity holds a bound audio service.
            if (episode.audioService != null) {
                episode.showStatus(CacheStatus.ERROR);
            }
        }
    }
}
