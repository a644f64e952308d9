/*
 * Turns audio-service broadcasts into updates on the episode screen: play state, seek position,
 * track changes and errors. A state broadcast changes buttons and status only when it comes from
 * player type 2 and describes the item the playlist reports as current, and that index is also the
 * displayed track. Any other state broadcast resets the seek bar and shows the play button.
 * Position broadcasts move the seek bar and save the position in the cache. Track changes reload
 * the screen.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10528_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The screen whose fields and helper methods the branches below call directly; it is set once,
	 * at construction.
	 */
	final Podcast10528_Episode episode;
	
	public Podcast10528_Episode$AudioServiceReceiver(Podcast10528_Episode episode) {
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {

			String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
			// A missing player type reads as 0, which never equals the 2 that this screen puts on
			// its own PLAY and START intents.
			int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
			AudioItem itemBeingPlayed = intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
			
			// Only update the play button when we are the screen playing audio.
			boolean isCurrent = playerType == 2
					&& episode.playlist != null && itemBeingPlayed != null && episode.playlist.getCurrentIndex() == episode.currentTrack && itemBeingPlayed.isSameAs(episode.playlist.getCurrentItem());
        	
			// Matching the index alone is not enough; the broadcast item must also be the
			// playlist's current item, so a stale broadcast for another entry is ignored.
			if (isCurrent) {
				// valueOf throws when the state extra is null or is not the exact name of a
				// PlaybackState constant.
				PlaybackState s = PlaybackState.valueOf(state);
				episode.updatePlayPauseButtons(s == PlaybackState.Playing);
				// These branches repeat the state handling in loadTrack, so a broadcast and a
				// reload leave the screen looking the same.
				if (s == PlaybackState.Playing) {
					episode.syncPlaybackState();
					episode.startBufferingIndicator();
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
				} else if (s == PlaybackState.Paused) {
					episode.stopBufferingIndicator();
					episode.updateStatusText(CacheStatus.PAUSED);
				} else if (s == PlaybackState.Stopped) {
		        	// Reset the position since the content shell is being reused.
		        	episode.resetProgress();
					episode.startBufferingIndicator();
					episode.updateStatusText(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
				} else if (s == PlaybackState.Preparing) {
					// The buffering text replaces the status only for a remote item that is not
					// cached, or when the cache service is not bound.
					episode.startBufferingIndicator();
		        	if (episode.playlist != null) {
			            AudioItem item = episode.playlist.getItem(episode.currentTrack);
			            if (item != null && item.isRemote()) {
				            if (episode.audioCache == null || !episode.audioCache.isCached(item.getUri())) {
				    			episode.setStatusText(episode.getString(R.string.buffering));
				            }
			            }
		        	}
				}
				
				// Update the goto current track menu item while playing.
		        if (PlaybackState.valueOf(state) == PlaybackState.Playing)
	        		episode.updateGotoMenuItem();
			} else {
	        	// Reset the position since the content shell is being reused.
	        	episode.resetProgress();
	            
				// For a broadcast about another screen or track, the buttons fall back to play and
				// the time text is shown steadily.
				episode.updatePlayPauseButtons(false);
				episode.startBufferingIndicator();
			}
			
		} else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {

			// Check whether the position change is meant for this page.
        	String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");

        	// Position bar handling.
    		if (episode.isCurrentTrack(file)) {
    			// The position is in milliseconds, the same unit as the seek bar maximum that
    			// loadTrack sets. A missing extra reads as 0.
    			int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
            	// getSeekBar looks the view up and caches it in the seekBar field, which is why
            	// the next line can use the field directly.
            	if (episode.getSeekBar() != null) {
            		episode.seekBar.setProgress(position);
        			episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
            	}

            	// The position is saved in the cache even when the layout has no seek bar, so
            	// progress still survives a reload.
            	if (episode.audioCache != null)
            		episode.audioCache.setProgress(file, position);
    		}
        	
		} else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to update for now-playing text changes.
		} else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
			int trackIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
			// The track is reloaded only when it differs from the displayed one. A missing extra
			// reads as -1.
			if (trackIndex != episode.currentTrack)
				episode.loadTrack(trackIndex);
			
		} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
	        // The error status shows only while the audio service is bound.
	        if (episode.audioService != null)
	        	episode.updateStatusText(CacheStatus.ERROR);
		}
		
	}
}
