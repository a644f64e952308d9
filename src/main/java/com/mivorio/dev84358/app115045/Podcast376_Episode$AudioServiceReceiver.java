/*
 * Turns playback broadcasts from the audio service into changes on the episode screen.
 * STATE_CHANGED drives the play and pause buttons, seek bar, progress timer and status text, but
 * only when the broadcast is for player type 2 and the service's current item is the track shown
 * here. Any other STATE_CHANGED resets those controls to a stopped look. POSITION_CHANGED moves
 * the seek bar and stores the position in the cache service. TRACK_CHANGED reloads the screen
 * through loadTrack, and ERROR sets the error status while the audio service is bound.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast376_Episode$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast376_Episode episode;

    public Podcast376_Episode$AudioServiceReceiver(Podcast376_Episode episode)
    {
        super();

        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
            String curState = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
            int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
            AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
            // All five conditions must hold: player type 2, a loaded playlist, an item in the
            // broadcast, the playlist's current index equal to trackIndex, and that item matching
            // the playlist's current item. For example, with trackIndex 3 while the service plays
            // index 5, the update goes to the reset branch below.
            if ((playerType == 2) && (episode.playlist != null) && (item != null) &&  (episode.playlist.getCurrentIndex() == episode.trackIndex) && item.isSameAs(episode.playlist.getCurrentItem())) {
                // curState must name a PlaybackState constant; valueOf throws on null or on any
                // other string.
                PlaybackState state=PlaybackState.valueOf(curState);
                episode.updatePlayButtons(state==PlaybackState.Playing);
                if(state==PlaybackState.Playing){
                    episode.updateSeekBar();
                    episode.resumeProgressIndicator();
                    // resolveStatus prefers the cache service's own status for the URL, such as
                    // DOWNLOADED. PLAYING is used only when that status is NONE or the cache
                    // service is unbound.
                    episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
                }else if(state==PlaybackState.Paused){
                    episode.pauseProgressIndicator();
                    episode.setStatus(CacheStatus.PAUSED);
                }else if(state==PlaybackState.Stopped){
                    episode.resetProgress();
                    episode.resumeProgressIndicator();
                    episode.setStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
                }else if(state==PlaybackState.Preparing){
                    episode.resumeProgressIndicator();
                    if(episode.playlist!=null){
                        AudioItem curItem = episode.playlist.getItem(episode.trackIndex);
                        // "Buffering" is shown only for remote items not yet cached. When the
                        // cache service is unbound the item is treated as not cached.
                        if(curItem!=null && curItem.isRemote() && (episode.cacheService==null || !episode.cacheService.isCached(curItem.getUri()))){
                            episode.setStatusText(episode.getString(R.string.buffering));
                        }
                    }
                }

                // On Playing, the goto-current-track item is recomputed, since its visibility
                // depends on which index the service is playing.
                if (PlaybackState.valueOf(curState) == PlaybackState.Playing) {
                    episode.updateGotoItem();
                }
            } else {
                // The broadcast concerns another player or another track, so this screen is set
                // back to zero progress with the play button showing, and does not display someone
                // else's position.
                episode.resetProgress();
                episode.updatePlayButtons(false);
                episode.resumeProgressIndicator();
            }
        } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");

            // isCurrentFile rejects null and empty names as well as names of other tracks.
            if (episode.isCurrentFile(filename)) {
                int newPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                if (episode.getSeekBar() != null) {
                    // getSeekBar() in the condition assigns episode.seekBar when it was null,
                    // which is why the field can be used directly here.
                    episode.seekBar.setProgress(newPosition);
                    episode.setTimeCurrent(TimeFormatter.formatMillis(newPosition));
                }
                if (episode.cacheService != null) {
                    // Storing the position in the cache service lets restoreProgress and
                    // updateSeekBar show it again after the track is reopened or the screen
                    // restarts.
                    episode.cacheService.setProgress(filename, newPosition);
                }
            }
        } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // the now-playing text is not shown on this screen
        } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
            int newTrackIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);

            // A missing extra yields -1. Only an index that differs from the one on screen
            // triggers a reload, so repeated broadcasts for the same track cost nothing.
            if (newTrackIndex != episode.trackIndex) {
                episode.loadTrack(newTrackIndex);
            }
        }else if("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)){
            // The error status is applied only while the audio service is bound; with no bound
            // service the broadcast is ignored.
            if(episode.audioService!=null){
                episode.setStatus(CacheStatus.ERROR);
            }
        }
    }
}
