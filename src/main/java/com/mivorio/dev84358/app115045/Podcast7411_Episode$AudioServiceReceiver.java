/*
 * Turns audio-service broadcasts into updates of the episode screen's buttons, seek bar, status
 * line and blink ticker. A STATE_CHANGED event is applied only when it comes from player type 2
 * and the service's playlist sits on the very track the screen shows; otherwise progress is reset
 * and the play button is shown. Position events write the seek position both to the seek bar and
 * to the cache, and track changes reload the screen on the new index.
 */
package com.mivorio.dev84358.app115045;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast7411_Episode$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity that every branch updates through its package-level fields and methods.
	 */
	final Podcast7411_Episode episode;
	
	public Podcast7411_Episode$AudioServiceReceiver(Podcast7411_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final String action = intent.getAction();

		if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) 
		{
			final String stateString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
			final int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
			final AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
						
			// Example: the screen shows track 3 but the playlist's current index is 4, so the
			// condition fails and the else branch resets the display.
			if ((playerType == 2) &&
					(		
							(episode.playlist != null) 		&&
							(currentItem != null)			&&
							(episode.playlist.getCurrentIndex() == episode.currentTrack) &&
							(currentItem.isSameAs(episode.playlist.getCurrentItem()))
					))
			{
				// stateString must name a PlaybackState constant; valueOf throws on a null or
				// unknown name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				episode.updateButtons(state == PlaybackState.Playing);

				if (state == PlaybackState.Playing) 
				{
					episode.updateProgress();
					episode.startTimer();
					// resolveStatus keeps any cache status other than NONE, so a cached file shows
					// its cache label instead of PLAYING.
					episode.updateStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.PLAYING));
				} 
				else if (state == PlaybackState.Paused) 
				{
					// Pausing starts the blink ticker through stopTimer; the playing, stopped and
					// preparing branches call startTimer, which stops the ticker and makes the
					// current time visible again.
					episode.stopTimer();
					episode.updateStatus(CacheStatus.PAUSED);
				} 
				else if (state == PlaybackState.Stopped) 
				{
					episode.resetProgress();
					episode.startTimer();
					episode.updateStatus(episode.resolveStatus(episode.getCurrentUrl(), CacheStatus.STOPPED));
				}
				else if (state == PlaybackState.Preparing)
				{
					episode.startTimer();

					if (episode.playlist != null)
					{
						AudioItem newTrack = episode.playlist.getItem(episode.currentTrack);
						if (newTrack != null)
						{
							// Buffering is shown only for a remote item that is not in the cache,
							// or when the cache service is not bound.
							if (newTrack.isRemote() && 
									(episode.audioCache == null || !episode.audioCache.isCached(newTrack.getUri())))
							{
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
								
				if (PlaybackState.valueOf(stateString) == PlaybackState.Playing)
				{
					episode.updateGotoTrackItem();
				}
			}
			else 
			{	            		
				episode.resetProgress();
				episode.updateButtons(false);
				episode.startTimer();
			}
		}
		else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action))
		{
			final String currentFile = 
					intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");

			// isCurrentFile rejects null or empty names, so only positions for the displayed track
			// reach the seek bar and the cache.
			if (episode.isCurrentFile(currentFile))
			{
				final int seekPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);

				if (episode.getSeekBar() != null)
				{
					// getSeekBar has just filled the seekBar field, so the field can be used
					// directly.
					episode.seekBar.setProgress(seekPosition);
					episode.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}

				if (episode.audioCache != null)
				{
					episode.audioCache.setProgress(currentFile, seekPosition);
				}
			}
		}
		else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) 
		{
		}
		else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) 
		{
			final int trackIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
			// Reloading is skipped when the index already matches, so repeated broadcasts for the
			// same track do not redraw the screen.
			if (trackIndex != episode.currentTrack) 
			{
				episode.loadTrack(trackIndex);
			}
		}
		else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action))
		{
			// The ERROR status is shown only while the audio service is bound.
			if (episode.audioService != null)
			{
				episode.updateStatus(CacheStatus.ERROR);
			}
		}		
	}
}
