/*
 * Passes cache-service broadcasts to one episode screen, turning them into status text,
 * download-menu visibility and, for an auto-play download, a play request. The load branch matches
 * on the file-name extra. The status-change branch matches the file extra against the episode's
 * current URL, and every other branch does the same with the source URI. A missing or empty extra
 * never matches, so events about other tracks leave the screen untouched. The receiver holds only
 * the episode passed to its constructor and calls that episode's package-visible methods. The
 * episode registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast380_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Episode screen that every branch reads and updates. It is set once in the constructor and
     * never replaced.
     */
    final Podcast380_Episode episode;

    public Podcast380_Episode$AudioCacheServiceReceiver(Podcast380_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        // A finished cache load refreshes the download menu items only when the loaded file is
        // this screen's own cache file, the same name the episode asks the cache to save under in
        // onStop.
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            if ((fileName != null) && (fileName.equals("Podcast380_cache.dat"))) episode.updateDownloadItems();
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");            
            // This is the common filter. A download event for any URL other than the shown track's
            // is ignored, and because getCurrentUrl returns an empty string when no track is
            // shown, nothing matches then.
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");            
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                episode.hideDownloadProgress();
                episode.updateDownloadItems();
                boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                if (autoPlay) {
                    // Start playback immediately
                    Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    // The on-screen label and the cache record are updated before the play intent
                    // is sent. updateCacheStatus stores the player's position together with the
                    // status when the audio service is bound, and otherwise stores the status
                    // only.
                    episode.setStatus(CacheStatus.PLAYING);
                    episode.updateCacheStatus(fromUri, CacheStatus.PLAYING);
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.currentTrack);
                    // Player type 2 is also the value the audio-service receiver requires before
                    // it applies state broadcasts to this screen, so the play request must carry
                    // it.
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    // startAudioService starts the service and also binds to it when it is not yet
                    // bound.
                    episode.startAudioService(playIntent);
                }
                else
                {
                    // Just download
                    episode.setStatus(CacheStatus.DOWNLOADED);
                    episode.updateCacheStatus(fromUri, CacheStatus.DOWNLOADED);
                }
            }
        } 
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                // The deleted message replaces the status line, and 4500 ms later a
                // Podcast380StateUpdater built from this receiver runs on the episode's handler.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) episode.handler.postDelayed(new Podcast380StateUpdater(this), 4500);
                // The toast uses the episode activity as its context rather than the broadcast's
                // context.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                episode.setStatus(CacheStatus.CANCELLED);
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0) && (fromUri.equals(episode.getCurrentUrl()))) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // A non-empty error message is shown through the formatted error string. A missing
                // or empty one falls back to the generic ERROR label. The download menu items are
                // refreshed in both cases.
                if ((errorMessage != null) && (errorMessage.length() > 0)) episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                else episode.setStatus(CacheStatus.ERROR);
                episode.updateDownloadItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Status changes carry the file in a different extra from the other branches, but it
            // is compared with the same current URL.
            String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
            if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentUrl()))) {
                String status = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                if (status != null) {
                    // valueOf needs the status extra to be exactly the name of a CacheStatus
                    // constant.
                    CacheStatus cacheStatus = CacheStatus.valueOf(status);
                    episode.setStatus(cacheStatus);
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
