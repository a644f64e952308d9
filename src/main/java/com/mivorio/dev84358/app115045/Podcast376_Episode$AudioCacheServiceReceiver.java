/*
 * Receives broadcasts from the audio cache service and mirrors them onto the episode screen it was
 * built with. Each action is matched by exact string. Every handler except LOADED first requires
 * the URL extra to be non-empty and equal to episode.getCurrentUrl(), so events for other tracks
 * are dropped; that extra is FROM_URI, or FILE for STATUS_CHANGE. Handlers change the status text,
 * the download progress bar and the options menu through the episode's package-visible fields and
 * methods. A DOWNLOADED or ALREADY_IN_CACHE event with AUTOPLAY set also starts playback through
 * episode.startAndBind. The receiver keeps no state of its own beyond the episode reference, so it
 * can only act while that activity's views and service fields are live, which is the span between
 * its registration in onStart and removal in onStop.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast376_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast376_Episode episode;

    public Podcast376_Episode$AudioCacheServiceReceiver(Podcast376_Episode episode)
    {
        super();

        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // LOADED is matched by file name rather than by URL. Only a load of "Podcast376_cache.dat"
        // refreshes the menu, which is the same name the activity passes to startSaving in onStop.
        // Once the cache contents are loaded, whether the current track counts as cached may have
        // changed, and that decides which download and delete items are shown.
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            if (filename != null && filename.equals("Podcast376_cache.dat")){
                episode.updateMenuItems();
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            // The length check comes before the comparison because getCurrentUrl() returns "" when
            // no track is loaded. Without it, a broadcast carrying an empty FROM_URI would match
            // an empty screen.
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // DOWNLOADING only refreshes the menu so the cancel item can appear. Byte
                    // counts arrive separately as FileDownloader PROGRESS broadcasts.
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // The progress bar is looked up lazily and cached in episode.downloadProgress.
                    // Both branches end by hiding it, because for this track the file is now
                    // complete in the cache.
                    if(episode.downloadProgress==null){
                        episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
                        if(episode.downloadProgress!=null){episode.downloadProgress.setVisibility(Integer.valueOf(View.GONE));}
                    }else{
                        if(episode.downloadProgress!=null){episode.downloadProgress.setVisibility(Integer.valueOf(View.GONE));}
                    }
                    episode.updateMenuItems();
                    // AUTOPLAY comes from the "download and play" paths: the activity either calls
                    // cacheService.download(url, false, true) or sends the DOWNLOAD intent with
                    // AUTOPLAY true. Without it the track is only marked DOWNLOADED and nothing
                    // starts.
                    if(intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                        Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",null,episode.getApplicationContext(),AudioService.class);
                        episode.setStatus(CacheStatus.PLAYING);
                        if (fromUri != null) {
                            if ((episode.cacheService != null) && (episode.playlist != null)) {
                                // The position to record is the audio service's current position
                                // when the service is bound. Otherwise it is -1, which is only a
                                // sentinel: in that case the cache gets the new status alone and
                                // keeps whatever progress it already stored for the URL.
                                int progress;
                                if(episode.audioService!=null){
                                    progress = episode.audioService.getPosition();
                                }else{
                                    progress = -1;
                                }
                                if (progress != -1) {
                                    episode.cacheService.setProgressAndStatus(fromUri, progress, CacheStatus.PLAYING);
                                }else{
                                    episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
                                }
                            }
                        }
                        // The track index tells the audio service which playlist entry to play.
                        // PLAYER_TYPE 2 is the same value the audio receiver requires before it
                        // lets state broadcasts update this screen.
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", episode.trackIndex);
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        // startAndBind starts the service first and binds only if the activity is
                        // not yet bound. As a result, playback begins even when the screen has no
                        // service connection yet.
                        episode.startAndBind(playIntent);
                    } else {
                        // This branch mirrors the autoplay branch: it records DOWNLOADED with the
                        // current position when one is known, and DOWNLOADED alone otherwise.
                        episode.setStatus(CacheStatus.DOWNLOADED);

                        if (fromUri != null) {
                            if ((episode.cacheService != null) && (episode.playlist != null)) {
                                int progress;
                                if(episode.audioService!=null){
                                    progress = episode.audioService.getPosition();
                                }else{
                                    progress = -1;
                                }
                                if (progress != -1) {
                                    episode.cacheService.setProgressAndStatus(fromUri, progress, CacheStatus.DOWNLOADED);
                                }else{
                                    episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
                                }
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // The deleted text is shown right away. StatusResetRunnable, posted on the
                    // activity's handler, runs 4500 ms later, and the long toast repeats the
                    // message for the user.
                    episode.setStatusText(context.getString(R.string.status_deleted));
                    if(episode.handler!=null){
                        episode.handler.postDelayed(new StatusResetRunnable(this), 4500);
                    }
                    String message = context.getString(R.string.downloaded_file_deleted);
                    Toast.makeText(episode, message, Toast.LENGTH_LONG).show();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    // A cancelled cache download sets the CANCELLED label and refreshes the menu
                    // so the download item can be offered again.
                    episode.setStatus(CacheStatus.CANCELLED);
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if ((fromUri != null) && (fromUri.length() > 0)) {
                if (fromUri.equals(episode.getCurrentUrl())) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    // A non-empty error message is shown through the R.string.error_message
                    // format. A missing or empty one falls back to the generic ERROR status label.
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        episode.setStatusText(context.getString(R.string.error_message, new Object[] {errorMessage}));
                    } else {
                        episode.setStatus(CacheStatus.ERROR);
                    }
                    episode.updateMenuItems();
                }
            }
        } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // STATUS_CHANGE carries its URL in the FILE extra, not FROM_URI, but it is filtered
            // the same way: it must be non-empty and equal the current URL.
            String url = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
            if ((url != null) && (url.length() > 0)) {
                if (url.equals(episode.getCurrentUrl())) {
                    String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                    if (statusString != null) {
                        // The STATUS extra must be the exact name of a CacheStatus constant.
                        // valueOf throws IllegalArgumentException for any other string, and
                        // nothing here catches it.
                        CacheStatus status = CacheStatus.valueOf(statusString);
                        episode.setStatus(status);
                        episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
