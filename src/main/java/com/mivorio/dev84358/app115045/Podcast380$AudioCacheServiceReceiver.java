/*
 * Handles broadcasts from the audio cache service for the Podcast380 activity it holds, reading
 * and writing that activity's package-private fields directly. Status changes and loads of the
 * activity's own cache file redraw the list, and a load also restarts the cache check task. A
 * finished or already-cached download whose URI is in the activity's playlist, when flagged for
 * autoplay, hands the playlist to the bound audio service and starts playback at that track's
 * index. Deletions of playlist tracks and error messages show toasts. The activity registers it in
 * onStart and unregisters it in onStop, so it only runs while the activity is started.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * One instance per started activity, built and registered in the activity's onStart and dropped in
 * onStop.
 */
public class Podcast380$AudioCacheServiceReceiver extends BroadcastReceiver {
    private final Podcast380 podcast;

    public Podcast380$AudioCacheServiceReceiver(Podcast380 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // A status change is only a signal to redraw rows; the adapter is still null until
        // refreshList has run once, hence the check.
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)
                || "com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)) {

            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

            // Missing or empty URIs are ignored, and an index of -1, also used when no playlist is
            // loaded yet, means the file belongs to another playlist, so nothing plays.
            if (fromUri != null && fromUri.length() > 0) {
                final int index;

                if (podcast.playlist != null)
                    index = podcast.playlist.indexOfUri(fromUri);
                else
                    index = -1;

                if (index != -1) {
                    final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);

                    // AUTOPLAY defaults to false, so a plain download that finishes or is already
                    // cached only updates state elsewhere and starts no playback.
                    if (autoPlay) {
                        // If the player service is not bound yet, the playlist cannot be handed
                        // over here; the PLAY intent below still starts the service, and
                        // bindPlayerService connects to it afterwards.
                        if (podcast.audioService != null) {
                            podcast.audioService.setPlaylist(podcast.playlist);
                            podcast.audioService.applyPlaylist();
                            podcast.audioService.setManualControl(true);
                        }

                        final Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, podcast, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
                        // Uses the same PLAYER_TYPE value, 2, that bindPlayerService and the play
                        // button send.
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        podcast.startService(playIntent);
                        // bindPlayerService does nothing when the activity is already bound or
                        // binding.
                        podcast.bindPlayerService();
                    }
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
            final String fromUri = intent
                    .getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                final Playlist playlist = podcast.playlist;

                if (playlist != null) {
                    final int index = playlist.indexOfUri(fromUri);

                    // Only report deletions of files that belong to this playlist
                    if (index != -1) {
                        Toast
                                .makeText(
                                        podcast, R.string.downloaded_file_deleted,
                                        Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");

            // Only the load of this activity's own cache file triggers a recheck; LOADED
            // broadcasts for any other file name are ignored.
            if (filename != null && filename.equals("Podcast380_cache.dat")) {
                // The running check is cancelled first so at most one Podcast380CacheCheckTask is
                // started from here at a time; onStop also cancels and clears this field.
                if (podcast.cacheLoadTask != null)
                    podcast.cacheLoadTask.cancel(true);
                podcast.cacheLoadTask = new Podcast380CacheCheckTask(podcast);
                if (podcast.cacheLoadTask != null)
                    podcast.cacheLoadTask.execute();

                BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            final String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
            // A missing or empty error message shows nothing.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
