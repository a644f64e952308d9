/*
 * Keeps the episode screen in step with broadcasts from the audio cache service. Apart from
 * LOADED, which only reacts to the cache file name, every branch acts only when the broadcast's
 * file extra equals the episode's current file URL, so broadcasts about other tracks change
 * nothing. Matching branches update the status label, the download progress bar and the menu items
 * through the episode's package-private fields and static helpers. A DOWNLOADED or
 * ALREADY_IN_CACHE broadcast that carries the autoplay flag also records PLAYING in the cache and
 * sends a PLAY intent to the audio service.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Reads and writes the episode's package-private fields directly. The episode creates and
 * registers it in onStart and unregisters and drops it in onStop, so these callbacks only arrive
 * while the activity is started.
 */
public class Podcast10527_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

    final Podcast10527_Episode episode;

    public Podcast10527_Episode$AudioCacheServiceReceiver(Podcast10527_Episode episode) {
        this.episode = episode;
    }

    /**
     * Each branch reads its own extra: LOADED reads FILENAME, STATUS_CHANGE reads FILE, and the
     * others read FROM_URI. The branches are exclusive, so one broadcast is handled by at most one
     * branch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // fileName is reused for whichever string extra the matching branch reads, including the
        // status name in STATUS_CHANGE. The empty starting value is never compared against
        // anything.
        String fileName = "";
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            // cache list loaded, update menu, and see if we are cached
            fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            // Only the broadcast for this screen's own cache file triggers a refresh, and a null
            // name is ignored. onStop passes the same file name to startSaving, so the two must
            // stay identical.
            if (fileName != null && fileName.equals("Podcast10527_cache.dat")) {
                this.episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            // download started, update the menu
            fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                // getCurrentFileUrl returns an empty string when no track is selected, and the
                // length check above rules out an empty extra. So nothing matches until a track is
                // shown.
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // update menu
            fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    // make sure we remove any progress bar
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateMenuItems();
                    // AUTOPLAY defaults to false, so a broadcast without the extra only marks the
                    // file as downloaded.
                    if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                        // play the downloaded file
                        Intent play = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                this.episode.getApplicationContext(), AudioService.class);
                        // The label is switched to PLAYING before the PLAY intent is sent, so the
                        // screen reflects the request immediately rather than waiting for a state
                        // broadcast from the player.
                        Podcast10527_Episode.setEpisodeStatus(this.episode, CacheStatus.PLAYING);
                        if (fileName != null && this.episode.cacheService != null
                                && this.episode.playlist != null) {
                            // This follows the same rule as updateCacheStatus in the episode. A
                            // position is stored with the status only when the audio service is
                            // bound and reports something other than -1; a position of 0 is still
                            // written. Otherwise only the status is set.
                            int pos = -1;
                            if (this.episode.audioService != null) {
                                pos = this.episode.audioService.getPosition();
                            }
                            if (pos != -1) {
                                this.episode.cacheService.setProgressAndStatus(fileName, pos,
                                        CacheStatus.PLAYING);
                            } else {
                                this.episode.cacheService.setStatus(fileName, CacheStatus.PLAYING);
                            }
                        }
                        // tell the service to play the file
                        play.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.episode.trackIndex);
                        play.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        // startEpisodeAudio starts the service and binds to it if no binding
                        // exists yet. If the episode is already bound, it only refreshes the seek
                        // bar.
                        Podcast10527_Episode.startEpisodeAudio(this.episode, play);
                    } else {
                        // Without autoplay the label and the cache record both become DOWNLOADED,
                        // keeping any position the bound audio service reports.
                        Podcast10527_Episode.setEpisodeStatus(this.episode, CacheStatus.DOWNLOADED);
                        if (fileName != null && this.episode.cacheService != null
                                && this.episode.playlist != null) {
                            int pos = -1;
                            if (this.episode.audioService != null) {
                                pos = this.episode.audioService.getPosition();
                            }
                            if (pos != -1) {
                                this.episode.cacheService.setProgressAndStatus(fileName, pos,
                                        CacheStatus.DOWNLOADED);
                            } else {
                                this.episode.cacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
                            }
                        }

                    }
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
            // show the deleted status for a while
            fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    // The DELETED label is shown immediately. The runnable posted below, which
                    // receives this receiver, runs after the delay.
                    this.episode.lbl_statusText(context
                            .getString(R.string.status_deleted));
                    // The delay is 4500 ms on the episode's handler. handler is a final field
                    // created with the activity, so the check passes whenever this runs.
                    if (this.episode.handler != null) {
                        this.episode.handler
                                .postDelayed(
                                        new EpisodeCacheStateRunnable(
                                                this), 4500);
                    }
                    // The episode activity is the toast's context, with the message text resolved
                    // through the broadcast's context.
                    Toast.makeText(this.episode,
                                context.getString(
                                R.string.downloaded_file_deleted),
                                Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
            // clear status if cancelled while downloading
            fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    // CANCELLED goes to the label. updateMenuItems then re-evaluates whether
                    // download or cancel entries should be visible.
                    Podcast10527_Episode.setEpisodeStatus(this.episode, CacheStatus.CANCELLED);
                    this.episode.updateMenuItems();
                }
            }

        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    String err = intent
                            .getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    // A non-empty message is shown through the error_message format string. A null
                    // or empty message falls back to the generic ERROR status label.
                    if (err != null && err.length() > 0) {
                        this.episode.lbl_statusText(context.getString(
                                R.string.error_message,
                                err));
                    } else {
                        Podcast10527_Episode.setEpisodeStatus(this.episode, CacheStatus.ERROR);
                    }
                    this.episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
            if (fileName != null && fileName.length() > 0) {
                if (fileName.equals(this.episode.getCurrentFileUrl())) {
                    // fileName is overwritten with the STATUS extra. It must hold the exact name
                    // of a CacheStatus constant, because valueOf throws IllegalArgumentException
                    // for any other string.
                    fileName = intent
                            .getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS"); // use fileName for status name
                    if (fileName != null) {
                        CacheStatus st = CacheStatus.valueOf(fileName);
                        Podcast10527_Episode.setEpisodeStatus(this.episode, st);
                        this.episode.updateMenuItems();
                    }
                }
            }
        }
    }

}
