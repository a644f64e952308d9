/*
 * Reacts to broadcasts from the audio cache service on behalf of one Podcast375_Episode screen,
 * and only for the episode currently shown there. Each action except LOADED is ignored unless its
 * URI extra equals episode.getCurrentUri() (STATUS_CHANGE uses the FILE extra instead of
 * FROM_URI). A matching broadcast updates the status text, the download progress bar and the
 * options menu through the episode's package-private members and static helpers. DOWNLOADED and
 * ALREADY_IN_CACHE share one branch, which can also start playback. The episode creates and
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast375_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    /**
     * Screen whose views and state every branch updates; it is set once in the constructor.
     */
    final Podcast375_Episode episode;
    
    public Podcast375_Episode$AudioCacheServiceReceiver(final Podcast375_Episode episode) {
        super();
        this.episode = episode;
    }
    
    @Override
    public void onReceive(final Context context,final Intent intent) {
        final String action = intent.getAction();
        // LOADED carries a file name rather than a URI, so it is matched against the cache file
        // name instead of the current episode.
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED"
                .equals(action)) {
            final String cacheToLoad = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            // Only the file the episode saves in onStop ("Podcast375_cache.dat") triggers a
            // refresh, because the menu items depend on which URIs the cache holds.
            if (cacheToLoad != null && cacheToLoad.equals("Podcast375_cache.dat")) {
                this.episode.updateMenuItems();
            }
        } else {
            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING"
                    .equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                // The length check matters because getCurrentUri() returns "" when no track is
                // shown, so an empty extra would otherwise match.
                if (fromUri != null && fromUri.length() > 0
                        && fromUri.equals(this.episode.getCurrentUri())) {
                    this.episode.updateMenuItems();
                }
            } else {
                // The negated test sends DOWNLOADED and ALREADY_IN_CACHE to the final else branch,
                // so both are handled the same way; every other action goes on through the chain
                // below.
                if (!"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED"
                        .equals(action)
                        && !"com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE"
                                .equals(action)) {
                    if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED"
                            .equals(action)) {
                        final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                        if (fromUri != null && fromUri.length() > 0
                                && fromUri.equals(this.episode
                                        .getCurrentUri())) {
                            this.episode.setStatusText(context
                                    .getString(R.string.status_deleted));
                            // The handler is created with the activity, so this null check only
                            // guards the delayed post.
                            if (this.episode.handler != null) {
                                // The runnable is posted to run 4500 ms later, so the "deleted"
                                // text stays visible for that long before AudioCacheStateUpdater
                                // runs.
                                final Runnable resetStatusRunnable = new AudioCacheStateUpdater(
                                        this);
                                this.episode.handler.postDelayed(
                                        resetStatusRunnable, 4500L);
                            }
                            // The duration argument 1 is Toast.LENGTH_LONG.
                            final Toast toast = Toast.makeText(
                                    this.episode,
                                    context.getString(R.string.downloaded_file_deleted),
                                    1);
                            toast.show();
                        }
                    } else {
                        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED"
                                .equals(action)) {
                            final String fromUri = intent
                                    .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                            if (fromUri != null && fromUri.length() > 0
                                    && fromUri.equals(this.episode
                                            .getCurrentUri())) {
                                // Unlike the downloader's CANCELLED branch, this one sets the
                                // status and menus but does not hide the download progress bar.
                                Podcast375_Episode.showStatus(this.episode, CacheStatus.CANCELLED);
                                this.episode.updateMenuItems();
                            }
                        } else {
                            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR"
                                    .equals(action)) {
                                final String fromUri = intent
                                        .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                                if (fromUri != null && fromUri.length() > 0
                                        && fromUri.equals(this.episode
                                                .getCurrentUri())) {
                                    final String errorMessage = intent
                                            .getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                                    // A non-empty message is formatted into
                                    // R.string.error_message; a missing or empty one falls back to
                                    // the generic ERROR label.
                                    if (errorMessage != null
                                            && errorMessage.length() > 0) {
                                        this.episode
                                                .setStatusText(context
                                                        .getString(
                                                                R.string.error_message,
                                                                new Object[] { errorMessage }));
                                    } else {
                                        Podcast375_Episode.showStatus(this.episode, CacheStatus.ERROR);
                                    }
                                    this.episode.updateMenuItems();
                                }
                            } else {
                                if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE"
                                        .equals(action)) {
                                    final String fromUri = intent
                                            .getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
                                    if (fromUri != null && fromUri.length() > 0
                                            && fromUri.equals(this.episode
                                                    .getCurrentUri())) {
                                        final String fileStatus = intent
                                                .getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                                        // CacheStatus.valueOf throws IllegalArgumentException for
                                        // any text that is not the exact name of a constant, so
                                        // the STATUS extra must carry an enum name such as
                                        // "DOWNLOADED".
                                        if (fileStatus != null) {
                                            final CacheStatus status = CacheStatus
                                                    .valueOf(fileStatus);
                                            Podcast375_Episode.showStatus(this.episode, status);
                                            this.episode.updateMenuItems();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                    if (fromUri != null && fromUri.length() > 0
                            && fromUri.equals(this.episode.getCurrentUri())) {
                        // The bar is hidden first because the file is now complete, and the menus
                        // are refreshed so that download is replaced by delete.
                        Podcast375_Episode.hideDownloadProgress(this.episode);
                        this.episode.updateMenuItems();
                        // AUTOPLAY defaults to false when the extra is absent, so a plain download
                        // ends in the DOWNLOADED status.
                        final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                        if (autoplay) {
                            final Intent audioIntent = new Intent(
                                    "com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                    this.episode.getApplicationContext(),
                                    AudioService.class);
                            // The PLAYING status is shown and saved before the play intent is
                            // sent; saveCacheStatus also stores the service position when the
                            // service is bound.
                            Podcast375_Episode.showStatus(this.episode, CacheStatus.PLAYING);
                            Podcast375_Episode.saveCacheStatus(this.episode, fromUri, CacheStatus.PLAYING);
                            // The track index is the one shown on screen, not the playlist's
                            // current index, so the finished episode is the one that plays.
                            audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.episode.currentTrack);
                            audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE",
                                    2);
                            Podcast375_Episode.startAudio(this.episode, audioIntent);
                        } else {
                            Podcast375_Episode.showStatus(this.episode, CacheStatus.DOWNLOADED);
                            Podcast375_Episode.saveCacheStatus(this.episode, fromUri, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
    }
}
