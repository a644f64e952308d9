/*
 * Listens for audio-cache broadcasts and mirrors them onto the episode screen it was built with.
 * LOADED is matched by the cache file name that the screen saves in onStop. Every other action is
 * matched by a URI extra (FROM_URI, or FILE for STATUS_CHANGE) that must equal the screen's
 * current track URL, so events for other tracks are dropped. Most branches end with
 * updateMenuItems, so the download, cancel and delete items follow the new cache state. When a
 * download finishes or the file is already cached, the receiver hides the download bar and records
 * the status, adding the audio service's position when one is known. If the autoplay flag was set,
 * it then starts playback through the audio service.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast384_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Screen whose views and fields this receiver reads and writes directly. The screen registers
     * the receiver in onStart and unregisters it in onStop.
     */
    final Podcast384_Episode episode;

    public Podcast384_Episode$AudioCacheServiceReceiver(final Podcast384_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // LOADED is keyed by file name rather than URL. It refreshes the menu only for the same
        // cache file name that onStop passes when saving the cache.
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            final String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            if (fileName != null && fileName.equals("Podcast384_cache.dat")) {
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            // The length check matters because getCurrentUrl returns an empty string when no track
            // is loaded. Without it, an empty FROM_URI extra would match that empty URL.
            if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
                this.episode.updateMenuItems();
            }
        }
        else {
            // DOWNLOADED and ALREADY_IN_CACHE are handled alike, because in both cases the file is
            // now in the cache. The bar is hidden, the menu refreshed and the status recorded.
            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
                    // The bar is looked up lazily and kept in the screen's field, so later events
                    // reuse it. A layout without the view is tolerated by the null check that
                    // follows.
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }
                    this.episode.updateMenuItems();
                    // AUTOPLAY comes from the request that started the download. The DOWNLOAD
                    // intents built by the screen send true for the Download and play item and
                    // false for the plain Download item.
                    if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                        final Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                        this.episode.showStatus(CacheStatus.PLAYING);
                        // fromUri is already known non-null here. cacheService and playlist can be
                        // null (onStop clears cacheService), and then the cache record is left
                        // untouched while playback still starts.
                        if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                            int position;
                            if (this.episode.audioService != null) {
                                position = this.episode.audioService.getPosition();
                            }
                            else {
                                // -1 stands for "no position known". In that case only the status
                                // is written and no position is passed to the cache.
                                position = -1;
                            }
                            if (position != -1) {
                                this.episode.cacheService.setProgressAndStatus(fromUri, position, CacheStatus.PLAYING);
                            }
                            else {
                                this.episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
                            }
                        }
                        // The track index tells the audio service which playlist entry to play.
                        // Unlike playTrack, no SEEK_TO extra is added here.
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.episode.trackIndex);
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        // startAudioService also binds to the service when the screen is not bound
                        // yet, so position updates can follow.
                        this.episode.startAudioService(playIntent);
                    }
                    else {
                        // Without autoplay, the same cache bookkeeping runs but records DOWNLOADED
                        // instead of PLAYING.
                        this.episode.showStatus(CacheStatus.DOWNLOADED);
                        if (fromUri != null && this.episode.cacheService != null && this.episode.playlist != null) {
                            int position;
                            if (this.episode.audioService != null) {
                                position = this.episode.audioService.getPosition();
                            }
                            else {
                                position = -1;
                            }
                            if (position != -1) {
                                this.episode.cacheService.setProgressAndStatus(fromUri, position, CacheStatus.DOWNLOADED);
                            }
                            else {
                                this.episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
                    this.episode.showStatusMessage(context.getString(R.string.status_deleted));
                    if (this.episode.handler != null) {
                        // The deleted message is shown first, and the runnable built with this
                        // receiver is queued on the screen's handler to run 4.5 seconds later. The
                        // toast repeats the news for a user who is not looking at the status line.
                        this.episode.handler.postDelayed(new AudioCacheStateUpdater2(this), 4500L);
                    }
                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
                    this.episode.showStatus(CacheStatus.CANCELLED);
                    this.episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
                final String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0 && fromUri.equals(this.episode.getCurrentUrl())) {
                    final String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    // A non-empty message from the service is shown through the error_message
                    // template. Otherwise the generic ERROR label is shown.
                    if (message != null && message.length() > 0) {
                        this.episode.showStatusMessage(context.getString(R.string.error_message, message));
                    }
                    else {
                        this.episode.showStatus(CacheStatus.ERROR);
                    }
                    this.episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                // STATUS_CHANGE carries the track URL in the FILE extra rather than FROM_URI, with
                // the same non-empty match against the current URL.
                final String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
                if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUrl())) {
                    final String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                    if (statusString != null) {
                        // The STATUS extra must be the exact name of a CacheStatus constant for
                        // Enum.valueOf to resolve it.
                        final CacheStatus status = CacheStatus.valueOf(statusString);
                        this.episode.showStatus(status);
                        this.episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
