/*
 * Shows one track of a podcast playlist, drives playback through AudioService, and drives
 * downloads through AudioCacheService. onStart takes the playlist from
 * Podcast10528_PlaylistManager, loads the saved or requested track, binds both services and
 * registers the three receivers. onStop saves the cache under Podcast10528_cache.dat, unbinds,
 * unregisters and drops its view references, so each onStart sets these up again. The receivers
 * change currentTrack, playlist, the service fields and the lazily found views directly. While the
 * cache service is unbound, download, delete and save fall back to intents sent to
 * AudioCacheService.
 */
package com.mivorio.dev84358.app115045;

import com.actionbarsherlock.widget.ShareActionProvider;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast10528_Episode extends SherlockActivity {
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Download entries in the context menu and the Download, Cancel and Delete options all require
	 * this flag; it starts out true.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * A value of -1 means no track is loaded. The index is saved under "Track" and read back in
	 * onCreate.
	 */
	int currentTrack = -1;
	
	private ImageView frostingView;
	TextView currentTimeText;
	boolean blinkVisible;
	private TextView totalTimeText;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoTrackItem;
	private TextView statusText;	
	/**
	 * The view is found lazily by the receivers or this screen and shared with them; it may be
	 * null when the layout lacks it.
	 */
	ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Stays -1 until onCreate looks up the screen index; a negative index makes the action bar use
	 * the app name as its title.
	 */
	private int themeId = -1;
	AudioService audioService;
	AudioCacheService audioCache;
	Playlist playlist;
	boolean audioServiceBound;
	boolean audioCacheBound;
	/**
	 * The binding flags are set before bindService, so onStart does not bind again while a
	 * connection is pending; onStop clears both flags with the bound flags.
	 */
	private boolean audioServiceBinding;
	private boolean audioCacheBinding;
	private Podcast10528_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast10528_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast10528_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	SeekBar seekBar;
	/**
	 * Final and created with the activity; the cache receiver posts its delayed runnable on it.
	 */
	final Handler handler = new Handler();
	/**
	 * syncPlaybackState posts this on the seek bar 1000 ms later, and only while the service is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable3(this);
	/**
	 * stopBufferingIndicator starts this task; startBufferingIndicator and onDestroy stop it.
	 */
	private RepeatingTask bufferingIndicator = new RepeatingTask(new BlinkVisibilityRunnable(this));
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean shareEnabled = false;
	
	/**
	 * Finds or returns the seek bar.
	 */
	final SeekBar getSeekBar() {
		// The cached view is cleared in onStop, so the first call after a restart looks it up
		// again.
		if (seekBar == null)
			seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * The play mode chosen by the user.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Gets the cache status of a URL, or the default value if it has none.
	 * @param url The URL.
	 * @return The cache status or the default value.
	 */
	final CacheStatus resolveStatus(String url, CacheStatus defaultValue) {
		// An unbound cache counts as NONE. For example, a cached DOWNLOADED status is returned as
		// is, while NONE or no cache returns defaultValue.
		CacheStatus s = audioCache != null
			? audioCache.getStatus(url)
			: CacheStatus.NONE;
		
		return s == CacheStatus.NONE
			? defaultValue
			: s;
	}

	/**
	 * Load track information into the screen.
	 */
	final void loadTrack(int trackIndex) {
		// Returning early leaves currentTrack unchanged when there is no playlist or no item at
		// that index.
		if (playlist == null)
			return;
		
		AudioItem item = playlist.getItem(trackIndex);
        if (item == null)
            return;
        		
        // Update the current track index.
        currentTrack = trackIndex;
        
        // Assign the information into string variables.
		String title = item.getTitle();
        String description = item.getDescription();
        String date = "";
        
        // If there is a date, format a relative date-time.
        if (item.getDate() != null && item.getDate().length() > 0) {
            // A date that parses becomes a relative span such as minutes or days ago; an
            // unparseable date is shown raw, and an empty one hides the date view.
            Date dateParsed = DateParser.parse(item.getDate());
            Date now = new Date();
            if (dateParsed != null)
                date = DateUtils.getRelativeTimeSpanString(dateParsed.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            else
            	date = item.getDate();
        }
        
        // Not referencing artists at this time.
        String artists = "";
        
        // Assign the title.
		TextView titleText = (TextView)findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);
		
		// Display the "2 of 15" label.
		TextView trackText = (TextView)findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null) {
			// The index is zero-based, so with currentTrack 1 in a playlist of 15 the label gets
			// the arguments 2 and 15.
			String trackCountLabel = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackCountLabel);
				trackText.setVisibility(View.VISIBLE);
			}
		} else if (trackText != null) {
			trackText.setVisibility(View.GONE);
		}
		
		// Display the date text.
		TextView dateText = (TextView)findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else if (dateText != null) {
			dateText.setVisibility(View.GONE);
		}

		// Display the description text.
		TextView descriptionText = (TextView)findViewById(R.id.description_text);
		if (descriptionText != null) {
			if (description != null)
				descriptionText.setText(description);
			else
				descriptionText.setText(getString(R.string.no_description));
		}
        
        // Display the artist information.
        TextView artistHeader = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);        
		TextView artistText = (TextView)findViewById(R.id.artist_text);
		// artists is set to an empty string above, so this method always hides the artist header,
		// line and text.
		if (artists.length() > 0) {
			if (artistHeader != null)
				artistHeader.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artists);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistHeader != null)
				artistHeader.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

        // Handle the cache status.
        updateCacheStatus(item.getUri());
        
        // Restore saved progress from the cache.
        updateProgressFromCache(item.getUri());
        		
        // Display a default total time.
        if (item.getDuration() > 0) {
        	// The duration is in seconds while the seek bar works in milliseconds, so 300 s gives
        	// a maximum of 300000.
        	setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
        	if (getSeekBar() != null)
        		seekBar.setMax(item.getDuration() * 1000);
        }
		
		// Anything else to update?
        updateGotoMenuItem();
        // Both refreshes run after currentTrack changes, because they compare it with the service
        // and the cache.
        updateDownloadMenuItems();

		// This block mirrors the state handling of AudioServiceReceiver, so a screen recreated
		// while audio plays shows the right buttons and status.
		if (audioService != null) {
			// Handle syncing up the play/pause state for the case of a screen rotate.
			updatePlayPauseButtons(audioService.isPlaying());
			PlaybackState s = audioService.getPlayerState();
			if (s == PlaybackState.Playing) {
				syncPlaybackState();
				startBufferingIndicator();
				updateStatusText(resolveStatus(this.getCurrentUri(), CacheStatus.PLAYING));
			} else if (s == PlaybackState.Paused) {
				stopBufferingIndicator();
				updateStatusText(CacheStatus.PAUSED);
			} else if (s == PlaybackState.Stopped) {
	        	resetProgress();
				startBufferingIndicator();
				updateStatusText(resolveStatus(this.getCurrentUri(), CacheStatus.STOPPED));
			} else if (s == PlaybackState.Preparing) {
				startBufferingIndicator();
	        	if (playlist != null) {
		            AudioItem item2 = playlist.getItem(currentTrack);
		            if (item2 != null && item2.isRemote()) {
			            if (audioCache == null || !audioCache.isCached(item2.getUri())) {
			    			setStatusText(getString(R.string.buffering));
			            }
		            }
	        	}
			}
		}
		
        // Track it.
		Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
	}
	
	/**
	 * Starts or restarts the audio service while preserving the internal bound status.
	 */
    final void startAudioService(Intent svc) {
    	// The service is started before binding, so it keeps running after this screen unbinds in
    	// onStop.
    	this.startService(svc);
        if (!audioServiceBound) {
        	audioServiceBinding = true;
            // When no binding exists yet, the binding flag is set and a bind is requested with the
            // same intent.
            bindService(svc, this.audioServiceConnection, BIND_AUTO_CREATE);
        }
        else
        {
        	// When already bound, the seek bar and buttons are resynced instead.
        	syncPlaybackState();
        }
    }
    
    private static void addMenuItem(ContextMenu menu, int itemId, int resourceId) {
		// A menu item is skipped when its id is already present, so rebuilding the menu never adds
		// the same id twice.
		if (menu.findItem(itemId) == null)
			menu.add(0, itemId, 0, resourceId);
    }
    
	/**
	 * Handle selections from the catch all menu for downloads and other actions.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The ids 11 to 19 are the ones added in onCreateContextMenu. Download entries call the
		// bound cache directly, or send a DOWNLOAD intent when it is unbound.
		switch (item.getItemId()) {
		case 11:
			if (audioCache != null)
				audioCache.download(getCurrentUri(), false, true);
			else {
				// This fallback request carries the URI and AUTOPLAY true, matching the third
				// argument of true passed to download above.
				Intent download = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
				download.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
				startService(download);
			}

			Analytics.trackEvent("Podcast Episode", "Play", "Podcast10528");
			return true;
		case 12:
			if (audioCache != null)
				audioCache.download(getCurrentUri(), false, false);
			else {
				// Same fallback as id 11, but with AUTOPLAY false, so the file is only stored.
				Intent download = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				download.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
				download.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(download);
			}
			return true;
		case 13:
			if (audioCache != null)
				audioCache.cancelDownload(getCurrentUri());
			return true;
		case 14:
			// Id 14 always streams, whatever play mode the user chose; id 15 uses the preference
			// loaded in onStart.
			startPlayback(PlayMode.STREAM);

			Analytics.trackEvent("Podcast Episode", "Play", "Podcast10528");
			return true;
		case 15:
			startPlayback(playMode);

			Analytics.trackEvent("Podcast Episode", "Play", "Podcast10528");
	        return true;
		case 16:
			if (isCurrentTrackActive())
				pausePlayback();
			return true;
		case 17:
			if (isCurrentPlaying()) {
				// Stop applies when the service plays any item of this playlist, even one that is
				// not displayed.
				Intent stop = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stop);
			}
			return true;
		case 18:
			if (isCurrentPlaying()) {
				// Rewind resets the saved progress of the playlist's current item, which may
				// differ from the displayed one. The seek bar is reset only when the displayed
				// track is the active one.
				audioService.seekTo(0);

				// Reset our progress in cache, either for download or streaming.
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setProgress(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
	                seekBar.setProgress(0);
	                setCurrentTimeText("0:00");
				}
			}
			return true;
		case 19:
			if (audioCache != null)
				audioCache.deleteItem(getCurrentUri());
	        else
	        {
	        	// Without a bound cache, delete falls back to a DELETE intent for the current URI.
	        	Intent del = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        	del.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
	        	startService(del);
	        }
			
        	return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Sets the status text to the CacheStatus result.
	 */
	final void updateStatusText(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null) {
	        // STOPPED and READY clear the status line instead of showing a label.
	        if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
	        	statusText.setText("");
	        else
	        	statusText.setText(status.getLabel(this));
		}
	}
	
	/**
	 * Starts playing the current item.
	 */
	void startPlayback(PlayMode mode) {
		// Playback needs a playlist and a valid displayed index; otherwise nothing happens.
		if (playlist == null || !playlist.isValidIndex(currentTrack))
			return;
		
		// If the audio service is around, make sure it has the playlist.
		if (audioService != null) {
			// Giving the service this playlist before any PLAY intent means the TRACK_INDEX extra
			// indexes the same list.
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setManualControl(true);
		}
		
		AudioItem item = playlist.getItem(currentTrack);
        if (item == null)
        	return;
        
        // Local files and assets play directly, with no cache check.
        if (item.isLocalFile() || item.isAsset()) {
     
			Intent svc = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			svc.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
			svc.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
        	// The start position is the seek bar value in milliseconds, or 0 without a seek bar;
        	// it is also saved as the cached progress.
        	int seekTo = this.getSeekPosition();
			svc.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
			
			// Preset the cached progress.
			if (audioCache != null)
				audioCache.setProgress(item.getUri(), seekTo);
			updateStatusText(CacheStatus.PLAYING);
			startAudioService(svc);
			return;
        }
		
        // A remote, non-live item either plays from the cache, streams, or starts a download,
        // depending on the cache state and the mode.
        if (!item.isLiveStream() && item.isRemote()) {
	    	if (audioCache != null) {
	    		if (audioCache.isCached(item.getUri())) {
        			
        			Intent svc = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    		    	svc.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
    		    	svc.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
		        	int seekTo = this.getSeekPosition();
	    		    svc.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);

	    		    // Preset the cached progress.
			    	audioCache.setProgress(item.getUri(), seekTo);
			    	// A cached item still shows STREAMING when the service is already streaming
			    	// that same track.
			    	if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
			    		updateStatusText(CacheStatus.STREAMING);
			    	else
			    		updateStatusText(CacheStatus.PLAYING);
			    	startAudioService(svc);
    		    } else {
    		    	// In STREAM mode an uncached item plays from its URL; any other mode downloads
    		    	// it when canDownload allows.
    		    	if (mode == PlayMode.STREAM) {
    	    			Intent svc = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
        		    	svc.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
        		    	svc.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			        	int seekTo = this.getSeekPosition();
        		    	svc.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);

        		    	// Preset the cached progress.
    			    	audioCache.setProgress(item.getUri(), seekTo);
    			    	// The status shows PLAYING when the service is already playing this track
    			    	// from a local file, otherwise STREAMING.
    			    	if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
    			    		updateStatusText(CacheStatus.PLAYING);
    			    	else
    			    		updateStatusText(CacheStatus.STREAMING);
    			    	startAudioService(svc);    		    		
    		    	} else if (canDownload(item.getUri())) {
        		    	String url = item.getUri();
        		    	if (url != null && url.length() > 0) {
        		    		// A download needs writable external storage; the current position is
        		    		// saved first, so playback after the download resumes there.
        		    		if (StorageUtils.isExternalStorageWritable()) {
        		    			// Save the current position before downloading.
        		    			audioCache.setProgress(item.getUri(), this.getSeekPosition());
	    		        		// The autoplay flag of true pairs with the AUTOPLAY handling in
	    		        		// AudioCacheServiceReceiver, which starts playback when the
	    		        		// download ends.
	    		        		boolean succeeded = audioCache.download(url, false, true);
	    		        		if (!succeeded)
			        				Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
	        		        } else {
			        			Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
	        		        }
        		    	}
        		    }
    		    }
	    	} else {
	    		// A remote item cannot play while the cache service is unbound, even in STREAM
	    		// mode.
	    		Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	    	}
        }
	}
	
	/**
	 * Toggles between which play or pause button is visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = this.findViewById(R.id.buttons);
		
		if (buttonsView != null)
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Determines if a download can be initiated for this track.
	 */
	private boolean canDownload(String url) {
		// Without a bound cache no download is offered.
		if (audioCache == null)
			return false;
		CacheStatus status = audioCache.getStatus(url);
		// A download is allowed for any status other than queued, downloading, downloaded or
		// playing, so a cancelled or failed download can be retried.
		return status != CacheStatus.QUEUED
			&& status != CacheStatus.DOWNLOADING
			&& status != CacheStatus.DOWNLOADED
			&& status != CacheStatus.PLAYING;
	}
	
	private boolean isCurrentPlaying() {
		// True when the service's current item is anywhere in this playlist, not only when it is
		// the displayed track.
		return audioService != null && playlist != null
			&& playlist.containsUri(audioService.getCurrentItem().getUri());
	}
	
	private boolean isQueuedOrDownloading(String url) {
		if (audioCache == null)
			return false;
		CacheStatus status = audioCache.getStatus(url);
		// Used for the Cancel entries: true only for QUEUED or DOWNLOADING, and false without a
		// bound cache.
		return status == CacheStatus.QUEUED
			|| status == CacheStatus.DOWNLOADING;
	}
	
	private boolean isCurrentTrackActive() {
		// Adds to isCurrentPlaying the rule that the service's track index must equal the
		// displayed track.
		return audioService != null && playlist != null
			&& playlist.containsUri(audioService.getCurrentItem().getUri())
			&& audioService.getTrackIndex() == currentTrack;
	}

	final boolean isCurrentTrack(String url) {
		// Null and empty URLs never match, so the empty string that getCurrentUri returns with no
		// track loaded matches nothing.
		return url != null && url.length() > 0 && url.equals(this.getCurrentUri());
	}
	
	/**
	 * Pauses the current track.
	 */
	final void pausePlayback()
	{
		// If there is no service, nothing to pause.
		if (audioService == null || playlist == null)
			return;

		// Determine whether we should pause.
		boolean pause = playlist != null
				&& playlist.containsUri(audioService.getCurrentItem().getUri())
				&& audioService.getTrackIndex() == currentTrack;
		
		if (pause) {
			// The cache is marked PAUSED before the PAUSE intent is sent, so the cache status
			// already reads paused when the service reacts.
			if (audioCache != null)
				audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
			Intent stop = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(stop);
		}
	}
	
	/**
	 * updatePlayPauseButtons swaps the buttons container between these two listeners.
	 */
	private View.OnClickListener playClickListener = new PlayButtonListener(this, (byte) 0);
	private View.OnClickListener pauseClickListener = new EpisodeClickListener(this, (byte) 0);
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private ServiceConnection audioCacheConnection = new EpisodeCacheConnection3(this);

	/**
	 * Sets a custom text message in the status bar.
	 */
	final void setStatusText(String status) {
		if (statusText == null)
			statusText = (TextView)findViewById(R.id.status_text);
		
		if (statusText != null)
			statusText.setText(status);
	}
	
	private int getSeekPosition() {
		// The result is in milliseconds and is 0 when the layout has no seek bar.
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Updates the cache status line for bound files.
	 */
	final void updateCacheStatus(String uri) {
		if (audioCache != null) {
			// With the cache unbound the status line is left as it was.
			CacheStatus tempStatus = audioCache.getStatus(uri);				
			updateStatusText(tempStatus);
		}
	}
	
	/**
	 * Returns an empty string when there is no playlist or item; isCurrentTrack rejects empty
	 * values, so nothing matches it.
	 */
	final String getCurrentUri() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Updates the progress of the currently loaded track.
	 */
	final void updateProgressFromCache(String url) {
		if (audioCache != null) {
			// Reference the service to know the preloaded progress.
            int progress = audioCache.getProgress(url);
            // Only positive progress moves the seek bar, so a saved 0 leaves the bar where it is.
            if (progress > 0 && getSeekBar() != null) {
            	seekBar.setProgress(progress);
    			setCurrentTimeText(TimeFormatter.formatMillis(progress));
            }
		}
	}
	
	final void updateGotoMenuItem() {
        // Determine preemptively if the goto current track item will need to be shown.
        if (gotoTrackItem != null) {
            // Goto is shown when the service plays an item of this playlist and the playlist's
            // current index is not the displayed track. The menu is invalidated only when the
            // visibility actually changes.
            boolean showMenu = audioService != null
            	&& currentTrack != -1
            	&& isCurrentPlaying()
            	&& !(playlist != null && playlist.getCurrentIndex() == currentTrack);
                
            if (gotoTrackItem.isVisible() != showMenu) {
	            gotoTrackItem.setVisible(showMenu);
	            invalidateOptionsMenu();
			}
	    }
	}
	
	private void setTotalTimeText(String text) {
		// Show the total time text.
		if (totalTimeText == null)
			totalTimeText = (TextView)findViewById(R.id.time_total);
		
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}
	
	/**
	 * Each item's visibility is checked separately, and the options menu is invalidated at most
	 * once, at the end, and only when something changed.
	 */
	final void updateDownloadMenuItems() {
		boolean showDownloadMenu = false;
		boolean showCancelDownloadMenu = false;
		boolean showDeleteMenu = false;
		boolean invalidate = false;
        
		if (audioCache != null && playlist != null) {
        	String uri = getCurrentUri();
        	AudioItem item = playlist.getItem(currentTrack);
            // Download and Cancel are offered only for remote items that are not yet cached.
            boolean downloadable = item != null && item.isRemote() && !audioCache.isCached(uri);
            
            if (downloadItem != null) {
                showDownloadMenu = downloadable && canDownload(uri);
                
                if (downloadItem.isVisible() != showDownloadMenu) {
                	downloadItem.setVisible(showDownloadMenu);
                	invalidate = true;
                }
            }
            
            if (cancelDownloadItem != null) {
                // Cancel is shown here only while the status is DOWNLOADING.
                showCancelDownloadMenu = downloadable && (audioCache != null && audioCache.getStatus(uri) == CacheStatus.DOWNLOADING);
                
                if (cancelDownloadItem.isVisible() != showCancelDownloadMenu) {
                	cancelDownloadItem.setVisible(showCancelDownloadMenu);
                	invalidate = true;
                }
            }
            
            if (deleteItem != null) {
                // Delete is shown for a remote item the cache already holds.
                showDeleteMenu = item != null && item.isRemote() && audioCache.isCached(getCurrentUri());
                                
                if (deleteItem.isVisible() != showDeleteMenu) {
                	deleteItem.setVisible(showDeleteMenu);
                	invalidate = true;
                }
            }
        } else {
        	// Without a bound cache or a playlist, every download item is hidden.
        	if (downloadItem != null && downloadItem.isVisible()) {
        		downloadItem.setVisible(false);
        		invalidate = true;
        	}
        	if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
        		cancelDownloadItem.setVisible(false);
        		invalidate = true;
        	}
        	if (deleteItem != null && deleteItem.isVisible()) {
        		deleteItem.setVisible(false);
        		invalidate = true;
        	}
        }
        
        if (invalidate) {        	
        	invalidateOptionsMenu();
        }
	}
	
	final void setCurrentTimeText(String text) {
		// Set the current time.
		if (currentTimeText == null)
			currentTimeText = (TextView)findViewById(R.id.time_current);
		
		// setCurrentTimeText is also what first finds the time view that startBufferingIndicator
		// needs.
		if (currentTimeText != null)
			currentTimeText.setText(text);		
	}
	
	/**
	 * Resets the progress and time indicators.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		// Unlike syncPlaybackState, this only zeroes the bar and the time, and leaves the maximum
		// and the cached progress alone.
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Syncs the user interface with the correct playing state for a track.
	 */
	final void syncPlaybackState() {
		// The view is looked up again on every call, replacing the cached field that onStop
		// cleared.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
	
		// Without a seek bar or a bound service nothing changes here, not even the play and pause
		// buttons.
		if (seekBar != null && audioService != null) {
			// If this is the current track and it is playing, update the max length.
			boolean isCurrent = playlist != null && playlist.containsUri(audioService.getCurrentItem().getUri())
				&& audioService.getTrackIndex() == currentTrack;
			// Only a prepared service playing the displayed track supplies the duration and live
			// position; in every other case the saved cache progress is used.
			if (audioService.isPrepared() && isCurrent) {
				seekBar.setMax(audioService.getDuration());
				
				// Seek to position of current track.
				int seekPosition = audioService.getPosition();
				if (seekPosition > 0) {
					seekBar.setProgress(seekPosition);
					setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}

				int totalPosition = audioService.getDuration();
				if (totalPosition > 0)
					setTotalTimeText(TimeFormatter.formatMillis(totalPosition));
				else
					setTotalTimeText("0:00");

				// Progress updates are scheduled only while playing, 1000 ms from now.
				if (audioService.isPlaying()) {
		            // Start a new progress update.
		            seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
	        	// For a track that is not active, the bar shows the cached position, or 0 when
	        	// there is none or the cache is unbound.
	        	AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
				if (audioCache != null && item != null) {
					int position = audioCache.getProgress(item.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else
					seekBar.setProgress(0);
			}
			
			// A fresh listener is attached on each sync, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this));
            updatePlayPauseButtons(audioService.isPlaying() && isCurrent);
		}
	}
	
	/**
	 * Called on Paused: the current time blinks.
	 */
	final void stopBufferingIndicator() {
		// Starting the repeating task is what makes the time text blink while paused.
		if (bufferingIndicator != null)
			bufferingIndicator.start();
	}

	/**
	 * Called while playing, stopped or preparing: the blinking stops and the time shows.
	 */
	final void startBufferingIndicator() {
		// Set the visible status.
		if (bufferingIndicator != null && currentTimeText != null) {
    		// This does nothing until currentTimeText has been found, which setCurrentTimeText
    		// does; the time is made visible in case a blink left it hidden.
    		bufferingIndicator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
    	}
	}

	/**
	 * Finishes the activity when the user presses back.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast10528);
		
        // Start tracking.
		Analytics.init(this);

		// Set the status text color.
		TextView status = (TextView)this.findViewById(R.id.status_text);
		if (status != null) {
			try {
				// An exception from parsing is swallowed, and the status text keeps the layout's
				// color.
				status.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException ex) {}
		}

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Registering the buttons for the context menu means a long press opens the menu built
			// in onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}

		if (buttonsView == null)
			buttonsView = this.findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
		
		// Prepare for toggling the back arrow on the action bar.
		if (themeId == -1)
			themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast10528");

		// Set the theme icon for the action bar.
		ActionBar bar = getSupportActionBar();
		if (bar != null)
		{
			ActionBarHelper.setHomeButton(bar, true, themeHelper.getDrawableId(this, "button_grid"));

			// A negative screen index falls back to the app name as the title.
			if (themeId >= 0)
				ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, themeId));
			else
				ActionBarHelper.setTitle(bar, getString(R.string.app_name));
		}

		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);

		// While service is being bound, update the current track index.
		if (savedInstanceState != null) {
			// This reads the index saved by onSaveInstanceState; a bundle without the key gives 0.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
				loadTrack(currentTrack);
		}
		
		// Obtain the track from the URI index if it was supplied.
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				// The track can also come from the TRACK_INDEX extra of the launching intent,
				// which defaults to -1.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	
				playlist = Podcast10528_PlaylistManager.getCurrentPlaylist();
	            loadTrack(trackIndex);
			}
		}

		LifecycleTracker.onCreate(this);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Adds context menu items specific to this screen.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		
		// Without a bound cache and a loaded playlist the menu has only its header title.
		if (audioCache != null && playlist != null) {
	        
        	AudioItem item = playlist.getItem(currentTrack);
            boolean showDownloadPlayMenu = item != null && item.isRemote() && !audioCache.isCached(this.getCurrentUri());

            // The first branch is for a remote item that is not cached; the other branches decide
            // between play, pause and stop.
            if (showDownloadPlayMenu) {

	            if (Podcast10528_Episode.downloadsEnabled && canDownload(this.getCurrentUri())) {
		        	addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
		        	addMenuItem(menu, 12, R.string.audio_context_menu_download);
	            }
	            
	            if (isQueuedOrDownloading(this.getCurrentUri()))
	            	addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);

	            String url = this.getCurrentUri();
				CacheStatus tempStatus = audioCache != null
					? audioCache.getStatus(url)
					: CacheStatus.NONE;
		            
				// Stream is offered unless the track is already streaming, downloading,
				// downloaded, playing or paused.
				if (tempStatus != CacheStatus.STREAMING
					&& tempStatus != CacheStatus.DOWNLOADING
					&& tempStatus != CacheStatus.DOWNLOADED
					&& tempStatus != CacheStatus.PLAYING
					&& tempStatus != CacheStatus.PAUSED)
		    		addMenuItem(menu, 14, R.string.audio_context_menu_stream);
	            
				if (isCurrentTrackActive() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					
				// Stop appears when the displayed track is the active one and is playing or
				// active.
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isActive()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);

	        } else if (audioService != null) {
				if (!isCurrentTrackActive() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);

				if (isCurrentTrackActive() && audioService.isPlaying())
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isActive()))
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
	        } else {
				if (!isCurrentTrackActive() || !audioService.isPlaying())
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
	        }
			
			// Rewind is offered only after playback has moved past 0.
			if (seekBar != null && seekBar.getProgress() > 0)
				addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
			
			// Delete is offered for any cached URI, whatever branch was taken above.
			if (audioCache.isCached(getCurrentUri()))
				addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;

		switch (id) {
		case 0:
			// Dialog id 0 is built by DialogFactory and prepared again in onPrepareDialog.
			d = DialogFactory.createDialog(this);
			break;
		default:
			d = super.onCreateDialog(id);
		}

		return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// These items are kept so updateDownloadMenuItems and updateGotoMenuItem can change their
		// visibility later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
			   ShareActionProvider shareAction = (ShareActionProvider)shareMenuItem.getActionProvider();
			   shareAction.setShareHistoryFileName("share_history.xml");
			   String text = "";
			   // With a playlist but no item at the current index, the shared text stays empty.
			   String title = getTitle().toString();

				// Share the current item if there is a playlist, otherwise the screen title.
				if (playlist != null) {
					AudioItem item = playlist.getItem(currentTrack);
					if (item != null) {
						String s = item.getTitle();
						String artist = item.getArtist();
						String category = item.getAlbum();
						String date = item.getDate();
						boolean artistText = artist != null && artist.length() > 0;
						boolean categoryText = category != null && category.length() > 0;
						boolean dateText = date != null && date.length() > 0;
						
						// Any of artist, album or date adds a parenthesized part. For example,
						// title T, artist A and no album give "T (A, date)", followed by a space
						// and the URI.
						if (artistText || categoryText || dateText) {
							s += " (";
							if (artistText) {
								s += artist;
								if (categoryText)
									s += ", " + category;
								if (dateText) {
									Date result = DateParser.parse(date);
									if (result != null)
										s += ", " + DateUtils.formatDateTime(this, result.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (categoryText) {
								s += category;
								if (dateText) {
									Date result = DateParser.parse(date);
									if (result != null)
										s += ", " + DateUtils.formatDateTime(this, result.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							else if (dateText) {
								Date result = DateParser.parse(date);
								if (result != null)
									s += DateUtils.formatDateTime(this, result.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							}
			
							s += ")";
						}

						s += " ";
						s += item.getUri();
						
						text = s;
					}
				} else {
					text = title;
				}

			   Intent intent = new Intent(Intent.ACTION_SEND);
			   intent.setType("text/plain");
				// The built text is placed into the listening_to string and becomes the share
				// intent's plain-text body.
				intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, text));
			   shareAction.setShareIntent(intent);
			}
		}
		else
			menu.removeItem(R.id.share);
		
		// ActionBarHelper adds its entries after this screen's, and the items it adds are handled
		// by handleMenuItem in onOptionsItemSelected.
		ActionBarHelper.addMenuItems(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		LifecycleTracker.onDestroy(this);
		// The repeating blink task is stopped so it does not keep running after the screen is
		// destroyed.
		bufferingIndicator.stop();
		super.onDestroy();

		if (this.frostingView != null) {
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
	
			// The playlist is replaced only when the manager returns one, and a track loads only
			// when the intent carries TRACK_INDEX.
			Playlist p = Podcast10528_PlaylistManager.getCurrentPlaylist();
			if (p != null)
				playlist = p;
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop:
	        // Stop, rewind, download, cancel and delete behave like the context menu entries with
	        // ids 17, 18, 12, 13 and 19.
	        if (isCurrentPlaying()) {
				Intent stop = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stop);
	        }
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
            if (audioCache != null)
            	audioCache.download (getCurrentUri(), false, false);
            else
            {
	        	Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        	intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
	        	intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
	        	startService(intent);
            }
            break;
		case R.id.cancel_download:
			if (audioCache != null)
				audioCache.cancelDownload (getCurrentUri());
            break;
		case R.id.goto_current_track:
        	if (playlist != null) {
	        	int currentIndex = this.playlist.getCurrentIndex();
	        	// A playlist without a current index shows a toast instead of loading a track.
	        	if (currentIndex != -1)
	        		loadTrack(currentIndex);
	        	else
	        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	
	        } else {
	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }
			break;
		case R.id.rewind:
			if (isCurrentPlaying()) {
				audioService.seekTo(0);

				// Reset our progress in cache, either for download or streaming.
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null)
						audioCache.setProgress(currentItem.getUri(), 0);
				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
	                seekBar.setProgress(0);
	                setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.delete:
	        if (audioCache != null)
	          	audioCache.deleteItem(getCurrentUri());
	        else
	        {
	        	Intent del = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        	del.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
	        	startService(del);
	        }
	        break;
		default:
			// Unknown items go to ActionBarHelper first and reach the superclass only when it does
			// not handle them.
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
    		if (playlist != null && audioService != null) {
	        	// Goto shows when the service plays an item of this playlist whose index is set
	        	// and differs from the displayed track.
	        	boolean isPlaying = playlist.containsUri(audioService.getCurrentItem().getUri());
	        	int currentIndex = playlist.getCurrentIndex();
	        	gotoTrackItem.setVisible(isPlaying && currentIndex != -1 && currentIndex != currentTrack);
    		} else
    			gotoTrackItem.setVisible(false);
        }

		// If downloads are disabled, the Download and Delete options must be disabled.
        if (downloadsEnabled && audioCache != null && playlist != null) {
        	String uri = this.getCurrentUri();
        	AudioItem item = playlist.getItem(currentTrack);
            boolean showDownloadMenu = item != null && item.isRemote() && !audioCache.isCached(uri);

            if (downloadItem != null)
            	downloadItem.setVisible(showDownloadMenu && canDownload(uri));            
            if (cancelDownloadItem != null)
            	cancelDownloadItem.setVisible(showDownloadMenu && isQueuedOrDownloading(uri));            
            if (deleteItem != null)
            	deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(this.getCurrentUri()));
        } else {
        	if (downloadItem != null)
        		downloadItem.setVisible(false);
            if (cancelDownloadItem != null)
            	cancelDownloadItem.setVisible(false);
        	if (deleteItem != null)
        		deleteItem.setVisible(false);
        }
        
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The track is restored in onCreate().
	}

	@Override
	protected void onResume() {

		super.onResume();
		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The displayed index, -1 when none, is restored in onCreate.
		outState.putInt("Track", this.currentTrack);
	}

	@Override
	protected void onStart() {

		super.onStart();

		LifecycleTracker.onStart(this);

		// While service is being bound, reference the current playlist and update the current track index.
		if (this.playlist == null) {
			// The playlist is read only when none is held yet, so a playlist set by onNewIntent is
			// kept.
			this.playlist = Podcast10528_PlaylistManager.getCurrentPlaylist();
			this.playlist = Podcast10528_PlaylistManager.getCurrentPlaylist();
	    }

		// Try to load a track, which will cause the bottom part of the UI to get loaded.
		if (playlist != null) {
			// A saved index is preferred; otherwise the TRACK_INDEX extra is used, and -1 loads
			// nothing.
			if (currentTrack != -1)
				loadTrack(currentTrack);
			else {
				Intent i = getIntent();
				if (i != null) {
					int tempTrack = i.getIntExtra("TRACK_INDEX", -1);
					if (tempTrack != -1)
						loadTrack(tempTrack);
				}
			}
		}

		// Load the play mode from the user preferences.
		this.playMode = PodcastPreferences.getPlayMode(this);

		// Set up the audio service.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
	    	Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, getApplicationContext(), AudioService.class);
	    	// Player type 2 matches the value that AudioServiceReceiver checks for this screen.
	    	intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
	        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
        
		// Set up the audio cache.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
        	Intent start = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
	        bindService(start, audioCacheConnection, BIND_AUTO_CREATE);
		}
		
		// Determine if we need to add an audio service receiver.
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
	
			// Each receiver is created and registered only once per start; onStop unregisters it
			// and clears the field so the next onStart registers it again.
			audioServiceReceiver = new Podcast10528_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
		        registerReceiver(audioServiceReceiver, audioFilter);
		}
			
        if (fileDownloaderReceiver == null) {
	        IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
	        downloadFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
	        downloadFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
	        downloadFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
	        downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
		
	        fileDownloaderReceiver = new Podcast10528_Episode$FileDownloaderReceiver(this);
	        if (fileDownloaderReceiver != null)
	        	registerReceiver(fileDownloaderReceiver, downloadFilter);
        }            
        
        if (audioCacheReceiver == null) {
        	IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
	        cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
	        cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
	        cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
	        cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
	        cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
	        cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
	        cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
	        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioCacheReceiver = new Podcast10528_Episode$AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null)
	        	registerReceiver(audioCacheReceiver, cacheFilter);
        }
        
        // Sync up play/pause state.
        syncPlaybackState();
        
        Analytics.startSession(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the cache to file before shutting down to preserve cache size and status data.
		if (audioCache != null)
			audioCache.startSaving("Podcast10528_cache.dat");
		else
		{
        	Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
        	intent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast10528_cache.dat");
        	startService(intent);
		}
		
		if (audioServiceBound || audioServiceBinding) {
			// Clearing both flags and the service field lets the next onStart bind again.
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
			audioService = null;
		}
		
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCache = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

        if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
        }
        
        if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
        }
        
        // Remove references to subviews.
        this.statusText = null;
        this.seekBar = null;
        
		// Stop tracking.
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}
}
