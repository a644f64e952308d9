package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast384_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast384_Episode episode;

    public Podcast384_Episode$AudioCacheServiceReceiver(final Podcast384_Episode episode) {
        super();
        this.episode = episode;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
            if (stringExtra != null && stringExtra.equals("Podcast384_cache.dat")) {
                this.episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            final String stringExtra2 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
            if (stringExtra2 != null && stringExtra2.length() > 0 && stringExtra2.equals(this.episode.getCurrentUrl())) {
                this.episode.updateMenuItems();
            }
        }
        else {
            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String stringExtra3 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (stringExtra3 != null && stringExtra3.length() > 0 && stringExtra3.equals(this.episode.getCurrentUrl())) {
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar)this.episode.findViewById(R.id.download_progress);
                    }
                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }
                    this.episode.updateMenuItems();
                    if (intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                        final Intent intent2 = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
                        this.episode.showStatus(CacheStatus.PLAYING);
                        if (stringExtra3 != null && this.episode.cacheService != null && this.episode.playlist != null) {
                            int position;
                            if (this.episode.audioService != null) {
                                position = this.episode.audioService.getPosition();
                            }
                            else {
                                position = -1;
                            }
                            if (position != -1) {
                                this.episode.cacheService.setProgressAndStatus(stringExtra3, position, CacheStatus.PLAYING);
                            }
                            else {
                                this.episode.cacheService.setStatus(stringExtra3, CacheStatus.PLAYING);
                            }
                        }
                        intent2.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.episode.trackIndex);
                        intent2.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        this.episode.startAudioService(intent2);
                    }
                    else {
                        this.episode.showStatus(CacheStatus.DOWNLOADED);
                        if (stringExtra3 != null && this.episode.cacheService != null && this.episode.playlist != null) {
                            int position;
                            if (this.episode.audioService != null) {
                                position = this.episode.audioService.getPosition();
                            }
                            else {
                                position = -1;
                            }
                            if (position != -1) {
                                this.episode.cacheService.setProgressAndStatus(stringExtra3, position, CacheStatus.DOWNLOADED);
                            }
                            else {
                                this.episode.cacheService.setStatus(stringExtra3, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
                final String stringExtra4 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (stringExtra4 != null && stringExtra4.length() > 0 && stringExtra4.equals(this.episode.getCurrentUrl())) {
                    this.episode.showStatusMessage(context.getString(R.string.status_deleted));
                    if (this.episode.handler != null) {
                        this.episode.handler.postDelayed(new AudioCacheStateUpdater2(this), 4500L);
                    }
                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String stringExtra5 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (stringExtra5 != null && stringExtra5.length() > 0 && stringExtra5.equals(this.episode.getCurrentUrl())) {
                    this.episode.showStatus(CacheStatus.CANCELLED);
                    this.episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
                final String stringExtra6 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (stringExtra6 != null && stringExtra6.length() > 0 && stringExtra6.equals(this.episode.getCurrentUrl())) {
                    final String stringExtra7 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    if (stringExtra7 != null && stringExtra7.length() > 0) {
                        this.episode.showStatusMessage(context.getString(R.string.error_message, stringExtra7));
                    }
                    else {
                        this.episode.showStatus(CacheStatus.ERROR);
                    }
                    this.episode.updateMenuItems();
                }
            }
            else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String stringExtra8 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
                if (stringExtra8 != null && stringExtra8.length() > 0 && stringExtra8.equals(this.episode.getCurrentUrl())) {
                    final String stringExtra9 = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
                    if (stringExtra9 != null) {
                        final CacheStatus valueOf = CacheStatus.valueOf(stringExtra9);
                        this.episode.showStatus(valueOf);
                        this.episode.updateMenuItems();
                    }
                }
            }
        }
    }
}
