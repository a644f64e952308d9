/*
 * Receives cache-service broadcasts and mirrors them on the owning episode screen. Each action is
 * matched against the episode's current track URI, or for LOADED against the cache file name, and
 * on a match it updates the status text, the download progress bar and the menu items through
 * package-visible members of the episode. For finished or already-cached downloads it also records
 * the player position and status in the cache, and it can start playback through the episode's
 * startPlaybackService. Broadcasts about any other track are ignored, so the episode's
 * currentTrackIndex decides what is shown.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast379_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

   /**
    * The activity whose views and fields this receiver writes to. The activity registers the
    * receiver in onStart and unregisters it in onStop, so broadcasts only arrive between those
    * calls.
    */
   final Podcast379_Episode episode;

   public Podcast379_Episode$AudioCacheServiceReceiver(Podcast379_Episode episode) {
      super();
      this.episode = episode;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
         // Only the file that onStop in the episode saves, under this same literal name, triggers
         // a menu refresh. Renaming the save file in one place but not the other would silently
         // stop this refresh.
         if (filename != null && filename.equals("Podcast379_cache.dat")) {
            episode.updateMenuItems();
         }
      } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
         String to = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

         // getCurrentUri returns an empty string when no track is loaded. The length check keeps
         // an empty extra from matching that empty string.
         if (to != null && to.length() > 0 && to.equals(episode.getCurrentUri())) {
            episode.updateMenuItems();
         }
      } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         String to = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

         if (to != null && to.length() > 0 && to.equals(episode.getCurrentUri())) {
            // The bar is looked up lazily and stored in the episode's shared field, so this
            // receiver and the file-downloader receiver reuse one lookup. If the layout has no
            // such view the field stays null and the hide step is skipped.
            if (episode.downloadProgress == null) {
               episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
            }

            if (episode.downloadProgress != null) {
               episode.downloadProgress.setVisibility(View.GONE);
            }

            episode.updateMenuItems();

            // AUTOPLAY defaults to false, so a broadcast without the extra takes the branch that
            // only marks the track DOWNLOADED. The download-and-play menu entry is the one that
            // requests true.
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
            if (autoplay) {
               Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
               episode.showStatus(CacheStatus.PLAYING);
               if (episode.audioCache != null && episode.playlist != null) {
                  // -1 means no position is known, which is the case while the audio service is
                  // unbound. In that case only setStatus is called and no position is written to
                  // the cache.
                  int savedProgress = -1;
                  if (episode.audioService != null) {
                     savedProgress = episode.audioService.getPosition();
                  }

                  if (savedProgress != -1) {
                     episode.audioCache.setProgressAndStatus(to, savedProgress, CacheStatus.PLAYING);
                  } else {
                     episode.audioCache.setStatus(to, CacheStatus.PLAYING);
                  }
               }

               // Player type 2 is the value AudioServiceReceiver requires before it reacts to
               // state broadcasts. startPlaybackService also binds the service if no bind is
               // active.
               playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.currentTrackIndex);
               playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
               episode.startPlaybackService(playIntent);
            } else {
               episode.showStatus(CacheStatus.DOWNLOADED);
               if (episode.audioCache != null && episode.playlist != null) {
                  int savedProgress = -1;
                  if (episode.audioService != null) {
                     savedProgress = episode.audioService.getPosition();
                  }

                  if (savedProgress != -1) {
                     episode.audioCache.setProgressAndStatus(to, savedProgress, CacheStatus.DOWNLOADED);
                  } else {
                     episode.audioCache.setStatus(to, CacheStatus.DOWNLOADED);
                  }
               }
            }
         }
      } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
         String to = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

         if (to != null && to.length() > 0 && to.equals(episode.getCurrentUri())) {
            episode.setStatusText(context.getString(R.string.status_deleted));

            if (episode.handler != null) {
               // Schedules a Podcast379CacheUpdateTask, built with this receiver, on the episode's
               // main-thread handler 4500 ms after the deleted status and toast are shown.
               episode.handler.postDelayed(new Podcast379CacheUpdateTask(this), 4500);
            }

            Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
         }
      } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
         String to = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

         if (to != null && to.length() > 0 && to.equals(episode.getCurrentUri())) {
            episode.showStatus(CacheStatus.CANCELLED);
            episode.updateMenuItems();
         }
      } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
         String to = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

         if (to != null && to.length() > 0 && to.equals(episode.getCurrentUri())) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

            // A non-empty message is inserted into the error_message string. A missing or empty
            // message falls back to the generic ERROR label via showStatus.
            if (errorMessage != null && errorMessage.length() > 0) {
               episode.setStatusText(context.getString(R.string.error_message, errorMessage));
            } else {
               episode.showStatus(CacheStatus.ERROR);
            }

            episode.updateMenuItems();
         }
      } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
         // Unlike the other cache broadcasts, STATUS_CHANGE carries the URI in the FILE extra
         // rather than FROM_URI.
         String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
         if (file != null && file.length() > 0 && file.equals(episode.getCurrentUri())) {
            String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
            if (statusString != null) {
               // valueOf throws IllegalArgumentException unless the string is exactly a
               // CacheStatus constant name, so senders must use the enum names.
               CacheStatus status = CacheStatus.valueOf(statusString);
               episode.showStatus(status);
               episode.updateMenuItems();
            }
         }
      }
   }
}
