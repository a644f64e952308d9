/*
 * Turns broadcasts from the audio cache service into updates on the episode screen. Each branch
 * matches one action string. Except for LOADED, a branch acts only when the broadcast's URI or
 * file extra equals the episode's current URI, so events for other episodes are dropped. A
 * finished download hides the progress bar and refreshes the download menu. It then either starts
 * playback through the episode's startAndBind or marks the file as downloaded, recording the
 * player position in the cache service when one is known. The receiver reads and writes
 * package-visible fields of the activity passed to its constructor, which registers it in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/** Receives audio cache broadcasts for the episode screen. */
public class Podcast7405_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views, services and playlist every branch reads and changes; set once and
     * never replaced.
     */
    final Podcast7405_Episode episode;

    public Podcast7405_Episode$AudioCacheServiceReceiver(Podcast7405_Episode episode) {
        this.episode = episode;
    }

    /**
     * Runs for each action in the filter built in onStart. Branches are exclusive, so one
     * broadcast causes at most one kind of update.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // LOADED is matched on the file name rather than a URI: only a load of the file the
        // activity saves to in onStop refreshes the menu, since every cached status may have
        // changed.
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {

            String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            if (filename != null && filename.equals("Podcast7405_cache.dat")) {

                episode.updateDownloadMenu();
            }

        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            // Null or empty extras never match. getCurrentUri returns "" when no track is shown,
            // so a non-empty extra cannot match an unselected screen either.
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                episode.updateDownloadMenu();
            }

        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                // The progress bar is looked up lazily and cached on the activity, the same field
                // the downloader receiver fills.
                if (episode.downloadProgress == null) {
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                episode.updateDownloadMenu();

                // A broadcast without the AUTOPLAY extra defaults to false and only marks the file
                // as downloaded.
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);

                if (autoPlay) {

                    Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                            episode.getApplicationContext(), AudioService.class);

                    // The PLAYING label is shown before the service is started, so the screen
                    // updates without waiting for a STATE_CHANGED broadcast.
                    episode.showStatus(CacheStatus.PLAYING);

                    if (fromAddress != null && episode.cacheService != null && episode.playlist != null) {

                        // -1 marks an unknown position. If the audio service is not bound,
                        // position stays -1 and only the status is written. If the service reports
                        // 42000, both that position and PLAYING are stored for this URI.
                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }
                        if (position != -1) {
                            episode.cacheService.setProgressAndStatus(fromAddress, position, CacheStatus.PLAYING);
                        } else {
                            episode.cacheService.setStatus(fromAddress, CacheStatus.PLAYING);
                        }
                    }

                    // The displayed track index tells the service what to play. Player type 2 is
                    // the value AudioServiceReceiver requires before it updates this screen from
                    // playback state.
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    episode.startAndBind(playIntent);

                } else {

                    episode.showStatus(CacheStatus.DOWNLOADED);

                    // Same position-or-status bookkeeping as the autoplay branch, but recording
                    // DOWNLOADED.
                    if (fromAddress != null && episode.cacheService != null && episode.playlist != null) {

                        int position = -1;
                        if (episode.audioService != null) {
                            position = episode.audioService.getPosition();
                        }
                        if (position != -1) {
                            episode.cacheService.setProgressAndStatus(fromAddress, position, CacheStatus.DOWNLOADED);
                        } else {
                            episode.cacheService.setStatus(fromAddress, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }

        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                // The deleted notice is shown at once, and after 4500 ms the handler runs a task
                // that holds this receiver. The toast repeats the notice for the user.
                episode.showStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new EpisodeCacheStateRunnable2(this), 4500);
                }

                Toast.makeText(episode,
                        context.getString(R.string.downloaded_file_deleted),
                        Toast.LENGTH_LONG).show();
            }

        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                episode.showStatus(CacheStatus.CANCELLED);
                episode.updateDownloadMenu();
            }

        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {

            String fromAddress = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromAddress != null && fromAddress.length() > 0 &&
                    fromAddress.equals(episode.getCurrentUri())) {

                String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // A non-empty error text is placed into the error_message format. Otherwise the
                // generic ERROR label from CacheStatus is shown.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.showStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.showStatus(CacheStatus.ERROR);
                }
                episode.updateDownloadMenu();
            }

        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {

            // STATUS_CHANGE carries the URI in the FILE extra instead of FROM_URI, but the same
            // current-URI test applies.
            String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
            if (filename != null && filename.length() > 0 && filename.equals(episode.getCurrentUri())) {

                String statusName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a CacheStatus
                    // constant, and nothing here catches it.
                    CacheStatus status = CacheStatus.valueOf(statusName);
                    episode.showStatus(status);
                    episode.updateDownloadMenu();
                }
            }
        }
    }
}
