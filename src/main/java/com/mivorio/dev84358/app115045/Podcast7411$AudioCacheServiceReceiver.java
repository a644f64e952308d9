/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast7411 activity it is
 * built with, which registers it in onStart and unregisters it in onStop. Status changes and a
 * finished load of the activity's own cache file redraw the list rows. A download that finished,
 * or was already cached, can start playback of the matching playlist track when the intent asks
 * for autoplay. Deletions of playlist files and error messages are shown as toasts. Every branch
 * reads the activity's playlist, audioService and list adapter fields directly, so each is
 * null-checked first.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast7411$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose shared fields and methods every branch reads and updates; fixed for the
     * receiver's lifetime.
     */
    final Podcast7411 activity;
    
    public Podcast7411$AudioCacheServiceReceiver (final Podcast7411 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent i) {
        final Podcast7411 activity = this.activity;
        String intentAction = i.getAction();
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
            // The adapter is cast to BaseAdapter only to call notifyDataSetChanged, so every row
            // is rebuilt from the current cache state.
            BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
                "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
            String filename = i.getStringExtra(
                    "com.mivorio.dev84358.app115045.extra.FROM_URI");
            // A missing or empty URI can't match any track, so the broadcast is ignored.
            if (filename != null && filename.length() > 0) {
                int index = -1;

                if (activity.playlist != null) {
                    // indexOfUri yields -1 for a URI not in the playlist; the initial -1 covers a
                    // null playlist the same way, so both cases skip playback.
                    index = activity.playlist.indexOfUri(filename);
                }
                if (index != -1) {
                    // The extra defaults to false, so a download broadcast without AUTOPLAY never
                    // starts playback here.
                    boolean autoPlay = i
                            .getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY",
                                    false);
                    if (autoPlay) {
                        // A bound service is handed this playlist first, so the TRACK_INDEX sent
                        // below indexes the same list the receiver searched; manual control is set
                        // as in playTrack.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.applyPlaylist();
                            activity.audioService.setManualControl(true);
                        }
                        // The play command is sent as a started-service intent even when the
                        // service isn't bound yet; startAudioService then binds it only if it is
                        // neither bound nor already binding.
                        final Intent intent = new Intent(
                                "com.mivorio.dev84358.app115045.audio.action.PLAY", null, 
                                activity, AudioService.class);
                        intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
                        intent.putExtra(
                                "com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 
                                2);
                        activity.startService(intent);
                        activity.startAudioService();
                    }
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(intentAction)) {
            String filename = i.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (filename != null && filename.length() > 0) {
                if (activity.playlist != null) {
                    // Only deletions of files that belong to this playlist are announced; other
                    // deletions pass silently.
                    if (activity.playlist.indexOfUri(filename) != -1) {
                        Toast.makeText(activity, R.string.downloaded_file_deleted,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(intentAction)) {
            String folder = i.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            // Only the load of this activity's own cache file restarts the cache load task and
            // redraws the rows; loads of other files are ignored.
            if (folder != null && folder.equals("Podcast7411_cache.dat")) {
                activity.startCacheLoadTask();
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(intentAction)) {
            
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(intentAction)) {
            String errorMessage = i.getStringExtra(
                    "com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
            // Missing or empty messages produce no toast.
            if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
