/*
 * Mirrors the audio cache service's broadcasts in the episode screen that owns the receiver.
 * LOADED is matched by cache file name. Every other action is matched by comparing the URI extra
 * with the episode's current track URI, so events for other episodes change nothing. A finished or
 * already-cached download hides the progress bar and refreshes the download menu. It then either
 * starts playback through the audio service, when AUTOPLAY is set, or records DOWNLOADED. DELETED,
 * CANCELLED, ERROR and STATUS_CHANGE rewrite the status line and the menu. The episode registers
 * this receiver in onStart and unregisters it in onStop, so it only runs while the screen is
 * started.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast7404_Episode$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  /**
   * Screen that every branch updates. The receiver calls its package-level fields and its static
   * forwarders, such as showStatus and hideDownloadProgress, so it must be the activity that
   * registered it.
   */
  final Podcast7404_Episode episode;
  
  public Podcast7404_Episode$AudioCacheServiceReceiver(Podcast7404_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // LOADED carries a file name rather than a URI. It is compared with the same cache file name
    // the episode passes to startSaving or SAVE_CACHE in onStop, so only a reload of this
    // podcast's cache file refreshes the menu.
    if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action))
    {
      String filename = 
        intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
      if ((filename != null) && (filename.equals("Podcast7404_cache.dat")))
      {
        this.episode.updateDownloadMenu();
      }
    }
    else
    {
      // DOWNLOADING refreshes only the menu and leaves the status text alone. It is not part of
      // the else-if chain below, but no test in that chain can match it, so nothing more happens.
      if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING"
        .equals(action))
      {
        String fromUri = 
          intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        if ((fromUri != null) && (fromUri.length() > 0) && 
          (fromUri.equals(this.episode.getCurrentUri())))
        {
          this.episode.updateDownloadMenu();
        }
      }
      if (("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED"
        .equals(action)) || 
        ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE"
        .equals(action)))
      {
        String fromUri = 
          intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        // A missing, empty or non-matching URI ends onReceive here, leaving the progress bar, menu
        // and saved status untouched.
        if ((fromUri == null) || (fromUri.length() <= 0) || 
          (!fromUri.equals(this.episode.getCurrentUri()))) {
          return;
        }
        Podcast7404_Episode.hideDownloadProgress(this.episode);
        
        this.episode.updateDownloadMenu();
        
        // The AUTOPLAY extra defaults to false when absent. The episode's download-and-play
        // context item sets it to true when it has to start the cache service by intent, so the
        // finished download leads straight into playback.
        boolean autoPlay = intent.
          getBooleanExtra(
          "com.mivorio.dev84358.app115045.extra.AUTOPLAY", 
          false);
        if (autoPlay)
        {
          // The play request carries the shown track index and player type 2, like startPlayback,
          // but no SEEK_TO extra. PLAYING is shown and saved before the service starts.
          // saveCacheStatus also stores the audio service's position when the service is bound.
          Intent play = new Intent(
            "com.mivorio.dev84358.app115045.audio.action.PLAY", null, 
            this.episode.getApplicationContext(), 
            AudioService.class);
          Podcast7404_Episode.showStatus(this.episode, CacheStatus.PLAYING);
          Podcast7404_Episode.saveCacheStatus(this.episode, fromUri, CacheStatus.PLAYING);
          play.putExtra(
            "com.mivorio.dev84358.app115045.extra.TRACK_INDEX", 
            this.episode.currentTrack);
          play.putExtra(
            "com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
          // startAudioService starts the service, then binds it when it is not bound yet, or
          // refreshes the seek bar when it is.
          Podcast7404_Episode.startAudioService(this.episode, play);
        }
        else
        {
          // Without autoplay, DOWNLOADED is both displayed and saved for this URI.
          Podcast7404_Episode.showStatus(this.episode, CacheStatus.DOWNLOADED);
          Podcast7404_Episode.saveCacheStatus(this.episode, fromUri, CacheStatus.DOWNLOADED);
        }
      }
      else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED"
        .equals(action))
      {
        String fromUri = 
          intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        if ((fromUri != null) && (fromUri.length() > 0) && 
          (fromUri.equals(this.episode.getCurrentUri())))
        {
          this.episode.setStatusText(
            context.getString(R.string.status_deleted));
          if (this.episode.handler != null) {
            // The "deleted" text stays up for 4500 ms before EpisodePlayStateUpdater, given this
            // receiver, runs on the episode's handler.
            this.episode.handler.postDelayed(
              new EpisodePlayStateUpdater(this), 4500L);
          }
          Toast.makeText(this.episode, 
            context.getString(R.string.downloaded_file_deleted), 1)
            .show();
        }
      }
      else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED"
        .equals(action))
      {
        String fromUri = 
          intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        if ((fromUri == null) || (fromUri.length() <= 0) || 
          (!fromUri.equals(this.episode.getCurrentUri()))) {
          return;
        }
        Podcast7404_Episode.showStatus(this.episode, CacheStatus.CANCELLED);
        
        this.episode.updateDownloadMenu();
      }
      else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR"
        .equals(action))
      {
        String fromUri = 
          intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
        if ((fromUri == null) || (fromUri.length() <= 0) || 
          (!fromUri.equals(this.episode.getCurrentUri())))
        {
          return;
        }
        String errorMessage = intent.
          getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
        // A non-empty ERROR_MESSAGE is formatted into the error_message string. Otherwise the
        // generic ERROR label of CacheStatus is shown.
        if ((errorMessage != null) && (errorMessage.length() > 0)) {
          this.episode.setStatusText(context.getString(R.string.error_message, 
            new Object[] { errorMessage }));
        } else {
          Podcast7404_Episode.showStatus(this.episode, CacheStatus.ERROR);
        }
        this.episode.updateDownloadMenu();
      }
      else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE"
        .equals(action))
      {
        // STATUS_CHANGE names its track in the FILE extra, not FROM_URI. It is still matched
        // against the current track URI, and an empty value never matches.
        String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
        
        if ((file != null) && (file.length() > 0) && 
          (file.equals(this.episode.getCurrentUri())))
        {
          String status = 
            intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
          if (status != null)
          {
            // The STATUS extra must be the exact name of a CacheStatus constant, because valueOf
            // throws IllegalArgumentException for any other string.
            CacheStatus newStatus = CacheStatus.valueOf(status);
            Podcast7404_Episode.showStatus(this.episode, newStatus);
            
            this.episode.updateDownloadMenu();
          }
        }
      }
    }
  }
}
