/*
 * Shows one episode of the shared current playlist and drives its playback and caching through two
 * bound services: an audio service for play, pause, seek and stop, and a cache service for
 * download state, saved positions and cached files. onStart fetches the playlist, loads the track
 * picked by saved state or the launching intent, binds both services, registers three broadcast
 * receivers and syncs the seek bar. onStop saves the cache file, unbinds and unregisters
 * everything, and clears the cached view references. Service broadcasts keep the status line, seek
 * bar, play/pause buttons and menus in step with the track held in currentTrackIndex. Playback
 * starts through playMode, which plays a cached copy, streams or downloads, depending on the item,
 * its cache state and the PlayMode. audioService and cacheService stay null until their
 * connections fill them, so most code checks them for null before use.
 */
package com.mivorio.dev84358.app115045;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast378_Episode extends SherlockActivity {

	/**
	 * One static instance shared by every activity instance; here it only resolves the drawable id
	 * for the action bar home button.
	 */
	private static ThemeHelper resourceLookup = new ThemeHelper();

	/**
	 * -1 means the activity index has not been looked up yet; onCreate resolves it once, and a
	 * negative result makes the title fall back to the app name.
	 */
	int themeId = -1;
	/**
	 * Playlist shared with Podcast378_PlaylistManager; it is null in a fresh instance and is
	 * filled by onStart or onNewIntent before any track can load.
	 */
	Playlist playlist;
	/**
	 * Index into playlist of the episode on screen, or -1 for none; it is saved under "Track" and
	 * compared with the service's track index to tell whether this episode is the one playing.
	 */
	int currentTrackIndex = -1;
	/**
	 * Stays false in this class, so onCreateOptionsMenu removes the share item instead of building
	 * a share intent.
	 */
	private boolean hasShareMenu = false;

	/**
	 * serviceBound and serviceBinding together guard bindService: binding is set before the call
	 * so onStart and startAndBind do not bind twice, and onStop unbinds when either flag is set.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	AudioService audioService;	
	private ImageView frostingView;
	/**
	 * Starts as STREAM and is replaced from PodcastPreferences in every onStart; the play button
	 * and context entry 15 pass it to playMode.
	 */
	PlayMode playbackMode = PlayMode.STREAM;
	boolean cacheBound;
	AudioCacheService cacheService;
	private boolean cacheBinding;
	boolean serviceConnected;
	private MenuItem gotoTrackMenuItem;
	private MenuItem downloadMenuItem;
	private MenuItem cancelDownloadMenuItem;	
	private MenuItem deleteMenuItem;
	private AudioServiceReceiver audioServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Static switch that gates the download entries in the options menu and context menu; nothing
	 * in this class changes it.
	 */
	private static boolean downloadsEnabled = true;	
		
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;	
	
	/**
	 * Runs the delayed status restore that follows a "deleted" notice from the cache service.
	 */
	final Handler handler = new Handler();	
	private PlayClickListener playClickListener = new PlayClickListener();
	private ControlClickListener pauseClickListener = new ControlClickListener();
	/**
	 * Both connections receive this activity and fill audioService or cacheService once a bind
	 * completes.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection(this);
	/**
	 * Looked up lazily by getSeekBar and reset to null in onStop, so a recreated layout is found
	 * again; after getSeekBar returns non-null, callers use this field directly.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Download progress bar, looked up lazily by the receivers and shown only while a download for
	 * the current file is running.
	 */
	ProgressBar downloadProgress;
	
	// Blinks the current time while playback is paused
	class BlinkRunnable3 implements Runnable {
		/**
		 * Each run flips the current time label between visible and invisible, so a repeating
		 * caller makes it blink; a missing label makes the run do nothing.
		 */
		public void run() {
			if (currentTimeText == null) {
				return;
			}
			if (currentTimeText.getVisibility() == View.VISIBLE) {
				currentTimeText.setVisibility(View.INVISIBLE);
			} else {
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Blinker for the current time label: hideIndicator starts it when playback pauses, and
	 * showIndicator stops it and leaves the label visible.
	 */
	private RepeatingTask bufferingIndicator = new RepeatingTask(
			new BlinkRunnable3());	
	
	/**
	 * Lazily finds the seek bar and caches it in the field; returns null when the layout has none.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	/**
	 * Cache status for a file, where the NONE status and a missing cache service both fall back to
	 * defaultStatus. For example, a file the cache reports as DOWNLOADED gives DOWNLOADED even
	 * with a default of PLAYING, while an unknown file gives PLAYING.
	 */
	final CacheStatus resolveStatus(String file, CacheStatus defaultStatus) {
		CacheStatus result = null;
		
		if (cacheService != null) {
			result = cacheService.getStatus(file);
		} else {
			result = CacheStatus.NONE;
		}
		
		if (result == CacheStatus.NONE) {
			result = defaultStatus;
		}
		
		return result;
	}	
	
	/**
	 * Shows the playlist item at trackIndex: it fills the title, position, date and description
	 * views, the status, stored position and duration, the menus, and the play state if the audio
	 * service is bound. When the playlist is null or getItem returns null, nothing changes,
	 * currentTrackIndex included.
	 */
	void loadTrack(int trackIndex) {
		if (playlist == null) {
			return;
		}
		
		AudioItem item = playlist.getItem(trackIndex);
		if (item != null) {
			currentTrackIndex = trackIndex;
			String title = item.getTitle();
			String description = item.getDescription();
			String date;
			// The date line is a relative span when DateParser understands the text, the raw text
			// when it does not, and empty (view hidden) when the item has no date.
			if ((item.getDate() != null) && (item.getDate().length() > 0)) {
				Date dt = DateParser.parse(item.getDate());
				Date now = new Date();
				if (dt != null) {
					// Relative to now at minute resolution, with the relative unit and month names
					// abbreviated.
					date = DateUtils.getRelativeTimeSpanString(
						dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH
					).toString();
				} else {
					date = item.getDate();
				}
			} else {
				date = "";
			}
			View titleView = findViewById(R.id.title_text);
			if (titleView != null) {
				((TextView) titleView).setText(title);
			}
			TextView trackText = (TextView) findViewById(R.id.track_text);
			if (currentTrackIndex != -1 && playlist != null) {
				// The index is zero-based but shown one-based: index 2 in a playlist of 10 passes
				// 3 and 10 to the x_of_y string.
				String text = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());
				if (trackText != null) {
					trackText.setText(text);
					trackText.setVisibility(View.VISIBLE);
				}
			} else {
				if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
			}			
			TextView dateView = (TextView) findViewById(R.id.date_text);
			if ((date != null) && (date.length() > 0)) {
				if (dateView != null) {
					dateView.setText(date);
					dateView.setVisibility(View.VISIBLE);
				}
			} else {
				if (dateView != null) {
					dateView.setVisibility(View.GONE);
				}
			}
			View descriptionView = findViewById(R.id.description_text);
			if (descriptionView != null) {
				if (description != null) {
					((TextView) descriptionView).setText(description);
				} else {
					((TextView) descriptionView).setText(getString(R.string.no_description));
				}
			}
			TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
			View artistSeparator = findViewById(R.id.artist_line);
			TextView artist = (TextView) findViewById(R.id.artist_text);
			String artistText = "";			
			if (artistText.length() > 0) {
				if (artistLabel != null) {
					artistLabel.setVisibility(View.VISIBLE);
				}				
				if (artistSeparator != null) {
					artistSeparator.setVisibility(View.VISIBLE);
				}
				if (artist != null) {
					artist.setText(artistText);
					artist.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistLabel != null) {
					artistLabel.setVisibility(View.GONE);
				}
				if (artistSeparator != null) {
					artistSeparator.setVisibility(View.GONE);
				}
				if (artist != null) {
					artist.setVisibility(View.GONE);
				}
			}
			// The cache status goes first, and the stored position then moves the seek bar; both
			// are skipped while the cache service is unbound.
			refreshStatus(item.getUri());
			updateProgressFromCache(item.getUri());			
			// Update the time fields, will be overridden if we have active playback
			if (item.getDuration() > 0) {
				setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
				if (getSeekBar() != null) {
					// The item duration is in seconds, but the seek bar works in milliseconds like
					// the player positions and TimeFormatter.formatMillis. For example, 125 s gives
					// a max of 125000.
					seekBar.setMax(item.getDuration() * 1000);
				}
			}			
			// Menu visibility depends on currentTrackIndex, which changed above, so both menu
			// updates run after the views are filled.
			updateGotoTrackMenu();
			updateMenuItems();
			// Mirrors the state handling in AudioServiceReceiver so a freshly loaded track shows
			// the service's current state; keep the two blocks in step when changing either.
			if (audioService != null) {
				setPlayControls(audioService.isPlaying());
				PlaybackState state = audioService.getPlayerState();
				if (state == PlaybackState.Playing) {
					syncPlayback();
					showIndicator();
					setStatus(resolveStatus(getCurrentFilename(), CacheStatus.PLAYING));
				} else if (state == PlaybackState.Paused) {
					hideIndicator();
					// PAUSED is set directly and not resolved through the cache, so a paused track
					// always reads as paused.
					setStatus(CacheStatus.PAUSED);
				} else if (state == PlaybackState.Stopped) {
					resetSeekBar();
					showIndicator();
					setStatus(resolveStatus(getCurrentFilename(), CacheStatus.STOPPED));
				} else if (state == PlaybackState.Preparing) {
					showIndicator();
					if (playlist != null) {
						AudioItem current = playlist.getItem(currentTrackIndex);
						if (current != null) {
							// The buffering text appears only for remote items with no cached
							// copy; local or cached items keep the status set earlier.
							if (current.isRemote()) {
								if ((cacheService == null) 
								||  (!cacheService.isCached(current.getUri()))) {
									setStatusText(getString(R.string.buffering));
								} 
							}
						}
					}
				}
			}
			// Tags the event with the activity title for themeId, so each podcast section reports
			// separately.
			Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
		}
	}
	
	private class PlayClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// Uses the preference-driven mode, unlike context entry 14, which always streams.
			playMode(playbackMode);
		}
	}
	
	class ControlClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// Focus moves to the clicked view before the pause request.
			view.requestFocus();
			pausePlayback();
		}
	}
	
	/**
	 * Sends PAUSE only when the audio service holds this playlist (matched by id) and is on the
	 * same track index, so pressing pause on another episode does nothing. The cache status is
	 * marked PAUSED before the intent goes out.
	 */
	final void pausePlayback() {
		boolean playing = false;
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matchesId(audioService.getPlaylistId())) {
					// We can only pause this track if it's in the current playlist
					if (audioService.getTrackIndex() == currentTrackIndex) {
						playing = true;
					}
				}
			}
		}
		if (playing) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFilename(), CacheStatus.PAUSED);
			}
			startService(new Intent(
				"com.mivorio.dev84358.app115045.audio.action.PAUSE",
				null,
				getApplicationContext(),
				AudioService.class
			));
		}
	}
	
	/**
	 * Starts the current episode by one of three routes: items that are local files, assets or
	 * live streams are played directly; remote items play from cache when cached, stream when mode
	 * is STREAM, or otherwise start a download. It returns silently without a playlist or with an
	 * index the playlist rejects.
	 */
	void playMode(PlayMode mode) {
		if (playlist == null) {
			return;
		} else if (playlist.isValidIndex(currentTrackIndex) == false) {
			return;
		}
		
		// The playlist and manual-control flag are handed to the service first, so the TRACK_INDEX
		// in the PLAY intent refers to this playlist.
		if (audioService != null) {
			audioService.setPlaylist(playlist);		
			audioService.applyPlaylist();
			audioService.setManualControl(true);
		}
		
		AudioItem item = playlist.getItem(currentTrackIndex);
		if (item != null) {
			if (!item.isLocalFile() 
			&&  !item.isAsset()
			&&  !item.isLiveStream()) {
				// A remote item needs the cache service for every route; an item that is neither
				// local, asset, live nor remote falls through with no action.
				if (!item.isLiveStream() && item.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(item.getUri())) {
							Intent svcIntent = new Intent(
								"com.mivorio.dev84358.app115045.audio.action.PLAY",
								null,
								getApplicationContext(),
								AudioService.class
							);
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
							// Player type 2 is the same value AudioServiceReceiver accepts in its
							// STATE_CHANGED filter.
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							// The start position comes from the seek bar in milliseconds, so a
							// position dragged while stopped becomes the SEEK_TO extra, and it is
							// also stored as the file's progress for later resumes.
							int seekTo = getSeekPosition();
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
							cacheService.setProgress(item.getUri(), seekTo);
							// A cached item shows STREAMING only when the service is already
							// streaming this same file; otherwise it reads PLAYING.
							if ((audioService != null)
							&&  (isCurrentFile(audioService.getCurrentItem().getUri()))
							&&  (audioService.isStreaming())) {
								setStatus(CacheStatus.STREAMING);
							} else {
								setStatus(CacheStatus.PLAYING);
							}
							startAndBind(svcIntent);						
						} else if (mode == PlayMode.STREAM) {	
							Intent svcIntent = new Intent(
								"com.mivorio.dev84358.app115045.audio.action.PLAY",
								null,
								getApplicationContext(),
								AudioService.class
							);
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
							cacheService.setProgress(item.getUri(), seekTo);
							// The reverse of the cached branch: a stream shows PLAYING only when
							// the service is already playing this file from local storage.
							if ((audioService != null)
							&&  (isCurrentFile(audioService.getCurrentItem().getUri()))
							&&  (audioService.isPlayingLocalFile())) {
								setStatus(CacheStatus.PLAYING);
							} else {
								setStatus(CacheStatus.STREAMING);
							}
							startAndBind(svcIntent);
						} else if (isDownloadable(item.getUri())) {
							String filename = item.getUri();
							if ((filename != null)) {
								if (filename.length() > 0) {
									if (StorageUtils.isExternalStorageAvailable()) {
										// The seek position is stored before the download so
										// playback can later resume from it.
										cacheService.setProgress(item.getUri(), getSeekPosition());
										if (!cacheService.download(filename, false, true)) {
											Toast.makeText(
												this,
												R.string.error_unable_to_start_download, 
												Toast.LENGTH_LONG
											).show();
										}
									} else {
										Toast.makeText(
											this,
											R.string.error_external_storage_not_available, 
											Toast.LENGTH_LONG
										).show();
									}
								}
							}
						}
					} else {
						Toast.makeText(
							this,
							R.string.error_unable_to_access_cache, 
							Toast.LENGTH_LONG
						).show();				
					}				
				}
			} else {
				// Non-remote items need no cache, so a missing cache service only skips the
				// progress save.
				Intent svcIntent = new Intent(
					"com.mivorio.dev84358.app115045.audio.action.PLAY",
					null,
					getApplicationContext(),
					AudioService.class
				);
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
				int seekTo = getSeekPosition();
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
				if (cacheService != null) {
					cacheService.setProgress(item.getUri(), seekTo);
				}
				setStatus(CacheStatus.PLAYING);	
				startAndBind(svcIntent);
			}
		}
	}	
	
	/**
	 * Shows play or pause (never both) and rewires the buttons container so a tap on it pauses
	 * while playing and plays otherwise; views are looked up once and kept.
	 */
	private void setPlayControls(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}	
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			if (playing) {
				buttonsView.setOnClickListener(pauseClickListener);
			} else {
				buttonsView.setOnClickListener(playClickListener);
			}
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
		}		
	}
	
	/**
	 * False without a cache service; otherwise any status other than QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING counts as downloadable, the NONE status included.
	 */
	private boolean isDownloadable(String file) {
		if (cacheService == null) {
			return false;
		} else {	
			CacheStatus status = cacheService.getStatus(file);
			return (status != CacheStatus.QUEUED)
				&& (status != CacheStatus.DOWNLOADING)
				&& (status != CacheStatus.DOWNLOADED)	
				&& (status != CacheStatus.PLAYING);
		} 
	}
	
	/**
	 * True when the audio service holds this playlist, whatever track it is on;
	 * isPlayingCurrentTrack also requires the track index to match.
	 */
	private boolean isCurrentPlaying() {
		if (audioService != null) {
			if (playlist != null) {
				return playlist.matchesId(audioService.getPlaylistId());
			}
		}
		
		return false;
	}	
	
	private boolean isQueuedOrDownloading(String file) {
		if (cacheService == null) {
			return false;
		} else {	
			CacheStatus status = cacheService.getStatus(file);
			// Used for the cancel entries: a queued download counts the same as one in progress.
			return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
		} 
	}		
	
	/**
	 * True only when the service holds this playlist and sits on the shown track index, so
	 * seeking, pausing and progress updates never touch another episode.
	 */
	private boolean isPlayingCurrentTrack() {
		if (audioService != null) {
			if (playlist != null) {
				// We can only return true if this track is in the current playlist
				if (playlist.matchesId(audioService.getPlaylistId()) == true) {
					return (audioService.getTrackIndex() == currentTrackIndex);
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}		
	}	
	
	/**
	 * Null or empty names never match, so broadcasts without a file name are ignored even when no
	 * track is loaded and getCurrentFilename returns an empty string.
	 */
	final boolean isCurrentFile(String file) {
		if ((file != null) && (file.length() > 0)) {
			if (file.equals(getCurrentFilename())) {
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * Seek bar listener installed by syncPlayback; every progress change updates the time label,
	 * and the service seek happens only on release.
	 */
	class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, 
		int progress, boolean fromUser) {
			setCurrentTime(TimeFormatter.formatMillis(progress));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// When this track is not the one playing, the dragged position stays in the bar and
			// becomes the SEEK_TO of the next playMode call.
			if (isPlayingCurrentTrack()) {
				audioService.seekTo(seekBar.getProgress());
			}
		}
	}
	
	/**
	 * Seek bar progress in milliseconds, or 0 when the layout has no seek bar.
	 */
	private int getSeekPosition() {
		int result = 0;
		
		if (getSeekBar() != null) {
			result = seekBar.getProgress();
		}
		
		return result;
	}
	
	// Moves the seek bar along with playback once a second
	class ProgressUpdateRunnable implements Runnable {
		/**
		 * Pulls the service position into the bar and reposts itself one second later while the
		 * service keeps playing; it stops rescheduling as soon as playback stops or another track
		 * takes over. A position of 0 is not written, so the bar keeps its earlier value.
		 */
		public void run() {
			if (getSeekBar() != null) {
				if (audioService != null) {
					if (isPlayingCurrentTrack()) {
						int position = audioService.getPosition();
						if (position > 0) {
							seekBar.setProgress(position);
							setCurrentTime(TimeFormatter.formatMillis(position));
						}
						if ((audioService != null) && (audioService.isPlaying())) {
							seekBar.postDelayed(progressUpdater, 1000);
							return;
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Single instance shared by syncPlayback and itself, so the same Runnable is what gets posted
	 * to the seek bar.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable();
	
	/**
	 * Free-text variant of setStatus for buffering, byte progress and error messages; lazily finds
	 * the status view.
	 */
	final void setStatusText(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}		
		
		if (statusText != null) {
			statusText.setText(status);
		}
	}
	
	/**
	 * Does nothing while the cache service is unbound, leaving the previous status text in place.
	 */
	final void refreshStatus(String currentFile) {
		if (cacheService != null) {
			setStatus(cacheService.getStatus(currentFile));
		}
	}
	
	/**
	 * Returns an empty string when no playlist or item is available, so every comparison against a
	 * broadcast URI fails until a track is loaded.
	 */
	final String getCurrentFilename() {
		String result = "";
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				result = item.getUri();
			}
		}
		
		return result;
	}
	
	/**
	 * Only a stored position above 0 moves the bar, so an unknown file keeps whatever the bar
	 * showed.
	 */
	final void updateProgressFromCache(String currentFile) {
		if (cacheService != null) {
			int position = cacheService.getProgress(currentFile);
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			}
		}
	}	
	
	/**
	 * The "go to current track" item is visible when the service is bound and playing this
	 * playlist, a track is shown, and the playlist's current index differs from it. For example,
	 * with the service on track 4 while track 2 is shown it appears; on track 2 it hides. The menu
	 * is invalidated only when visibility actually changes.
	 */
	final void updateGotoTrackMenu() {
		if (gotoTrackMenuItem != null) {
			boolean oldVisible = gotoTrackMenuItem.isVisible();
			boolean newVisible = ((audioService != null) 
				&& (currentTrackIndex != -1) 
				&& (isCurrentPlaying() == true)
				&& (playlist == null || playlist.getCurrentIndex() != currentTrackIndex));
			if (oldVisible != newVisible) {
				gotoTrackMenuItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Starts the blinker, so the current time flashes while playback is paused.
	 */
	final void hideIndicator() {
		if (bufferingIndicator != null) {
			bufferingIndicator.start();
		}
	}
	
	/**
	 * Stops the blinker and forces the label visible so it never stays hidden mid-blink; if the
	 * label has not been found yet, the blinker is left running.
	 */
	final void showIndicator() {	
		if (bufferingIndicator != null) {
			if (currentTimeText != null) {
				bufferingIndicator.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}
	
	/**
	 * STOPPED and READY blank the status line; other statuses show their own label. Without a
	 * status view in the layout it returns at once.
	 */
	void setStatus(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusText == null) {
			return; // There is no status text field in the layout
		}
		
		if ((status == CacheStatus.STOPPED)
		||  (status == CacheStatus.READY)) {
			if (statusText != null) {
				statusText.setText("");
			}
		} else {
			if (statusText != null) {
				statusText.setText(status.getLabel(this));
			}
		}
	}	
	
	/**
	 * Recomputes download, cancel and delete visibility and invalidates the options menu once if
	 * any item changed. Here cancel requires the DOWNLOADING status, while onPrepareOptionsMenu
	 * also shows it for QUEUED.
	 */
	final void updateMenuItems() {
		boolean dirty = false;
		if (cacheService != null && playlist != null) {
			String filename = getCurrentFilename();
			AudioItem item = playlist.getItem(currentTrackIndex);
			// Cacheable means remote and not yet cached; download and cancel apply only to such
			// items, while delete applies to remote items that are cached.
			boolean cacheable = ((item != null) && (item.isRemote()) && (!cacheService.isCached(filename)));
			
			if (downloadMenuItem != null) {
				boolean oldVisible = downloadMenuItem.isVisible();
				boolean newVisible = ((cacheable == true) && (isDownloadable(filename) == true));
				if (oldVisible != newVisible) {
					downloadMenuItem.setVisible(newVisible);
					dirty = true;
				}
			}
			
			if (cancelDownloadMenuItem != null) {
				boolean oldVisible = cancelDownloadMenuItem.isVisible();
				boolean newVisible = ((cacheable == true) && ((cacheService != null) && (cacheService.getStatus(filename) == CacheStatus.DOWNLOADING))
				);
				if (oldVisible != newVisible) {
					cancelDownloadMenuItem.setVisible(newVisible);
					dirty = true;
				}
			}
			
			if (deleteMenuItem != null) {
				boolean oldVisible = deleteMenuItem.isVisible();
				boolean newVisible = (
					(item != null) && (item.isRemote())
				&&  (cacheService.isCached(getCurrentFilename()))
				);
				if (oldVisible != newVisible) {
					deleteMenuItem.setVisible(newVisible);
					dirty = true;					
				}
			}
		} else {	
			// Without a cache service or playlist, all three cache items are hidden.
			if (downloadMenuItem != null) {
				if (downloadMenuItem.isVisible()) {
					downloadMenuItem.setVisible(false);
					dirty = true;
				}
			}
			if (cancelDownloadMenuItem != null) {
				if (cancelDownloadMenuItem.isVisible()) {
					cancelDownloadMenuItem.setVisible(false);
					dirty = true;
				}
			}
			if (deleteMenuItem != null) {
				if (deleteMenuItem.isVisible()) {
					deleteMenuItem.setVisible(false);
					dirty = true;
				}
			}
		}
		if (dirty) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}
	
	/**
	 * Returns the bar and label to zero, as when playback has stopped.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Brings the seek bar and buttons in line with the audio service. If the service is prepared
	 * and on this track, the bar takes the service duration in milliseconds and the current
	 * position, and the one-second updater starts when playing; otherwise the position comes from
	 * the cache. Does nothing while the audio service is unbound.
	 */
	final void syncPlayback() {
		// Always looks the bar up again, not through getSeekBar, so a view cleared by onStop or
		// replaced by the layout is picked up.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null) {
				boolean playing = false;
				if (playlist != null && playlist.matchesId(audioService.getPlaylistId())) {
					playing = (audioService.getTrackIndex() == currentTrackIndex);
				}
				if ((audioService.isPrepared()) && (playing)) {
					// Player duration in milliseconds replaces the item-based maximum set in
					// loadTrack.
					seekBar.setMax(audioService.getDuration());
					int lastProgress = audioService.getPosition();
					if (lastProgress > 0) {
						seekBar.setProgress(lastProgress);
						setCurrentTime(TimeFormatter.formatMillis(lastProgress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime > 0) {
						setTotalTime(TimeFormatter.formatMillis(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					AudioItem item = null;
					if (playlist != null) {
						item = playlist.getItem(currentTrackIndex);
					}
					if ((cacheService != null) && (item != null)) {
						int lastProgress  = cacheService.getProgress(item.getUri());
						if (lastProgress > 0) {
							seekBar.setProgress(lastProgress);
							setCurrentTime(TimeFormatter.formatMillis(lastProgress));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						seekBar.setProgress(0);
					}						
				}
				
				// A new listener is attached on every sync; only the last one stays on the bar.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
		
				// Pause shows only when this exact track is the one playing.
				setPlayControls(playing && audioService.isPlaying());
			}
		}
	}
	
    /**
     * Receives audio service broadcasts for state changes, position changes, track changes and
     * errors, and maps them onto this screen's controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
    		if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
    			// STATE must hold a PlaybackState constant name, as valueOf throws for a missing
    			// or unknown one.
    			String newState = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
				AudioItem item = intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
				// State updates apply only for player type 2, when the playlist's current index
				// equals the shown track and the broadcast item is that same playlist item;
				// anything else resets the screen to a stopped look.
				if ((playerType == 2)
				&&  (playlist != null)
				&&  (item != null)
				&&  (playlist.getCurrentIndex() == currentTrackIndex)
				) {
					if (item.isSameAs(playlist.getCurrentItem())) {
						PlaybackState state = PlaybackState.valueOf(newState);
						setPlayControls(state == PlaybackState.Playing);
						if (state == PlaybackState.Playing) {				
							syncPlayback();
							showIndicator();
							setStatus(resolveStatus(getCurrentFilename(), CacheStatus.PLAYING));
						} else if (state == PlaybackState.Paused) {
							hideIndicator();
							setStatus(CacheStatus.PAUSED);
						} else if (state == PlaybackState.Stopped) {
							resetSeekBar();
							showIndicator();
							setStatus(resolveStatus(getCurrentFilename(), CacheStatus.STOPPED));
						} else if (state == PlaybackState.Preparing) {
							showIndicator();
							if (playlist != null) {
								AudioItem current = playlist.getItem(currentTrackIndex);
								if (current != null) {
									if (current.isRemote()) {
										if ((cacheService == null) 
										||   (!cacheService.isCached(current.getUri()))) {
											setStatusText(getString(R.string.buffering));
										} 
									}
								}
							}
						}
						// Only a move into Playing can change which track the service is on, so
						// only then is the go-to item refreshed.
						if (PlaybackState.valueOf(newState) == PlaybackState.Playing) {	
							updateGotoTrackMenu();
						}
					} else {							
						resetSeekBar();
						setPlayControls(false);
						showIndicator();
					}
				} else {
					resetSeekBar();
					setPlayControls(false);
					showIndicator();
				}
    		} else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
    			// Position updates for the shown file move the bar and are also written to the
    			// cache, so the position survives a restart.
    			String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
    			if (isCurrentFile(filename)) {
    				int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
    				if (getSeekBar() != null) {
    					seekBar.setProgress(position);
    					setCurrentTime(TimeFormatter.formatMillis(position));
    				}
    				if (cacheService != null) {
    					cacheService.setProgress(filename, position);
    				}
    			}
    		} else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    			// Nothing to update for the now playing text
    		} else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {	
				// The service moved to another track; the screen follows it, and a missing index
				// (-1) goes to loadTrack, which ignores it when the playlist has no such item.
				int trackIndex = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
				if (trackIndex != currentTrackIndex) {
					loadTrack(trackIndex);
				}
    		} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
    			// Errors are shown only while the audio service is bound.
    			if (audioService != null) {
    				setStatus(CacheStatus.ERROR);
    			}
    		}
    	}
    }

	/**
	 * Shows file downloader progress, cancellation and errors for the current file only;
	 * broadcasts for other URIs are ignored.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentFilename())) {
						long progress = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
						long total = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
						// With a known total, the text shows done of total bytes, and the bar uses
						// both values through toProgressUnits so max and progress share one scale;
						// the bar hides once progress reaches the total. Without a total, only the
						// byte count is shown.
						if (total > 0) {
							setStatusText(TimeFormatter.formatByteProgress(
								context, 
								progress, 
								total, 
								context.getString(R.string.downloading_x_of_y_bytesize)
							));
							int progressVal = TimeFormatter.toProgressUnits(progress);
							int totalVal = TimeFormatter.toProgressUnits(total);
							if (downloadProgress == null) {
								downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
							}
							if (downloadProgress != null) {
								downloadProgress.setMax(totalVal);
								downloadProgress.setProgress(progressVal);
								downloadProgress.setVisibility((progressVal < totalVal) ? View.VISIBLE : View.GONE);
							}							
						} else {
							setStatusText(TimeFormatter.formatBytes(
								context, 
								progress, 
								context.getString(R.string.downloading_x_bytesize)
							));
						}
						// Menus are refreshed on each progress broadcast so download and cancel
						// entries track the cache status.
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentFilename())) {
						setStatus(CacheStatus.CANCELLED);
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setVisibility(View.GONE);
						}
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentFilename())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
						if ((errorMessage != null) && (errorMessage.length() > 0)) {
							// A message in the broadcast wins over the generic ERROR label.
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							setStatus(CacheStatus.ERROR);
						}
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setVisibility(View.GONE);
						}
						updateMenuItems();
					}
				}
			}			
		}
	}	

	/**
	 * Adds an entry only if its id is not already in the menu, so repeated calls never duplicate
	 * it.
	 */
	private static void addMenuItem(ContextMenu contextMenu, int id, int displayText) {
		if (contextMenu.findItem(id) == null) {
			contextMenu.add(0, id, 0, displayText);
		}		
	}	
		
	/**
	 * Starts the audio service with the command, then binds with the same intent if no bind exists
	 * yet; when already bound, it syncs the controls at once.
	 */
	private void startAndBind(Intent command) {
		startService(command);
		if (serviceBound == false) {
			serviceBinding = true;
			bindService(command, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			syncPlayback();
		}		
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any of the findViewById lookups below.
        setContentView(R.layout.podcast_episode_podcast378);
        Analytics.init(this);
		
        TextView status = (TextView) findViewById(R.id.status_text);
        if (status != null) {
        	try {
        		// ColorParser may throw IllegalArgumentException; the status keeps its layout
        		// color in that case.
        		status.setTextColor(ColorParser.parseColor("#bebebe"));
        	} catch (IllegalArgumentException err) {
        	}
        }
        
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the buttons container all open the same context menu built in
			// onCreateContextMenu.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}			
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}		
	
		if (themeId == -1) {
			// Finds this activity's index by its class name; the index picks the title and the
			// analytics label.
			themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast378");
		}
		
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActionBarHelper.setHomeButton(ab, true, resourceLookup.getDrawableId(this, "button_grid"));
        	if (themeId >= 0) {
				ActionBarHelper.setTitle(ab, ActionBarHelper.getActivityTitle(this, themeId));
        	} else {
        		ActionBarHelper.setTitle(ab, getString(R.string.app_name));
        	}
        }	
		
		View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	// ARGB with alpha 0x7f, so the frosting is a dark grey at about half opacity.
        	frosting.setBackgroundColor(0x7f333333);
        }		
        
        // Restores the shown track, but loadTrack here runs only if the playlist is already set;
        // in a fresh instance it is still null and onStart loads the track instead.
        if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track"); 
			if (playlist != null && currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			}
		}		        
        
		if (playlist != null) {
			if (currentTrackIndex == -1) {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					playlist = Podcast378_PlaylistManager.getCurrentPlaylist();
					loadTrack(trackIndex);	
				}
			}
		}
		
		LifecycleTracker.onCreate(this);
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
		downloadMenuItem = menu.findItem(R.id.download);
		cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
		deleteMenuItem = menu.findItem(R.id.delete);
		// The share text is the title, then artist, album and date in parentheses when present,
		// then the URI. For example, title "Ep 1", artist "Show", no album and a parseable date
		// give "Ep 1 (Show, date) uri", wrapped in the listening_to string.
		if (hasShareMenu) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				String msg = "";
				String title = getTitle().toString();
				
				if (playlist != null) {
					AudioItem current = playlist.getItem(currentTrackIndex);
					if (current != null) {
						String part1 = current.getTitle();
						String part2 = current.getArtist();
						String part3 = current.getAlbum();
						String part4 = current.getDate();
						boolean showPart2 = (part2 != null && part2.length() > 0);
						boolean showPart3 = (part3 != null && part3.length() > 0);
						boolean showPart4 = (part4 != null && part4.length() > 0);
						msg = part1;
						if (showPart2 || showPart3 || showPart4) {
							msg += " (";
							if (showPart2) {
								msg += part2;
								if (showPart3) {
									msg += ", " + part3;
								}
								if (showPart4) {
									Date dt = DateParser.parse(part4);
									if (dt != null) {
										msg += ", " + DateUtils.formatDateTime(
											this, 
											dt.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
										);
									}
								}
							} else if (showPart3) {
								msg += part3;
								if (showPart4) {
									Date dt = DateParser.parse(part4);
									if (dt != null) {
										msg += ", " + DateUtils.formatDateTime(
											this, 
											dt.getTime(), 
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
										);
									}
								}
							} else if (showPart4) {
								Date dt = DateParser.parse(part4);
								if (dt != null) {
									msg += DateUtils.formatDateTime(
										this, 
										dt.getTime(), 
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
									);
								}
							}
							msg += ")";
						}					
						msg += " ";
						msg += current.getUri();
					}
				} else {
					msg = title;
				}
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, msg));
				provider.setShareIntent(shareIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Shared action bar entries are added after this screen's own items.
		ActionBarHelper.addMenuItems(inflater, menu);
        
		return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the playlist only when the manager has one, then loads the requested track; an
		// intent without TRACK_INDEX keeps the current episode.
		if (intent != null) {
			setIntent(intent);
			Playlist playlist = Podcast378_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.goto_current_track:
				if (playlist != null) {
					// Jumps to the playlist's current index, with a toast when none is set or no
					// playlist exists.
					int newTrack = playlist.getCurrentIndex();
					if (newTrack != -1) {
						loadTrack(newTrack);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				break;
			case R.id.download:
				if (cacheService != null) {
					// With the service bound, the download is requested directly; otherwise a
					// DOWNLOAD intent with AUTOPLAY false starts the cache service for the same
					// file.
					cacheService.download(getCurrentFilename(), false, false);
				} else {
					Intent svcIntent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
						null,
						getApplicationContext(),
						AudioCacheService.class
					);
					svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
					svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
					startService(svcIntent);							
				}
				break;
			case R.id.stop:
				// Stop is sent only when the service holds this playlist, whatever track it is on.
				if (isCurrentPlaying()) {
					startService(new Intent(
						"com.mivorio.dev84358.app115045.audio.action.STOP",
						null,
						getApplicationContext(),
						AudioService.class
					));
				}
				break;
			case R.id.cancel_download:
				if (cacheService != null) {
					cacheService.cancelDownload(getCurrentFilename());
				}
				break;
			case R.id.delete:
				if (cacheService != null) {
					cacheService.deleteItem(getCurrentFilename());
				} else {
					Intent svcIntent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
						null,
						getApplicationContext(),
						AudioCacheService.class
					);
					svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
					startService(svcIntent);							
				}
				break;
			case R.id.rewind:
				// Rewind seeks the service to 0 and clears the stored progress of the playlist's
				// current item; the bar resets only if the shown track is the one playing.
				if (isCurrentPlaying()) {
					audioService.seekTo(0);
					if (cacheService != null) {
						if (playlist != null) {
							AudioItem current = playlist.getCurrentItem();
							if (current != null) {
								cacheService.setProgress(current.getUri(), 0);
							}
						}
					}
					if (getSeekBar() != null) {
						if (isPlayingCurrentTrack()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
				break;
			default:
    			// Items not handled here go to ActionBarHelper first, then to the superclass;
    			// handled is false only if both decline.
    			if ((ActionBarHelper.handleMenuItem(this, item) == false)
	    			&& super.onOptionsItemSelected(item) == false) {
					handled = false;
				}
				break;
		}	

		return handled;
	}
	
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		// Finishes the activity directly after the tracker is notified.
		finish();
	}	
	
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The go-to item is visible only when the service holds this playlist, the playlist has a
		// current index, and it differs from the shown track.
		if (gotoTrackMenuItem != null) {
			// Can only enable this one if we have an audio service, and some valid settings
			if (playlist == null || audioService == null) {
				gotoTrackMenuItem.setVisible(false);
			} else {
				boolean isPlaying = playlist.matchesId(audioService.getPlaylistId());
				int newTrack = playlist.getCurrentIndex();
				if (isPlaying && newTrack != -1 && newTrack != currentTrackIndex) {
					gotoTrackMenuItem.setVisible(true);	
				} else {
					gotoTrackMenuItem.setVisible(false);
				}
			}
		}
		// Download entries need downloadsEnabled, a bound cache service and a playlist; if any is
		// missing, all three cache items are hidden.
		if (downloadsEnabled && (cacheService != null) && playlist != null) {
			String filename = getCurrentFilename();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean cacheable = ((item != null) && (item.isRemote()) && (cacheService.isCached(filename) == false));
			
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(
					(cacheable 
					&& (isDownloadable(filename) == true))
				);
			}
	
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(
					(cacheable 
					&& (isQueuedOrDownloading(filename) == true))
				);
			}
			
			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(
					((item != null) && (item.isRemote())
					&&  (cacheService.isCached(getCurrentFilename()))
					)
				);
			}		
		} else {
			if (downloadMenuItem != null) {
				downloadMenuItem.setVisible(false);
			}
	
			if (cancelDownloadMenuItem != null) {
				cancelDownloadMenuItem.setVisible(false);
			}

			if (deleteMenuItem != null) {
				deleteMenuItem.setVisible(false);
			}
		}
		
        return super.onPrepareOptionsMenu(menu);
    }	
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
		// Saves the shown index so onCreate can restore it; -1 is saved when no track is shown.
		savedInstanceState.putInt("Track", currentTrackIndex);
    }
    
	@Override 
    protected void onPrepareDialog (int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog id 0 is built and refreshed by DialogFactory; other ids go to the superclass.
		switch (id) {
			case 0:
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}
    
	@Override 
    protected Dialog onCreateDialog (int id) {
		Dialog dlg = null;
		
		switch (id) {
			case 0:	
				dlg = DialogFactory.createDialog(this);
				break;
			default:
				dlg = super.onCreateDialog(id);
				break;
		}
		
		return dlg;
	}    
    
    @Override
	protected void onStart() {
    	super.onStart();
		LifecycleTracker.onStart(this);
		
		// The playlist is taken from the manager only when none is held, so one set by onNewIntent
		// is kept.
		if (playlist == null) {
			playlist = Podcast378_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast378_PlaylistManager.getCurrentPlaylist();
		}

		// A restored or earlier index wins over the intent's TRACK_INDEX.
		if (playlist != null) {
			if (currentTrackIndex != -1) {
				loadTrack(currentTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}		
		
		// Read on each start so a change made in the preferences screen applies on return.
		playbackMode = PodcastPreferences.getPlayMode(this);
		
		// Binding is asynchronous, so after onStop has cleared audioService, the syncPlayback call
		// below finds no service and the connection later fills it.
		if ((serviceBound == false) && (serviceBinding == false)) {
			serviceBinding = true;
			Intent command = new Intent(
				"com.mivorio.dev84358.app115045.audio.action.START",
				null,
				getApplicationContext(),
				AudioService.class
			);
			// Same player type 2 as the PLAY intents.
			command.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(command, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if ((cacheBound == false) && (cacheBinding == false)) {
			cacheBinding = true;
			Intent command = new Intent(
				"com.mivorio.dev84358.app115045.AudioCache.action.START",
				null,
				getApplicationContext(),
				AudioCacheService.class
			);
			bindService(command, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start; onStop unregisters it and sets it back to
		// null so the next start registers again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			
			// CATEGORY_DEFAULT is added to all three filters.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver();
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}		
		
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
				"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}		
		
		// Runs with whatever service is bound at this point and leaves the controls untouched when
		// none is.
		syncPlayback();
		
		Analytics.startSession(this, "Podcast Episode");
    }
	
	/**
	 * Handles cache service broadcasts: cache load, download start and finish, delete, cancel,
	 * error and status change, each applied only to the current file, except LOADED.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast378_Episode activity = Podcast378_Episode.this;
		
		// Restores the regular status text after the "deleted" notice
		private class StatePlaylistUpdaterText implements Runnable {
			public void run() {
				// Shows the current cache status again, with a blank line for files the cache does
				// not know.
				setStatus(resolveStatus(getCurrentFilename(), CacheStatus.STOPPED));
			}
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
				if (filename != null) {
					// Refreshes the menus only when the loaded cache file is the one this screen
					// saves in onStop.
					if (filename.equals("Podcast378_cache.dat")) {
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentFilename())) {
						updateMenuItems();
					}
				}				
			} else if (("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action))
			||  ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {	
					if (fromUri.equals(getCurrentFilename())) {
						if (downloadProgress == null) {
							downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
						}
						if (downloadProgress != null) {
							downloadProgress.setVisibility(View.GONE);
						}
						updateMenuItems();
						// With AUTOPLAY set, the finished file is played from the cache and marked
						// PLAYING; without it, it is marked DOWNLOADED. In both cases the service
						// position is stored too, and -1 (no audio service) stores only the
						// status.
						boolean autoplay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
						if (autoplay) {
							Intent svcIntent = new Intent(
								"com.mivorio.dev84358.app115045.audio.action.PLAY",
								null,
								getApplicationContext(),
								AudioService.class
							);
							setStatus(CacheStatus.PLAYING);		
							if ((cacheService != null) && (playlist != null)) {
								int pos = -1;
								if (audioService != null) {
									pos = audioService.getPosition();
								}
								if (pos != -1) {
									cacheService.setProgressAndStatus(fromUri, pos, CacheStatus.PLAYING);
								} else {
									cacheService.setStatus(fromUri, CacheStatus.PLAYING);
								}
							}								
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
							svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							// The PLAY intent carries no SEEK_TO here, unlike the one built in
							// playMode.
							startAndBind(svcIntent);														
						} else {
							setStatus(CacheStatus.DOWNLOADED);		
							if ((cacheService != null) && (playlist != null)) {
								int pos = -1;
								if (audioService != null) {
									pos = audioService.getPosition();
								}
								if (pos != -1) {
									cacheService.setProgressAndStatus(fromUri, pos, CacheStatus.DOWNLOADED);
								} else {
									cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
								}
							}														
						}
					}
				}				
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentFilename())) {
						// The "deleted" notice stays for 4500 ms before the status is restored
						// from the cache.
						setStatusText(context.getString(R.string.status_deleted));   
						if (handler != null) {
							handler.postDelayed(new StatePlaylistUpdaterText(), 4500);
						}
						Toast.makeText(Podcast378_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
					}
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) {
					if (fromUri.equals(getCurrentFilename())) {
						setStatus(CacheStatus.CANCELLED);
						updateMenuItems();
					}
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if ((fromUri != null) && (fromUri.length() > 0)) { 
					if (fromUri.equals(getCurrentFilename())) {
						String errorMessage = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
						if ((errorMessage != null) && (errorMessage.length() > 0)) {
							setStatusText(context.getString(R.string.error_message, errorMessage));
						} else {
							setStatus(CacheStatus.ERROR);
						}
						updateMenuItems();
					}	
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
				if ((filename != null) && (filename.length() > 0)) {   
					if (filename.equals(getCurrentFilename())) {
						String status = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
						if (status != null) {
							// STATUS must name a CacheStatus constant, as valueOf throws
							// otherwise.
							CacheStatus myStatus = CacheStatus.valueOf(status);
							setStatus(myStatus);
							updateMenuItems();
						}
					}
				}
			}			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);	
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		// The blinker is stopped before the activity is destroyed.
		bufferingIndicator.stop();
		super.onDestroy();
		
		// Drops the frosting view's drawables and reference.
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}	
	
	@Override
	protected void onStop() {
		super.onStop();

		// Saves the cache under the same file name LOADED checks, through the bound service or,
		// when unbound, a SAVE_CACHE intent.
		if (cacheService != null) {
			cacheService.startSaving("Podcast378_cache.dat");	
		} else {
			Intent svcIntent = new Intent(
				"com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE",
				null,
				getApplicationContext(),
				AudioCacheService.class
			);
			svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast378_cache.dat");
			startService(svcIntent);		
		}
		
		// Unbinds while a bind is still pending too, and nulls the service references so no
		// callback uses a stale service.
		if (serviceBound == true || serviceBinding == true) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		
		if (cacheBound == true || cacheBinding == true) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}		
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}			
		
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}			
		
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}		
		
		// Views are looked up again after the next start.
		statusText = null;
		seekBar = null;
		
		LifecycleTracker.onStop(this);		
		
		Analytics.endSession(this);
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// Ids match those added in onCreateContextMenu: 11 to 19, each with its own action.
		switch (item.getItemId()) {
		case 15: // play
			playMode(playbackMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast378");
			break;
		case 11: // download and play
			if (cacheService != null) {
				// The third argument true matches the AUTOPLAY extra of the intent fallback below,
				// so the file plays once downloaded.
				cacheService.download(getCurrentFilename(), false, true);
			} else {
				Intent svcIntent = new Intent(
					"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
					null,
					getApplicationContext(),
					AudioCacheService.class
				);
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
				startService(svcIntent);							
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast378");
			break;
		case 12: // download
			if (cacheService != null) {
				cacheService.download(getCurrentFilename(), false, false);
			} else {
				Intent svcIntent = new Intent(
					"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
					null,
					getApplicationContext(),
					AudioCacheService.class
				);
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(svcIntent);							
			}
			break;
		case 14: // stream
			// Always streams, whatever mode the preferences set.
			playMode(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast378");
			break;
		case 19: // delete
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFilename());
			} else {
				Intent svcIntent = new Intent(
					"com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
					null,
					getApplicationContext(),
					AudioCacheService.class
				);
				svcIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				startService(svcIntent);							
			}
			break;
		case 13: // cancel download
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFilename());
			}
			break;
		case 18: // rewind
			if (isCurrentPlaying() == true) {
				audioService.seekTo(0);
				if (cacheService != null) {
					if (playlist != null) {
						AudioItem current = playlist.getCurrentItem();
						if (current != null) {
							cacheService.setProgress(current.getUri(), 0);
						}
					}
				}
				if (getSeekBar() != null) {
					if (isPlayingCurrentTrack()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
			}
			break;
		case 16: // pause
			// pausePlayback repeats this check, so pause on another episode does nothing.
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 17: // stop
			if (isCurrentPlaying() == true) {
				startService(new Intent(
					"com.mivorio.dev84358.app115045.audio.action.STOP",
					null,
					getApplicationContext(),
					AudioService.class
				));
			}
			break;
		default:
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	   @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		   super.onCreateContextMenu(menu, v, menuInfo);
		   
		   // Entries appear only when both the cache service and the playlist are available;
		   // otherwise only the header is set.
		   if (menu != null) {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
				
				if ((cacheService != null) && (playlist != null)) {
					AudioItem item = playlist.getItem(currentTrackIndex);
					boolean shouldDownload = false;
					// Remote items without a cached copy offer download, cancel and stream; other
					// items offer play, pause and stop.
					if ((item != null) && (item.isRemote()) && (cacheService.isCached(getCurrentFilename()) == false)) {
						shouldDownload = true;
					}
				
					if (shouldDownload) {
						if ((downloadsEnabled)
						&&  (isDownloadable(getCurrentFilename()) == true)) {
							addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, 12, R.string.audio_context_menu_download);
						}
						if (isQueuedOrDownloading(getCurrentFilename()) == true) {
							addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
						}
						
						CacheStatus status = null;
						String filename = getCurrentFilename();
						if (cacheService != null) {
							status = cacheService.getStatus(filename);
						}
						
						// Stream is offered unless the file is already streaming, downloading,
						// downloaded, playing or paused.
						if ((cacheService != null)
						&&  (status != CacheStatus.STREAMING)
						&&  (status != CacheStatus.DOWNLOADING)
						&&  (status != CacheStatus.DOWNLOADED)	
						&&  (status != CacheStatus.PLAYING)
						&&  (status != CacheStatus.PAUSED)
						) {
							addMenuItem(menu, 14, R.string.audio_context_menu_stream);
						}
						
						if ((isPlayingCurrentTrack() == true) && (audioService.isPlaying())) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if ((isPlayingCurrentTrack() == true) 
						&&  ((audioService.isPlaying()) || (audioService.isPaused()))) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}		
					} else {
						if (audioService != null) {
							if (!((isPlayingCurrentTrack()) && (audioService.isPlaying()))) {
								addMenuItem(menu, 15, R.string.audio_context_menu_play);
							}

							if ((isPlayingCurrentTrack() == true) && (audioService.isPlaying())) {
								addMenuItem(menu, 16, R.string.audio_context_menu_pause);
							}
							
							if ((isPlayingCurrentTrack() == true) 
							&&  ((audioService.isPlaying()) || (audioService.isPaused()))) {
								addMenuItem(menu, 17, R.string.audio_context_menu_stop);
							}							
						} else {
							// Here audioService is null, so isPlayingCurrentTrack is false and
							// play is always added.
							if (!((isPlayingCurrentTrack()) && (audioService.isPlaying()))) {
								addMenuItem(menu, 15, R.string.audio_context_menu_play);
							}	
						}
					}
					
					// Rewind is offered only when the bar is past 0; delete only when the file is
					// cached.
					if ((seekBar != null) && (seekBar.getProgress()) > 0) {
						addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
					}

					if (cacheService.isCached(getCurrentFilename())) {
						addMenuItem(menu, 19, R.string.audio_context_menu_delete);
					}
				}
			}
	   }
   
}
