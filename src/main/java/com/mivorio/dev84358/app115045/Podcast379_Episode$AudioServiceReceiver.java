/*
 * Keeps the episode screen's buttons, seek bar, status line and track selection in step with the
 * audio service's playback broadcasts. A state change is applied only when it comes from player
 * type 2 and concerns the track this screen shows; otherwise the progress and buttons are reset.
 * Position updates go both to the seek bar and to the episode's cache, so updateSavedPosition and
 * updateSeekBar can restore them later. A track change reloads the screen through loadTrack.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast379_Episode$AudioServiceReceiver extends BroadcastReceiver {

   final Podcast379_Episode episode;

   public Podcast379_Episode$AudioServiceReceiver(Podcast379_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
         String stateString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");

         // Only react when the media player reports the track shown in this activity.
         int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);

         AudioItem state = intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
         // All of these must hold: the player type is 2, the playlist is loaded, the broadcast
         // carries an item, the playlist's current index is the shown index, and that item
         // isSameAs the playlist's current item. A state for another episode of the same playlist
         // therefore falls through to the reset branch.
         if (playerType == 2 && episode.playlist != null && state != null
               && episode.playlist.getCurrentIndex() == episode.currentTrackIndex && state.isSameAs(episode.playlist.getCurrentItem())) {
            // Enum valueOf throws NullPointerException when the STATE extra is missing, and
            // IllegalArgumentException when it is not a constant name.
            PlaybackState stateInstance = PlaybackState.valueOf(stateString);
            episode.updatePlayPauseButtons(stateInstance == PlaybackState.Playing);

            if (stateInstance == PlaybackState.Playing) {
               episode.updateSeekBar();
               episode.startProgressAnimation();
               // resolveStatus prefers the status stored in the cache. PLAYING is shown only when
               // the cache reports NONE; for example, a DOWNLOADED track keeps its DOWNLOADED
               // label while it plays.
               episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
            } else if (stateInstance == PlaybackState.Paused) {
               episode.stopProgressAnimation();
               episode.showStatus(CacheStatus.PAUSED);
            } else if (stateInstance == PlaybackState.Stopped) {
               episode.resetProgress();
               episode.startProgressAnimation();
               episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
            } else if (stateInstance == PlaybackState.Preparing) {
               episode.startProgressAnimation();

               // only display "Buffering..." if this is not a cached file
               if (episode.playlist != null) {
                  AudioItem currentItem = episode.playlist.getItem(episode.currentTrackIndex);
                  if (currentItem != null && currentItem.isRemote()) {
                     // The buffering text appears only for a remote item that the cache does not
                     // hold. With no cache bound, every remote item counts as uncached.
                     if (episode.audioCache == null || !episode.audioCache.isCached(currentItem.getUri())) {
                        episode.setStatusText(episode.getString(R.string.buffering));
                     }
                  }
               }
            }

            // This parses the same STATE string again; the result equals stateInstance.
            PlaybackState playbackState = PlaybackState.valueOf(stateString);
            if (playbackState == PlaybackState.Playing) {
               // switching tracks or resuming a paused track changes the status of whether or not
               // we should display "go to current track"
               episode.updateGotoMenuItem();
            }
         } else {
            // another player or track; reset the UI
            episode.resetProgress();
            episode.updatePlayPauseButtons(false);
            episode.startProgressAnimation();
         }
      } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
         String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
         // isCurrentFile rejects null and empty strings, so a broadcast without a FILE extra is
         // ignored.
         boolean isCurrentFile = episode.isCurrentFile(file);

         if (isCurrentFile) {
            // The position is written unchanged to the seek bar and the cache. loadTrack sets the
            // bar's maximum as duration seconds times 1000, so positions are in that scale.
            int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
            // getSeekBar is called for its lazy lookup; after a non-null result, the seekBar field
            // is used directly.
            if (episode.getSeekBar() != null) {
               episode.seekBar.setProgress(position);
               episode.setCurrentTime(TimeFormatter.formatMillis(position));
            }

            if (episode.audioCache != null) {
               // Storing every reported position in the cache lets updateSavedPosition and
               // updateSeekBar show it again when this track is loaded later.
               episode.audioCache.setProgress(file, position);
            }
         }
      } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
         // ignored
      } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
         // we have moved to a new track, so update the UI to reflect that
         int newIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
         // A missing TRACK_INDEX yields -1. That differs from any loaded index, so loadTrack is
         // still called, and it changes nothing when the playlist has no item at the index.
         if (newIndex != episode.currentTrackIndex) {
            episode.loadTrack(newIndex);
         }
      } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
         // The error is shown only while the audio service is bound, and without checking which
         // track it concerns.
         if (episode.audioService != null) {
            episode.showStatus(CacheStatus.ERROR);
         }
      }
   }
}
