/*
 * Turns audio cache service broadcasts into updates on the owning episode screen. Each action has
 * its own branch. LOADED is matched by cache file name; every other branch acts only when the
 * broadcast's URI extra equals the screen's current URI, so events about other episodes are
 * ignored. Branches can set the screen's status text, hide its download progress bar, refresh its
 * download menu items and store status and position in the bound cache. A finished download
 * flagged for autoplay also starts playback through the audio service.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

    public class Podcast377_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * The activity whose package-private fields and methods the branches below read and
         * update. It is set once here, so the receiver works directly on that activity's state.
         */
        final Podcast377_Episode episode;

        public Podcast377_Episode$AudioCacheServiceReceiver(Podcast377_Episode episode) {
            super();

            // Keep a reference to the owning activity.
            this.episode = episode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // LOADED names a file rather than a URI. Only the file name that the activity's onStop
            // passes to the cache save is acted on, and then the menu items are refreshed because
            // the cached state may have changed.
            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
                if (filename != null
                        && filename.equals("Podcast377_cache.dat")) {
                    episode.updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                // A download has started for some URI; only the menu is refreshed here, because
                // the status text for a running download comes from the file downloader's PROGRESS
                // broadcasts.
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                // A null or empty URI never matches. A screen with no current item gets an empty
                // string from getCurrentUri, so it cannot pick up broadcasts that carry an empty
                // URI.
                if (fromUri != null && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    episode.updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    // The progress bar is looked up lazily and stored on the activity.
                    // FileDownloaderReceiver does the same, so whichever runs first fills the
                    // field.
                    if (episode.downloadProgress == null) {
                        episode.downloadProgress = (ProgressBar) episode
                                .findViewById(R.id.download_progress);
                    }

                    if (episode.downloadProgress != null) {
                        episode.downloadProgress.setVisibility(View.GONE);
                    }

                    // Refreshes the menu before the status branch below, so download entries for
                    // the now cached file are updated whether or not autoplay follows.
                    episode.updateDownloadMenuItems();

                    // AUTOPLAY defaults to false, so a broadcast without the extra only marks the
                    // episode as downloaded.
                    final boolean autoplay = intent
                            .getBooleanExtra(
                                    "com.mivorio.dev84358.app115045.extra.AUTOPLAY",
                                    false);
                    if (autoplay) {
                        Intent i = new Intent(
                                "com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                episode.getApplicationContext(),
                                AudioService.class);

                        // The status is shown and stored before the play intent is sent, so the
                        // screen reads PLAYING before the service reports any state change.
                        episode.setStatusState(CacheStatus.PLAYING);
                        if ((fromUri != null)
                                && (episode.audioCache != null)
                                && (episode.playlist != null)) {
                            // -1 means no known position. When the audio service is bound, its
                            // current position is saved together with the status; otherwise only
                            // the status is saved.
                            int position = -1;
                            if (episode.audioService != null) {
                                position = episode.audioService.getPosition();
                            }

                            if (position != -1) {
                                episode.audioCache.setProgressAndStatus(fromUri, position,
                                        CacheStatus.PLAYING);
                            } else {
                                episode.audioCache.setStatus(fromUri, CacheStatus.PLAYING);
                            }
                        }

                        // Player type 2 is the value this screen's player uses.
                        // AudioServiceReceiver only reflects state broadcasts whose PLAYER_TYPE is
                        // 2, so this value ties the coming state updates to this screen.
                        i.putExtra(
                                "com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
                                episode.trackIndex);
                        i.putExtra(
                                "com.mivorio.dev84358.app115045.extra.PLAYER_TYPE",
                                2);
                        // startAudioIntent starts the service and binds to it when not yet bound;
                        // if already bound it refreshes the seek bar.
                        episode.startAudioIntent(i);
                    } else {
                        // Same storage as the autoplay branch, but with DOWNLOADED as the status
                        // and no play intent.
                        episode.setStatusState(CacheStatus.DOWNLOADED);
                        if ((fromUri != null)
                                && (episode.audioCache != null)
                                && (episode.playlist != null)) {
                            int position = -1;
                            if (episode.audioService != null) {
                                position = episode.audioService.getPosition();
                            }

                            if (position != -1) {
                                episode.audioCache.setProgressAndStatus(fromUri, position,
                                        CacheStatus.DOWNLOADED);
                            } else {
                                episode.audioCache.setStatus(fromUri,
                                        CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    // The deleted message appears at once. After 4500 ms a
                    // CacheStateUpdateRunnable built from this receiver runs on the activity's
                    // handler.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if (episode.handler != null) {
                        episode.handler
                                .postDelayed(
                                        new CacheStateUpdateRunnable(this),
                                        4500);
                    }

                    Toast.makeText(
                            episode,
                            context.getString(R.string.downloaded_file_deleted),
                            Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    episode.setStatusState(CacheStatus.CANCELLED);
                    episode.updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
                final String fromUri = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                if ((fromUri != null) && (fromUri.length() > 0)
                        && (fromUri.equals(episode.getCurrentUri()))) {
                    final String errorMessage = intent
                            .getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

                    // A non-empty error message replaces the generic ERROR label; with a null or
                    // empty message the label of the ERROR status is shown.
                    if (errorMessage != null && (errorMessage.length() > 0)) {
                        episode.setStatusText(context.getString(
                                R.string.error_message, errorMessage));
                    } else {
                        episode.setStatusState(CacheStatus.ERROR);
                    }

                    episode.updateDownloadMenuItems();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE"
                    .equals(action)) {
                // STATUS_CHANGE identifies the episode by the FILE extra rather than FROM_URI.
                final String file = intent
                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");

                if (file != null && (file.length() > 0)
                        && file.equals(episode.getCurrentUri())) {
                    final String statusString = intent
                            .getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                    if (statusString != null) {
                        // valueOf needs STATUS to name a CacheStatus constant exactly; any other
                        // non-null string throws IllegalArgumentException.
                        final CacheStatus status = CacheStatus.valueOf(statusString);
                        episode.setStatusState(status);
                        episode.updateDownloadMenuItems();
                    }
                }
            }
        }
    }
