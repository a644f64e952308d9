/*
 * Keeps the episode screen in step with audio service broadcasts. STATE_CHANGED updates buttons
 * and status only for player type 2 and only when the reported item is the track shown on screen;
 * any other state report returns the screen to its stopped look. POSITION_CHANGED moves the seek
 * bar and the time label, and stores the position per URI in the cache service. TRACK_CHANGED
 * switches the displayed track, and ERROR shows the error status when the audio service is bound.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7404_Episode$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Podcast7404_Episode episode;
  
  public Podcast7404_Episode$AudioServiceReceiver(Podcast7404_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action))
    {
      String state = intent.
        getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
      
      int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
      AudioItem nowPlaying = (AudioItem)intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
      // All four tests must pass. For example, if the screen shows track 3 while the playlist's
      // current index is 5, the else branch runs and the play button is shown.
      if ((playerType == 2) && (this.episode.playlist != null) && (nowPlaying != null) && 
        (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && 
        (nowPlaying.isSameAs(this.episode.playlist.getCurrentItem())))
      {
        // The STATE extra must name a PlaybackState constant exactly. It is parsed twice, once for
        // the display and once for the menu check.
        Podcast7404_Episode.updatePlaybackState(this.episode, PlaybackState.valueOf(state));
        if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
          this.episode.updateMenuItems();
        }
      }
      else
      {
        // Any state report about another track or player clears the seek bar to 0:00, shows the
        // play button and stops the time-label updates.
        this.episode.resetSeekBar();
        
        Podcast7404_Episode.showPlayButton(this.episode);
        
        this.episode.stopTimeUpdates();
      }
    }
    else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED"
      .equals(action))
    {
      String fileUri = 
        intent.
        getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
      if (this.episode.isCurrentFile(fileUri))
      {
        int position = intent.getIntExtra(
          "com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
        if (this.episode.getSeekBar() != null)
        {
          this.episode.seekBar.setProgress(position);
          this.episode.setTimeCurrent(TimeFormatter.formatMillis(position));
        }
        // The position is saved per URI, so updateSeekFromCache can later restore it when this
        // track is shown again.
        if (this.episode.audioCacheService != null) {
          this.episode.audioCacheService.setProgress(fileUri, 
            position);
        }
      }
    }
    else if (!"com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED"
      .equals(action))
    {
      if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED"
        .equals(action))
      {
        int trackIndex = intent.getIntExtra(
          "com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
        // The track is redrawn only when the index differs from the one on screen. A missing extra
        // arrives as -1.
        if (trackIndex != this.episode.currentTrack) {
          Podcast7404_Episode.showTrack(this.episode, trackIndex);
        }
      }
      else if (("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) && 
        (this.episode.audioService != null))
      {
        Podcast7404_Episode.showStatus(this.episode, CacheStatus.ERROR);
      }
    }
  }
}
