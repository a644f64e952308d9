/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stop, rewind,
 * download or delete it. In onStart the screen binds to the audio service and the audio cache
 * service and registers three broadcast receivers. onStop releases all of them after asking the
 * cache to save its file. trackIndex picks the shown item, showTrack draws it, and the receivers,
 * menus and listeners compare file names against getCurrentFilename. Playback requests go out as
 * service intents through startAudioService, while status, progress and position are read directly
 * from the bound services, and receivers call updateMenuItems after cache and download events.
 */
package com.mivorio.dev84358.app115045;

import android.app.Dialog;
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

public class Podcast10526_Episode extends SherlockActivity {
	// Context menu item ids
	private static final int ON_CTX_PLAY_DOWNLOADED = 11;
	private static final int ON_CTX_DOWNLOAD = 12;
	private static final int ON_CTX_CANCEL_DOWNLOAD = 13;
	private static final int ON_CTX_STREAM_PLAY = 14;
	private static final int ON_CTX_PLAY = 15;
	private static final int ON_CTX_PAUSE = 16;
	private static final int ON_CTX_STOP = 17;
	private static final int ON_CTX_REWIND = 18;
	private static final int ON_CTX_DELETE_DOWNLOAD = 19;

	/**
	 * Gates the download entries in the context menu and in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	boolean cacheLoaded;
	/**
	 * -1 means the theme index has not been looked up yet; onCreate fills it in.
	 */
	int themeIndex = -1;
	
	Playlist playlist;
	/**
	 * Index of the shown item in playlist, or -1 before any track is shown; it is saved under the
	 * key Track and restored in onCreate.
	 */
	int trackIndex = -1;
	boolean blinkVisible;
	private boolean shareEnabled = false;
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * UI-thread handler the cache receiver uses to post its delayed status refresh.
	 */
	final Handler handler = new Handler();
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection(this);
	private ServiceConnection audioCacheConnection = new EpisodeCacheConnection(this);
	/**
	 * audioService and audioCacheService are cleared in onStop together with the bound flags, so
	 * code that runs between stop and a new connection must expect null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Repeats an EpisodeBlinkRunnable; started while paused, stopped in the other play states and
	 * in onDestroy.
	 */
	private RepeatingTask timeTask = new RepeatingTask(new EpisodeBlinkRunnable(this));
	private Podcast10526_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast10526_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast10526_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this);
	private EpisodePlayPauseListener pauseClickListener = new EpisodePlayPauseListener(this);
	boolean serviceBound;
	/**
	 * Each bound flag with its requested flag keeps onStart and startAudioService from binding
	 * twice and tells onStop whether to unbind.
	 */
	private boolean serviceBindRequested;
	boolean cacheServiceBound;
	private boolean cacheBindRequested;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Shared with the cache and downloader receivers, which look it up lazily.
	 */
	ProgressBar downloadProgress;
	private TextView statusView;
	private ImageView coverImage;
	private ImageButton playButton;

	private ImageButton pauseButton;

	private View buttonsView;
	private MenuItem goToCurrentItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt("Track", trackIndex);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LifecycleTracker.onResume(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces the stored one so getIntent returns it, and the playlist is
		// reread from the manager; a TRACK_INDEX of -1 or none leaves the shown track as it is.
		if (intent != null) {
			setIntent(intent);
			
			Playlist list = Podcast10526_PlaylistManager.getCurrentPlaylist();
			if (list != null) {
				playlist = list;
			}

			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				showTrack(index);
			}
		}
	}
	
	/**
	 * Finds the seek bar once and keeps it; onStop clears the field so it is found again after a
	 * restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}

	/**
	 * Prefers the cache's status for the file and falls back to defaultStatus when there is no
	 * cache service or it reports NONE; a DOWNLOADED file reads as DOWNLOADED, an unknown file as
	 * the given default such as PLAYING.
	 */
	final CacheStatus resolveStatus(String filename, CacheStatus defaultStatus) {
		CacheStatus status;
		if (audioCacheService != null) {
			status = audioCacheService.getStatus(filename);
		} else {
			status = CacheStatus.NONE;
		}
		
		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}
		
		return status;
	}
	
	/**
	 * Draws the item at index: title, track count, date, description, cached status and progress,
	 * duration, menu items and, with a bound audio service, the live play state. When getItem
	 * returns null nothing is changed, trackIndex included.
	 */
	void showTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				trackIndex = index;
				
				String title = item.getTitle();
				String description = item.getDescription();
				String dateText;
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date date = DateParser.parse(item.getDate());
					Date now = new Date();
					if (date != null) {
						// A parsed date is shown relative to now at minute resolution with
						// abbreviated units and month; a date that cannot be parsed is shown as
						// its raw text.
						dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateText = item.getDate();
					}
					
				} else {
					dateText = "";
				}
				
				TextView text = (TextView) findViewById(R.id.title_text);
				if (text != null) {
					text.setText(title);
				}
				
				text = (TextView) findViewById(R.id.track_text);
				if (trackIndex != -1 && playlist != null) {
					// trackIndex is zero-based, so index 2 in a 10-item playlist reads as 3 of 10.
					String trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (text != null) {
						text.setText(trackText);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) text.setVisibility(View.GONE);
				}

				text = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) {
					if (text != null) {
						text.setText(dateText);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text != null) text.setVisibility(View.GONE);
				}
				
				text = (TextView) findViewById(R.id.description_text);
				if (text != null) {
					if (description != null) {
						text.setText(description);
					} else {
						text.setText(getString(R.string.no_description));
					}
				}
				
				TextView heading = (TextView) findViewById(R.id.artist_heading);
				View line = findViewById(R.id.artist_line);
				text = (TextView) findViewById(R.id.artist_text);
				
				String artist = "";
				if (artist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(artist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				
				// Cached status and saved progress are drawn first; the live player state below
				// can then overwrite them.
				updateStatusFor(item.getUri());
				updateProgressFor(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						// Item durations are in seconds and the seek bar works in milliseconds, so
						// 90 becomes 90000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				updateGoToMenuItem();
				updateMenuItems();
				
				// Applies the same state-to-screen mapping as the audio-service receiver uses for
				// STATE_CHANGED, taken here from the service's current state.
				if (audioService != null) {
					updatePlayButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlayerState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						stopTimeTask();
						setStatusText(resolveStatus(getCurrentFilename(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startTimeTask();
						setStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopTimeTask();
						setStatusText(resolveStatus(getCurrentFilename(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopTimeTask();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							if (currentItem != null &&
								currentItem.isRemote()) {
								if (audioCacheService == null || !audioCacheService.isCached(currentItem.getUri())) {
									setStatusMessage(getString(R.string.buffering));
								}
							}
						}
					}
				}

				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeIndex) + ")", "Show Track", title);
			}
		}
	}
	
	/**
	 * The intent is always delivered with startService; the first time it is also used to bind,
	 * marked as requested so onStart does not bind again. When already bound only the seek bar is
	 * refreshed.
	 */
	void startAudioService(Intent intent) {
        startService(intent);
        if (!serviceBound) {
        	serviceBindRequested = true;
        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
        	updateSeekBar();
        }		
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	LifecycleTracker.onStart(this);

    	// The playlist comes from the shared playlist manager the first time the screen starts.
    	if (playlist == null) {
			playlist = Podcast10526_PlaylistManager.getCurrentPlaylist();

			playlist = Podcast10526_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// Show the saved track, or the one requested by the intent
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}
		// The play mode is reread on each start, so a change made on the preferences screen
		// applies when the user returns.
		playMode = PodcastPreferences.getPlayMode(this);
        
        if (!serviceBound && !serviceBindRequested) {
        	serviceBindRequested = true;
        	
        	// BIND_AUTO_CREATE creates the audio service if needed; the START action and player
        	// type 2 travel with the bind intent.
        	Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, getApplicationContext(), AudioService.class);
    		intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (!cacheServiceBound && !cacheBindRequested) {
        	cacheBindRequested = true;
        	bindService(new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
		
        // Each receiver is created and registered only while its field is null; onStop unregisters
        // it and nulls the field, so every start registers exactly one of each.
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
        	filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
        	filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
        	filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast10526_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
		
        if (downloaderReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
        	filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast10526_Episode$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, filter);
            }
        }
		
        if (audioCacheReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
        	filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
        	filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
        	filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
        	filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
        	filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
        	filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
        	filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast10526_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        
        // This refresh only acts once the audio service is bound, since updateSeekBar needs both
        // the seek bar and the service.
        updateSeekBar();
    	Analytics.startSession(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
    	super.onStop();

		// The cache is saved under the same file name the cache receiver watches for in LOADED;
		// without a bound cache service the request goes out as a SAVE_CACHE intent instead.
		if (audioCacheService != null) {
			audioCacheService.startSaving("Podcast10526_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast10526_cache.dat");
			startService(intent);
		}
		
    	// Unbinding also when only requested covers a bind that was issued but has not connected
    	// yet; the flags are reset so the next onStart binds afresh.
    	if (serviceBound || serviceBindRequested) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		serviceBindRequested = false;
    		audioService = null;
    	}
    	
		if (cacheServiceBound || cacheBindRequested) {
    		unbindService(audioCacheConnection);
    		cacheServiceBound = false;
    		cacheBindRequested = false;
    		audioCacheService = null;
    	}
    	
    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
    	
    	if (downloaderReceiver != null) {
    		unregisterReceiver(downloaderReceiver);
    		downloaderReceiver = null;
    	}
    	
    	if (audioCacheReceiver != null) {
    		unregisterReceiver(audioCacheReceiver);
    		audioCacheReceiver = null;
    	}
    	
    	// Views kept in fields are dropped so the next lookups call findViewById again.
    	statusView = null;
    	seekBar = null;
    	
    	LifecycleTracker.onStop(this);
    	Analytics.endSession(this);
    }
    
    /**
     * Starts the shown track by its source: local files and assets play at once, cached remote
     * items play from the cache, and uncached remote items stream or download depending on the
     * given mode. Live streams are not started here. The parameter, not the playMode field,
     * decides; the stream context item passes STREAM.
     */
    void startPlayback(PlayMode playMode) {
		if (playlist != null &&
			playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				// The service gets this playlist and manual control before any PLAY intent names a
				// track index in it.
				audioService.setPlaylist(playlist);        				
				audioService.applyPlaylist();
				audioService.setManualControl(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					// The seek bar value in milliseconds becomes the SEEK_TO start point and is
					// also saved as the file's progress.
					int pos = getSeekPosition();
					intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", pos);

					if (audioCacheService != null) {
						audioCacheService.setProgress(item.getUri(), pos);
					}
					setStatusText(CacheStatus.PLAYING);
					startAudioService(intent);
				} else if (!item.isLiveStream()) {
					if (item.isRemote()) {
						if (audioCacheService != null) {
							if (audioCacheService.isCached(item.getUri())) {
								Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
								
								int pos = getSeekPosition();
								intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", pos);

								audioCacheService.setProgress(item.getUri(), pos);
								// If the service is already streaming this same file the status
								// reads STREAMING; otherwise PLAYING.
								if (audioService != null &&
									isCurrentFile(audioService.getCurrentItem().getUri()) &&
									audioService.isStreaming()) {
									setStatusText(CacheStatus.STREAMING);
								} else {
									setStatusText(CacheStatus.PLAYING);
								}
								startAudioService(intent);
							} else {
								if (playMode == PlayMode.STREAM) {
									Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
									intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

									int pos = getSeekPosition();
									intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", pos);

            						audioCacheService.setProgress(item.getUri(), pos);
									if (audioService != null &&
										isCurrentFile(audioService.getCurrentItem().getUri()) &&
										audioService.isPlayingLocalFile()) {
										setStatusText(CacheStatus.PLAYING);
									} else {
										setStatusText(CacheStatus.STREAMING);
									}
									startAudioService(intent);
								} else if (canDownload(item.getUri())) {
									String filename = item.getUri(); 
									if (filename != null && filename.length() > 0) {
										// Downloads need external storage; a false return from
										// download means it could not be started and is reported
										// in a toast.
										if (StorageUtils.isExternalStorageAvailable()) {
		            						audioCacheService.setProgress(item.getUri(), getSeekPosition());
		            						if (!audioCacheService.download(filename, false, true)) {
		            							Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
		            						}
		            					} else {
		            						Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
		            					}
									}
								}
							}
						} else {
							// A remote item can be neither played nor downloaded here without the
							// cache service, so the user gets a toast.
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
    }
    
    /**
     * Shows exactly one of the play and pause buttons; the buttons container gets the pause
     * listener while playing and the play listener otherwise.
     */
    final void updatePlayButtons(boolean playing) {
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
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
    	if (playButton != null) {
    		playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}    	
    	if (pauseButton != null) {
    		pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
    }
    
    /**
     * False without a cache service or when the file is queued, downloading, downloaded or
     * playing; any other status, NONE included, allows a download.
     */
    private boolean canDownload(String filename) {
    	boolean result = false;
    	if (audioCacheService != null) {
    		CacheStatus status = audioCacheService.getStatus(filename);
    		if (status != CacheStatus.QUEUED &&
    			status != CacheStatus.DOWNLOADING &&
    			status != CacheStatus.DOWNLOADED &&
    			status != CacheStatus.PLAYING) {
    			result = true;
    		}
    	}
    	return result;
    }

    /**
     * True when the audio service is on this screen's playlist, whatever track it is on.
     */
    private boolean isPlayingPlaylist() {
    	return (audioService != null && playlist != null &&
    		playlist.matchesId(audioService.getPlaylistId()));
    }

    private boolean isQueued(String filename) {
    	boolean result = false;
    	if (audioCacheService != null) {
    		CacheStatus status = audioCacheService.getStatus(filename);
    		if (status == CacheStatus.QUEUED ||
				status == CacheStatus.DOWNLOADING) {
    			result = true;
    		}
    	}
    	return result;
    }

    /**
     * Narrows isPlayingPlaylist to the shown track; it does not check that audio is actually
     * playing.
     */
    private boolean isCurrentTrackPlaying() {
    	return (audioService != null && playlist != null &&
    		playlist.matchesId(audioService.getPlaylistId()) &&
    		audioService.getTrackIndex() == trackIndex);
    }
	
	/**
	 * Adds an item only if its id is not present yet, so repeated calls cannot duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		android.view.MenuItem item = menu.findItem(id);
		if (item == null) {
			menu.add(android.view.Menu.NONE, id, android.view.Menu.NONE, titleId);
		}
	}
	
	/**
	 * The go-to item is visible only when the service plays this playlist and its current index
	 * differs from the shown track; the menu is invalidated only when the visibility actually
	 * changes. Before onCreateOptionsMenu the item is null and nothing happens.
	 */
	final void updateGoToMenuItem() {
		boolean newVisible = true;
		if (goToCurrentItem != null) {
			final boolean oldVisible = goToCurrentItem.isVisible();
			if (audioService == null ||
				trackIndex == -1 ||
				!isPlayingPlaylist() ||
				(playlist != null && playlist.getCurrentIndex() == trackIndex)) {
				newVisible = false;
			}
			if (oldVisible != newVisible) {
				goToCurrentItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}
	
	/**
	 * Recomputes the download, cancel and delete items from the cache status of the shown file and
	 * collects changes in updated, so the menu is invalidated at most once. Without the cache
	 * service or a playlist all three are hidden.
	 */
	final void updateMenuItems() {
		boolean updated = false;
    	if (audioCacheService != null &&
    		playlist != null) {
			String filename = getCurrentFilename();
			
			boolean showDownload = false;
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null &&
				item.isRemote()) {
				if (!audioCacheService.isCached(filename)) {
					showDownload = true;
				}
			}
	
	    	if (downloadItem != null) {
	    		final boolean oldVisible = downloadItem.isVisible();
	    		// Download needs a remote, uncached item whose status also passes canDownload.
	    		final boolean newVisible = showDownload && canDownload(filename);
	    		if (oldVisible != newVisible) {
	    			downloadItem.setVisible(newVisible);
	    			updated = true;
	    		}
	    	}
	    	
	    	if (cancelDownloadItem != null) {
	    		final boolean oldVisible = cancelDownloadItem.isVisible();
	    		// Cancel is offered for a remote, uncached file whose status is DOWNLOADING.
	    		final boolean newVisible = (showDownload &&
	    			(audioCacheService != null && audioCacheService.getStatus(filename) == CacheStatus.DOWNLOADING));
	    		if (oldVisible != newVisible) {
	    			cancelDownloadItem.setVisible(newVisible);
	    			updated = true;
	    		}
	    	}
	 
	    	if (deleteItem != null) {
	    		final boolean oldVisible = deleteItem.isVisible();
	    		final boolean newVisible = (item != null && item.isRemote() && audioCacheService.isCached(getCurrentFilename()));
	    		if (oldVisible != newVisible) {
	    			deleteItem.setVisible(newVisible);
	    			updated = true;
	    		}
	    	}
	    	
    	} else {
    		if (downloadItem != null) {
    			if (downloadItem.isVisible()) {
    				downloadItem.setVisible(false);
    				updated = true;
    			}
    		}
    		if (cancelDownloadItem != null) {
    			if (cancelDownloadItem.isVisible()) {
    				cancelDownloadItem.setVisible(false);
    				updated = true;
    			}
    		}
    		if (deleteItem != null) {
    			if (deleteItem.isVisible()) {
    				deleteItem.setVisible(false);
    				updated = true;
    			}
    		}
    	}
    	if (updated) {
			invalidateOptionsMenu();
    	}
	}
	
	final void setStatusMessage(String message) {
    	if (statusView == null) {
    		statusView = (TextView) findViewById(R.id.status_text);
    	}
    	
    	if (statusView != null) {
    		statusView.setText(message);
    	}
	}
	
	/**
	 * STOPPED and READY clear the status line; any other status shows its label.
	 */
	final void setStatusText(CacheStatus status) {
    	if (statusView == null) {
    		statusView = (TextView) findViewById(R.id.status_text);
    	}
    	
    	if (statusView != null) {
    		if (status == CacheStatus.STOPPED ||
    			status == CacheStatus.READY) {
    			statusView.setText("");
    		} else {
    			statusView.setText(status.getLabel(this));
    		}
    	}
	}
	
	final void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}		
	}
	
	/**
	 * The seek bar value is the start position for playback, or 0 when there is no seek bar.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	final void updateStatusFor(String filename) {
    	if (audioCacheService != null) {
    		CacheStatus status = audioCacheService.getStatus(filename);
    		setStatusText(status);    				
    	}
	}
	
	/**
	 * Returns the shown item's URI, or an empty string with no playlist or item; isCurrentFile and
	 * the receivers require a non-empty name, so the empty value never matches a broadcast.
	 */
	final String getCurrentFilename() {
		String filename = "";
		if (playlist != null && playlist.getItem(trackIndex) != null) {
			filename = playlist.getItem(trackIndex).getUri();
		}
		return filename;
	}
	
	final boolean isCurrentFile(String filename) {
		return (filename != null &&
				filename.length() > 0 &&
				filename.equals(getCurrentFilename()));
	}
	
	/**
	 * A saved progress of 0 or less leaves the seek bar and time text untouched.
	 */
	final void updateProgressFor(String filename) {
    	if (audioCacheService != null) {
    		int seekPos = audioCacheService.getProgress(filename);
    		if (seekPos > 0) {
    			if (getSeekBar() != null) {
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
    		}
    	}
	}
	
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);				
		}
		
		setCurrentTime("0:00");
	}
	
	/**
	 * Always looks the seek bar up again, then fills it from the live player when the service is
	 * prepared on this playlist and track, or from the cache's saved progress otherwise. While
	 * playing it schedules progressUpdater after 1000 ms. The change listener and the play buttons
	 * are reset on every call that finds both the seek bar and the service.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean active = (playlist != null && playlist.matchesId(audioService.getPlaylistId())) &&
				audioService.getTrackIndex() == trackIndex;
			
			if (audioService.isPrepared() && active) {
				// The player's duration in milliseconds replaces the maximum showTrack derived
				// from the item.
				seekBar.setMax(audioService.getDuration());
					
				int progress = audioService.getPosition();
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				
				int total = audioService.getDuration();
				if (total > 0) {
					setTotalTime(TimeFormatter.formatMillis(total));
				} else {
					setTotalTime("0:00");
				}
	            if (audioService.isPlaying()) {
	            	seekBar.postDelayed(progressUpdater, 1000);
	            }
			} else {
				AudioItem currentItem = null; 
				if (playlist != null) {
					currentItem = playlist.getItem(trackIndex);
				}
				if (audioCacheService != null &&
					currentItem != null) {
					int seekPos = audioCacheService.getProgress(currentItem.getUri());
					if (seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.formatMillis(seekPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
			updatePlayButtons(audioService.isPlaying() && active);
		}
	}
	
	/**
	 * Posted by updateSeekBar one second after a refresh while the track plays.
	 */
	Runnable progressUpdater = new EpisodeProgressUpdater(this);

	
	/**
	 * Acts only when the service is on this playlist and the shown track; the cache is set to
	 * PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		if (audioService != null &&
			playlist != null && 
			((playlist.matchesId(audioService.getPlaylistId())) &&
			(audioService.getTrackIndex() == trackIndex))) {
			if (audioCacheService != null) {
				audioCacheService.setStatus(getCurrentFilename(), CacheStatus.PAUSED);
			}
			Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(intent);
		}
	}    
	
	final void startTimeTask() {
		if (timeTask != null) {
			timeTask.start();
		}
	}
	
	/**
	 * Works only once timeCurrentView has been found; after the task stops the time view is made
	 * visible, whatever state the task left it in.
	 */
	final void stopTimeTask() {
		if (timeTask != null &&
			timeCurrentView != null) {
			timeTask.stop();
			
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast10526);
		Analytics.init(this);

		TextView status;
		status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// If parsing throws IllegalArgumentException the colour from the layout is kept.
				status.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// The play, pause and buttons views all open the menu built in onCreateContextMenu.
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
		
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast10526");
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeButton(bar, true, themeHelper.getDrawableId(this, "button_grid"));
			
			if (themeIndex >= 0) {
				ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, themeIndex));
			} else {
				ActionBarHelper.setTitle(bar, getString(R.string.app_name));
			}
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		
    	// Restore the configuration
        if (savedInstanceState != null) {
			// The restored index is shown by onStart, which prefers trackIndex over the intent's
			// TRACK_INDEX.
			trackIndex = savedInstanceState.getInt("Track");

        	if (playlist != null && trackIndex != -1) {
        		showTrack(trackIndex);
        	}
   		}
		
	    if (playlist != null &&
	    	trackIndex == -1) {
    		Intent intent = getIntent();
    		if (intent != null) {
    			int index = intent.getIntExtra("TRACK_INDEX", -1);
    			playlist = Podcast10526_PlaylistManager.getCurrentPlaylist();
    			showTrack(index);
    		}
		}    		
	    
	    LifecycleTracker.onCreate(this);
	    
	    // Hardware volume keys adjust the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }


	/**
	 * Builds the play-button menu from the shown file's cache status and the player state, and
	 * adds nothing without a cache service and a playlist. A remote uncached file gets download,
	 * cancel and stream choices, any other file gets play, and pause, stop, rewind and delete
	 * follow the current state.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (audioCacheService != null &&
				playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null &&
					item.isRemote() &&
					!audioCacheService.isCached(getCurrentFilename())) {
					if (downloadEnabled) {
						if (canDownload(getCurrentFilename())) {
							addMenuItem(menu, ON_CTX_PLAY_DOWNLOADED, R.string.audio_context_menu_download_and_play);
							addMenuItem(menu, ON_CTX_DOWNLOAD, R.string.audio_context_menu_download);
						}
					}
					if (isQueued(getCurrentFilename())) {
						addMenuItem(menu, ON_CTX_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
					}
					
					CacheStatus status = CacheStatus.NONE;
					String filename = getCurrentFilename();
					boolean showStream = false;
					
					if (audioCacheService != null) {
						status = audioCacheService.getStatus(filename);
						// Streaming is offered only when the file is not already streaming,
						// downloading, downloaded, playing or paused.
						showStream = (status != CacheStatus.STREAMING &&
    						status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED &&
    						status != CacheStatus.PLAYING && status != CacheStatus.PAUSED);
					}

					if (showStream) {
						addMenuItem(menu, ON_CTX_STREAM_PLAY, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackPlaying() &&
						audioService.isPlaying()) {
						addMenuItem(menu, ON_CTX_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() &&
						(audioService.isPlaying() ||
						 audioService.isPaused())) {
						addMenuItem(menu, ON_CTX_STOP, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!(isCurrentTrackPlaying() &&
				  		  audioService.isPlaying())) {
						addMenuItem(menu, ON_CTX_PLAY, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackPlaying() &&
						audioService.isPlaying()) {
						addMenuItem(menu, ON_CTX_PAUSE, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackPlaying() &&
						(audioService.isPlaying() ||
						 audioService.isPaused())) {
						addMenuItem(menu, ON_CTX_STOP, R.string.audio_context_menu_stop);
					}
				} else {
					if (!(isCurrentTrackPlaying() &&
							  audioService.isPlaying())) {
						addMenuItem(menu, ON_CTX_PLAY, R.string.audio_context_menu_play);
					}
				}
				// Rewind needs a seek bar that was already found and a position above 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, ON_CTX_REWIND, R.string.audio_context_menu_rewind);
				}
				if (audioCacheService.isCached(getCurrentFilename())) {
					addMenuItem(menu, ON_CTX_DELETE_DOWNLOAD, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	/**
	 * The time task is stopped before teardown, and the cover image drops its drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		timeTask.stop();

		super.onDestroy();
		
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}
		
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case ON_CTX_STREAM_PLAY:
				startPlayback(PlayMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast10526");
				break;

			// Without a bound cache service the download goes out as a DOWNLOAD intent carrying
			// AUTOPLAY true; the bound call passes true as its third argument.
			case ON_CTX_PLAY_DOWNLOADED:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFilename(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
					intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast10526");
				break;
			
			case ON_CTX_DOWNLOAD:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFilename(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
					intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			
			case ON_CTX_CANCEL_DOWNLOAD:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFilename());
				}
				break;
			
			case ON_CTX_PLAY:
				startPlayback(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast10526");
				break;
			
			case ON_CTX_PAUSE:
				if (isCurrentTrackPlaying()) {
					pausePlayback();
				}
				break;
			
			case ON_CTX_STOP:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
			
			// Seeks the service to 0 and clears the saved progress of the playlist's current item;
			// the seek bar is zeroed only when that item is the shown track.
			case ON_CTX_REWIND:
				if (isPlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null &&
						playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
	    					audioCacheService.setProgress(currentItem.getUri(), 0);
	    				}
					}
					if (getSeekBar() != null &&
						isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			
			case ON_CTX_DELETE_DOWNLOAD:
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentFilename());
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
					startService(intent);
				}
				break;

			default:
				handled = super.onContextItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	/**
	 * Inflates the menu and keeps the go-to, download, cancel and delete items so later updates
	 * can toggle them; the share item is removed unless sharing is enabled.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		goToCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				String shareMessage = "";
				String artistString = "";
				String albumString = "";
				String dateString = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						title = item.getTitle();
						artistString = item.getArtist();
						albumString = item.getAlbum();
						dateString = item.getDate();
						boolean showArtist = (artistString != null && artistString.length() > 0);
						boolean showAlbum = (albumString != null && albumString.length() > 0);
						boolean showDate = (dateString != null && dateString.length() > 0);
						if (showArtist || showAlbum || showDate) {
							shareMessage = title + " (";
							if (showArtist) {
								shareMessage += artistString;
								if (showAlbum) {
									shareMessage += ", " + albumString;
								}
								if (showDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										shareMessage += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (showAlbum) {
								shareMessage += albumString;
								if (showDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										shareMessage += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}
							if (showDate) {
								Date date = DateParser.parse(dateString);
								if (date != null) {
									shareMessage += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
							shareMessage += ")";
						} else {
							shareMessage = title;
						}
						shareMessage += " ";
						// The shared text ends with the item's URI after a space.
						shareMessage += item.getUri();
					}
				} else {
					shareMessage = title;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareMessage));
				provider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
	    ActionBarHelper.addMenuItems(inflater, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Dialog id 0 is built and prepared by DialogFactory; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
		    case 0:
		        dialog = DialogFactory.createDialog(this);
	        	break;
	        
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
	    }
	    return dialog;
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

	/**
	 * Download and delete fall back to service intents when the cache service is not bound, while
	 * cancel then does nothing; rewind and stop act only when the service is on this playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.download:
				if (audioCacheService != null) {
					audioCacheService.download(getCurrentFilename(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
					intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			
			case R.id.cancel_download:
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentFilename());
				}
				break;
			
			case R.id.rewind:
				if (isPlayingPlaylist()) {
					audioService.seekTo(0);
					if (audioCacheService != null &&
						playlist != null) {
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null) {
	    					audioCacheService.setProgress(currentItem.getUri(), 0);
	    				}
					}
					if (getSeekBar() != null &&
						isCurrentTrackPlaying()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			
			case R.id.delete:
				if (audioCacheService != null) {
					audioCacheService.deleteItem(getCurrentFilename());
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
					startService(intent);
				}
				break;
			
			// Jumps to the playlist's current index; -1 means no track is current and is reported
			// in a toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			
			case R.id.stop:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
				break;
				
			default:
				// Items not listed here go to ActionBarHelper first and to the superclass only if
				// it does not handle them.
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					handled = super.onOptionsItemSelected(item);
				}
				break;
		}
		return handled;
	}
	
	/**
	 * Sets item visibility directly each time the menu is prepared. Go-to shows when the service
	 * plays this playlist and the current index is set and differs from the shown track. Cancel
	 * shows for QUEUED or DOWNLOADING files, and all three download entries also require
	 * downloadEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (goToCurrentItem != null) {
			if (playlist != null &&
				audioService != null) {
				boolean playing = playlist.matchesId(audioService.getPlaylistId());
				int currentTrack = playlist.getCurrentIndex();
				goToCurrentItem.setVisible(playing &&
						(currentTrack != -1 && (currentTrack != trackIndex)));
			} else {
				goToCurrentItem.setVisible(false);
			}
		}
		
		if (downloadEnabled &&
			audioCacheService != null &&
			playlist != null) {
			String filename = getCurrentFilename();
			boolean showDownload = false;
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null &&
				item.isRemote()) {
				if (!audioCacheService.isCached(filename)) {
					showDownload = true;
				}
			}
			
			if (downloadItem != null) {
				downloadItem.setVisible(showDownload && canDownload(filename));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(showDownload && isQueued(filename));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCacheService.isCached(getCurrentFilename()));
			}
		} else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}	
    
}
