/*
 * Turns the audio cache service's broadcasts into updates on the podcast list screen it was built
 * with. Status changes and a loaded cache redraw the rows. A finished or already cached download
 * of a playlist item can start playback, and a deleted playlist item or an error message shows a
 * toast. The screen registers this receiver in onStart and unregisters it in onStop, so it only
 * reacts while the screen is started. Each branch reads the screen's playlist and services
 * directly, and any of them may still be null here.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7405$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The list screen whose adapter, playlist and services every branch reads; set once by the
     * constructor.
     */
    final Podcast7405 activity;

    public Podcast7405$AudioCacheServiceReceiver(Podcast7405 podcast) {
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast relies on the list adapter being a BaseAdapter; notifyDataSetChanged makes
            // the visible rows bind again with the new cache status.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            // DOWNLOADED and ALREADY_IN_CACHE both carry the source location in FROM_URI. A
            // location that is not in this playlist, or any broadcast that arrives before a
            // playlist is loaded, is ignored.
            String path = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (path != null && path.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(path);
                }
                if (index != -1) {
                    // AUTOPLAY defaults to false, so only a request that asked for it starts
                    // playback, such as the intent sent by the download-and-play menu item when
                    // the cache service is not bound.
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                    if (autoplay) {
                        if (activity.audioService != null) {
                            // The playlist is handed over and applied before the PLAY intent, so
                            // the service resolves TRACK_INDEX against this screen's list.
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.applyPlaylist();
                            AudioService audioService = activity.audioService;
                            audioService.setManualControl(true);
                        }
                        // The PLAY intent goes through startService whether or not the service is
                        // bound; startPlayerService then binds only if no bind is active or
                        // requested.
                        Intent thisIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, activity, AudioService.class);
                        thisIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
                        thisIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        activity.startService(thisIntent);
                        activity.startPlayerService();
                    }
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
            String path = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (path != null && path.length() > 0) {
                int index = -1;
                if (activity.playlist != null) {
                    index = activity.playlist.indexOfUri(path);
                }
                if (index != -1) {
                    // The toast is shown only when the deleted location belongs to this playlist.
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            // Only the cache file named for this podcast triggers a refresh. A running
            // CacheRefreshTask4 is cancelled first, so cacheLoadTask holds just the newest one.
            if (filename != null && filename.equals("Podcast7405_cache.dat")) {
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.cancel(true);
                }
                activity.cacheLoadTask = new CacheRefreshTask4(activity);
                if (activity.cacheLoadTask != null) {
                    activity.cacheLoadTask.execute(new Void[0]);
                }
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
            if (message != null && message.length() > 0) {
                // An empty or missing message shows no toast.
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
