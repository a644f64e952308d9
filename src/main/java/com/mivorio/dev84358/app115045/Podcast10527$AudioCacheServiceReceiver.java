/*
 * Turns broadcasts from the audio cache service into updates on the owning Podcast10527 activity,
 * reading and changing its list adapter, playlist, audioService and cacheLoadTask fields directly.
 * A status change redraws the rows. A finished or already-cached download sent with the autoplay
 * flag hands the activity's playlist to the audio service and plays the matching track. Deleting
 * the file of a listed track shows a notice, a reload of the playlist cache file restarts the
 * refresh task, and an error message becomes a toast; any action not listed falls through and is
 * ignored.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast10527$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Kept from the constructor; the activity registers this receiver in onStart and unregisters
     * it in onStop, so callbacks only reach a started activity.
     */
    final Podcast10527 activity;

    public Podcast10527$AudioCacheServiceReceiver(Podcast10527 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                int track = -1;
                // The download's source URI is mapped back to a playlist position; with no
                // playlist or no match the index stays -1 and nothing is played.
                if (this.activity.playlist != null) track = this.activity.playlist.indexOfUri(fromUrl);
                if (track != -1 && intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                    if (this.activity.audioService != null) {
                        // The service gets this playlist before the play intent is sent, so the
                        // TRACK_INDEX below points into the same list; with no bound service the
                        // intent is still sent and binding follows.
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.applyPlaylist();
                        this.activity.audioService.setManualControl(true);
                    }
                    Intent play = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.activity, AudioService.class);
                    play.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", track);
                    play.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    this.activity.startService(play);
                    // bindAudioService binds only when the activity is neither bound nor already
                    // binding, so repeated autoplay downloads do not stack bindings.
                    this.activity.bindAudioService();
                }
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUrl = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (fromUrl != null && fromUrl.length() > 0) {
                int track = -1;
                if (this.activity.playlist != null) track = this.activity.playlist.indexOfUri(fromUrl);
                if (track != -1) {
                    Toast toast = Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            // Only the playlist cache file counts; LOADED broadcasts for other file names, or with
            // no FILENAME extra, are ignored.
            if (fileName != null && fileName.equals(Podcast10527.PLAYLIST_CACHE_FILE)) {
                // A running refresh task is cancelled before a new one replaces it, so the field
                // names the latest task, which onStop cancels in turn.
                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.cancel(true);
                }
                this.activity.cacheLoadTask = new CacheRefreshTask(this.activity);
                if (this.activity.cacheLoadTask != null) {
                    this.activity.cacheLoadTask.execute();
                }
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
            // Cancelled downloads need no notice.
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            String error = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
            if (error != null && error.length() > 0) {
                Toast toast = Toast.makeText(this.activity, error, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
