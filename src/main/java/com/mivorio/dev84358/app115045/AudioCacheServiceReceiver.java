/*
 * Reacts to broadcasts from the audio cache service for the Podcast723 list screen, reading and
 * writing that activity's playlist, audioService, cacheSyncTask and list adapter directly. A
 * status change redraws the rows. A finished or already-cached download whose URI is in the
 * current playlist starts playback when the broadcast carries the autoplay flag. Deleting a
 * playlist track and cache errors show toasts, and loading the cache's data file restarts the sync
 * task. Podcast723 registers it in onStart and unregisters it in onStop, so it only runs while the
 * screen is started.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * The activity this receiver updates. Every UI call goes through it, which works because a
     * receiver registered with registerReceiver and no handler is called on the main thread.
     */
    private final Podcast723 podcast;

    public AudioCacheServiceReceiver(Podcast723 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Rows show each item's cache status, so a status change only needs the list redrawn, not
        // the playlist rebuilt.
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();

            }

        } else {

            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {

                String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                // A missing or empty URI cannot be matched to a track, so the broadcast is
                // dropped.
                if (uri != null && uri.length() > 0) {
                    int index = -1;

                    if (podcast.playlist != null) {
                        index = podcast.playlist.indexOfUri(uri);
                    }

                    // An index of -1 means the URI is not in this screen's playlist, or there is
                    // no playlist, so downloads that belong to other lists are ignored here.
                    if (index != -1) {

                        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);

                        // When the service is already bound it gets this playlist directly. The
                        // PLAY intent is sent either way, and startAudioService binds only if no
                        // bind is done or pending, so calling it after an earlier bind does
                        // nothing.
                        if (autoplay) {
                            if (podcast.audioService != null) {
                                podcast.audioService.setPlaylist(podcast.playlist);
                                podcast.audioService.applyPlaylist();
                                podcast.audioService.setManualControl(true);
                            }

                            Intent intentPlay = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, podcast, AudioService.class);
                            intentPlay.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
                            intentPlay.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

                            podcast.startService(intentPlay);
                            podcast.startAudioService();
                        }
                    }
                }

            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

                if (uri != null && uri.length() > 0) {
                    if (podcast.playlist != null && podcast.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();

                    }
                }

            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {

                String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");

                // Only the cache's own data file triggers a resync. Any earlier sync task is
                // cancelled before the new one is created and started, and the rows are redrawn
                // afterwards.
                if (fileName != null && fileName.equals("Podcast723_cache.dat")) {
                    if (podcast.cacheSyncTask != null) {
                        podcast.cacheSyncTask.cancel(true);
                    }
                    podcast.cacheSyncTask = new CacheSyncTask2(podcast);

                    if (podcast.cacheSyncTask != null) {
                        podcast.cacheSyncTask.execute();
                    }

                    BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();

                    }
                }

            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {

                // Nothing to do for a cancelled download

            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {

                String error = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

                // Empty or missing messages are skipped rather than shown as a blank toast.
                if (error != null && error.length() > 0) {
                    Toast.makeText(podcast, error, Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}
