/*
 * Reacts to AudioCacheService broadcasts for the Podcast377 activity that owns it, reading and
 * writing that activity's playlist, audioService and cacheLoadTask fields. Status changes and a
 * reloaded cache file redraw the list. A finished or already-cached download of an item in this
 * playlist starts playback when the broadcast carries AUTOPLAY true. Deletions and errors become
 * toasts. The activity registers the receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast377$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * The owning activity, whose fields every branch reads or changes directly.
     */
    final Podcast377 podcast;

    public Podcast377$AudioCacheServiceReceiver(Podcast377 podcast)
    {
        super();
        
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Redraws the rows so each item's cache status is read again; nothing happens before
            // the list adapter exists.
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                // The uri must match an entry in the current playlist, so downloads for other
                // lists are ignored; indexOfUri's -1 for no match and a null playlist are treated
                // the same way.
                int itemIndex = podcast.playlist != null? podcast.playlist.indexOfUri(fromUri) : -1;

                if (itemIndex != -1 && intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                    // The service gets this playlist before the play intent is sent, so
                    // TRACK_INDEX refers to this list. When no service is bound yet, only the
                    // intent is sent, and bindAudioService connects afterwards.
                    if (podcast.audioService != null) {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.applyPlaylist();
                        podcast.audioService.setManualControl(true);
                    }

                    Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, podcast, AudioService.class);
                    serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", itemIndex);
                    serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    podcast.startService(serviceIntent);

                    podcast.bindAudioService();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                int itemIndex = podcast.playlist != null? podcast.playlist.indexOfUri(fromUri) : -1;

                // The toast appears only for uris found in this playlist.
                if (itemIndex != -1) {
                    Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");

            // Only a reload of this screen's own cache file counts. A running refresh task is
            // cancelled first, so at most one CacheStateRefreshTask is kept, and then the list is
            // redrawn.
            if (filename != null && filename.equals("Podcast377_cache.dat")) {
                if (podcast.cacheLoadTask != null) {
                    podcast.cacheLoadTask.cancel(true);
                }
                podcast.cacheLoadTask = new CacheStateRefreshTask(podcast);

                if (podcast.cacheLoadTask != null) {
                    podcast.cacheLoadTask.execute();
                }

                BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
            // nothing to do
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");

            // A missing or empty message shows nothing.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
