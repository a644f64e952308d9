/*
 * Keeps the episode screen in step with the audio service's broadcasts. Play-state changes update
 * the play and pause buttons, the seek bar, the time task and the status text, but only for the
 * shown track and player type 2; any other state change resets the screen to an idle look.
 * Position updates move the seek bar and are also stored as the file's progress in the cache
 * service. Track changes switch the shown track, and errors set the ERROR status while the audio
 * service is bound.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10526_Episode$AudioServiceReceiver extends BroadcastReceiver {
    
    final Podcast10526_Episode episode;

    public Podcast10526_Episode$AudioServiceReceiver(Podcast10526_Episode episode) {
    	this.episode = episode;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
        	String stateName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");            
        	int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
        	AudioItem currentItem = (AudioItem) intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
        	// All checks must hold: player type 2, a loaded playlist, a current item in the
        	// broadcast, the playlist's current index equal to the shown track, and that item
        	// being the playlist's current item.
        	if (playerType == 2 &&
        		episode.playlist != null &&  
        		currentItem != null &&
        		episode.playlist.getCurrentIndex() == episode.trackIndex && 
        		currentItem.isSameAs(episode.playlist.getCurrentItem())) {
	            PlaybackState state = PlaybackState.valueOf(stateName);
	            episode.updatePlayButtons(state == PlaybackState.Playing);
	        	if (state == PlaybackState.Playing) {
	            	episode.updateSeekBar();
					// The time task runs only while paused; playing, stopped and preparing all
					// stop it.
					episode.stopTimeTask();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentFilename(), CacheStatus.PLAYING));
				} else if (state == PlaybackState.Paused) {
					episode.startTimeTask();
					episode.setStatusText(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopTimeTask();
					episode.setStatusText(episode.resolveStatus(episode.getCurrentFilename(), CacheStatus.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					episode.stopTimeTask();
					if (episode.playlist != null) {
						AudioItem item = episode.playlist.getItem(episode.trackIndex);
						if (item != null &&
							item.isRemote()) {
							// Buffering is shown for a remote item unless the cache service
							// reports it cached; with no cache service the item is treated as
							// uncached.
							if (episode.audioCacheService == null || !episode.audioCacheService.isCached(item.getUri())) {
								episode.setStatusMessage(episode.getString(R.string.buffering));
							}
						}
					}
				}

	            if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
	            	episode.updateGoToMenuItem();
	            }
        	} else {
				// Another track or player changed state, so this screen shows its track as idle:
				// progress 0, play button visible, time task stopped.
				episode.resetProgress();
				episode.updatePlayButtons(false);
				episode.stopTimeTask();
        	}
	    } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
	    	String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
        	if (episode.isCurrentFile(file)) {
        		int seekPos = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
        		if (episode.getSeekBar() != null) {
        			episode.seekBar.setProgress(seekPos);
    				episode.setCurrentTime(TimeFormatter.formatMillis(seekPos));
       			}
        		if (episode.audioCacheService != null) {
        			// The position is saved as the file's progress in the cache, the value
        			// updateProgressFor and updateSeekBar read back when no live player position
        			// applies.
        			episode.audioCacheService.setProgress(file, seekPos);
        		}
        	}
	    } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
        	int trackIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
        	// A missing index reads as -1; the shown track is replaced only when the index differs
        	// from the current one.
        	if (trackIndex != episode.trackIndex) {
        		episode.showTrack(trackIndex);
        	}
			
       	} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
       		if (episode.audioService != null) {
       			episode.setStatusText(CacheStatus.ERROR);
       		}
       	}
    }
}
