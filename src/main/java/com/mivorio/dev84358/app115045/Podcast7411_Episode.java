/*
 * Shows one podcast episode from the loaded playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it. onStart binds the audio and cache services and registers
 * three broadcast receivers that call back into this activity's package-level methods; onStop
 * saves the cache, unbinds, unregisters and drops the service references, so every use of
 * audioService or audioCache has to tolerate null. currentTrack indexes into playlist and is what
 * getCurrentUrl, the receivers and the menus compare against. Playback is requested by sending
 * intents to the audio service, while cache work goes through the bound cache service or, when it
 * is unbound, through intents to that service.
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

public class Podcast7411_Episode extends SherlockActivity
{

	private static ThemeHelper themeResolver = new ThemeHelper();
	/**
	 * Shared by all instances; when false the download, cancel and delete options stay out of both
	 * menus.
	 */
	private static boolean cacheEnabled = true;

	/**
	 * This screen's index in ActionBarHelper's activity list; -1 until onCreate resolves it, and a
	 * negative result makes the title fall back to the app name.
	 */
	int themeId = -1;
	Playlist playlist;
	/**
	 * Index of the shown item in playlist, -1 while nothing is loaded; saved under "Track" across
	 * recreation.
	 */
	int currentTrack = -1;	    	
	private boolean shareEnabled = false;

	/**
	 * Bound audio service, or null; onStop sets it back to null.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection;

	/**
	 * serviceBound and serviceBinding keep onStart from binding twice, and onStop unbinds when
	 * either is set.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	
	AudioCacheService audioCache;
	private ServiceConnection audioCacheConnection;

	/**
	 * Same pairing as serviceBound and serviceBinding, for the cache service.
	 */
	boolean cacheServiceBound;
	// The blink toggle: time_current is shown when true and hidden when false while paused.
	boolean blinkVisible;
	private boolean cacheServiceBinding;

	boolean seeking;

	/**
	 * Options-menu items taken in onCreateOptionsMenu; null until the menu is first built, so
	 * every update checks them for null.
	 */
	private MenuItem gotoTrackItem;		
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Found lazily by the receivers and then reused.
	 */
	ProgressBar downloadProgress;

	/**
	 * Mode used by the plain play action; reread from preferences in each onStart.
	 */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Runs EpisodeBlinkTask; stopTimer starts it while paused and startTimer stops it.
	 */
	private RepeatingTask ticker;
	private TextView statusText;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeText;
	private TextView totalTimeText;
	SeekBar seekBar;
	private ImageView frostingView;
	private Podcast7411_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast7411_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast7411_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Handler created with the activity, used by the cache receiver to post delayed work.
	 */
	final Handler handler = new Handler();
	
	private PlayClickListener5 playClickListener;
	private EpisodeClickListener3 pauseClickListener;

	/**
	 * Posted on the seek bar one second ahead by updateProgress while audio is playing.
	 */
	Runnable progressUpdater;

	/**
	 * Returns the stored seek bar, looking it up only when the field is null; onStop clears the
	 * field so a fresh view is found after restart.
	 */
	final SeekBar getSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}

	/**
	 * Prefers the cache's status and falls back to defaultStatus when the cache is unbound or
	 * reports NONE. Example: a downloaded URL yields DOWNLOADED even with PLAYING as default,
	 * while an unbound cache yields PLAYING.
	 */
	final CacheStatus resolveStatus(final String uri, CacheStatus defaultStatus)
	{
		CacheStatus status =
				audioCache != null ?
						audioCache.getStatus(uri) :
						CacheStatus.NONE;

		return status == CacheStatus.NONE ? defaultStatus : status;
	}

	/**
	 * Makes item n current and redraws title, track counter, date, description, artist rows,
	 * status, stored position and duration, then syncs buttons, timer and status with the
	 * service's player state. An index with no item leaves currentTrack and the screen unchanged.
	 */
	void loadTrack(int n) 
	{
		if (playlist != null)
		{
			AudioItem audio = playlist.getItem(n);

			if (audio != null)
			{
				currentTrack = n;					

				String title = audio.getTitle();
				String desc = audio.getDescription();
				String dateText = "";					

				String date = audio.getDate();
				if (date != null && date.length() > 0) 
				{
					// A parsed date becomes relative text with minute resolution and abbreviated
					// month; a date that fails to parse is shown as its raw string.
					Date d = DateParser.parse(date);
					Date now = new Date();
					if (d != null) {
						dateText = DateUtils.getRelativeTimeSpanString(
								d.getTime(),
								now.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateText = date;
					}
				}			
				
				// UI updates:

				TextView tv = (TextView) this.findViewById(R.id.title_text);
				if (tv != null)
				{
					tv.setText(title);
				} 

				tv = (TextView) findViewById(R.id.track_text);
				String trackText = "";
				if (currentTrack != -1 && playlist != null)
				{
					// The counter is 1-based: index 0 in a 12-item playlist passes 1 and 12 to the
					// x_of_y format.
					trackText = getString(R.string.x_of_y, 
							currentTrack + 1, 
							playlist.size());
					if (tv != null)
					{
						tv.setText(trackText);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				TextView dt = (TextView) findViewById(R.id.date_text);
				if (dateText != null && dateText.length() > 0) 
				{
					if (dt != null)
					{
						dt.setText(dateText);
						dt.setVisibility(View.VISIBLE);
					}
				} 
				else 
				{
					if (dt != null)
					{
						dt.setVisibility(View.GONE);
					}					
				}			

				tv = (TextView) findViewById(R.id.description_text);
				if (tv != null)
				{
					if (desc != null) 
					{
						tv.setText(desc);
					} 
					else 
					{
						tv.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);				
				String author = "";
				if (author.length() > 0) 
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(author);
						artistText.setVisibility(View.VISIBLE);
					}
				} 
				else 
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}			

				// Status and stored position come from the cache, and each step does nothing while
				// the cache is unbound.
				refreshStatus(audio.getUri());			
				restoreProgress(audio.getUri());

				int duration = audio.getDuration();
				if (duration > 0)
				{					
					setTotalTime(TimeFormatter.formatSeconds(duration));
					
					if (getSeekBar() != null)
					{
						// Duration is in seconds here while the seek bar counts milliseconds: 90 s
						// gives a max of 90000.
						seekBar.setMax(duration * 1000);
					}
				}

				updateGotoTrackItem();
				updateMenuItems();

				// Repeats the audio service receiver's state handling so a newly loaded track
				// shows the service's state without waiting for the next broadcast.
				if (audioService != null)
				{					
					updateButtons(audioService.isPlaying());

					PlaybackState state = audioService.getPlayerState();
					if (state == PlaybackState.Playing) 
					{
						updateProgress();
						startTimer();
						updateStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
					} 
					else if (state == PlaybackState.Paused) 
					{
						stopTimer();
						updateStatus(CacheStatus.PAUSED);
					} 
					else if (state == PlaybackState.Stopped) 
					{
						resetProgress();
						startTimer();
						updateStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
					}
					else if (state == PlaybackState.Preparing)
					{
						startTimer();

						if (playlist != null)
						{
							AudioItem item = playlist.getItem(currentTrack);
							if (item != null)
							{
								if (item.isRemote() && 
										(audioCache == null || !audioCache.isCached(item.getUri())))
								{
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")",
						"Show Track",
						title);								
			}
		}
	}

	/**
	 * Builds the listeners, service connections, blink ticker and progress updater that later
	 * methods rely on, wires the play and pause buttons and the button area to the context menu,
	 * and sets up the action bar. Service binding and receiver registration are left to onStart.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.podcast_episode_podcast7411);

		Analytics.init(this);

		playClickListener = new PlayClickListener5(this);
		pauseClickListener = new EpisodeClickListener3(this);				
		audioServiceConnection = new EpisodeServiceConnection5(this);
		audioCacheConnection = new EpisodeCacheServiceConnection6(this);
		ticker = new RepeatingTask(new EpisodeBlinkTask(this));
		progressUpdater = new EpisodeProgressUpdater5(this);

		TextView statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null) 
		{
			try 
			{
				// A colour that fails to parse leaves the view's default text colour.
				statusView.setTextColor(ColorParser.parseColor("#bebebe") );
			} 
			catch (IllegalArgumentException ex) 
			{
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}		

		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null)
		{
			registerForContextMenu(buttonsView);			
		}

		if (this.themeId == -1)
		{
			// Resolves the index only once, from this screen's activity name; it then picks the
			// action bar title.
			this.themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast7411");	
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) 
		{
			ActionBarHelper.setHomeButton(actionBar, true, themeResolver.getDrawableId(this, "button_grid"));
			if (themeId >= 0)
			{					
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			}
			else 
			{
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frostView = findViewById(R.id.background_frosting);		
		if (frostView != null)
		{
			// ARGB value with alpha 0x7F, so the frosting is a half-transparent dark grey.
			frostView.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) 
		{
			// Restores the index saved by onSaveInstanceState; Bundle.getInt gives 0 when the key
			// is absent.
			currentTrack = savedInstanceState.getInt("Track");			
			if (playlist != null && currentTrack != -1)
			{
				loadTrack(currentTrack);
			}
		}

		if (playlist != null && currentTrack == -1)
		{
			Intent intent = getIntent();
			if (intent != null) 
			{
				final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast7411_PlaylistManager.getLoadedPlaylist();
				loadTrack(trackIndex);				
			}
		}

		LifecycleTracker.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the play-control context menu from the current item, its cache status and the service
	 * state. Item ids 11 to 19 are the ones onContextItemSelected dispatches on. Nothing but the
	 * header is added unless both the cache service and a playlist are present.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu,
			android.view.View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) 
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && playlist != null)
			{				
				AudioItem playlistItem = playlist.getItem(currentTrack);
				// Remote items that are not cached get download, cancel and stream choices; local
				// or cached items get play, pause and stop.
				if (playlistItem != null && playlistItem.isRemote() && 
						!audioCache.isCached(getCurrentUrl()))
				{						
					if (cacheEnabled && canDownload(getCurrentUrl())) 
					{
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isPending(getCurrentUrl())) 
					{
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					String url = getCurrentUrl();
					boolean showStream = false;
					if (audioCache != null)
					{
						CacheStatus status = audioCache.getStatus(url);
						// Stream is offered only when the item is not already streaming,
						// downloading, downloaded, playing or paused; a QUEUED or NONE item, for
						// example, shows it.
						if 
						(
							status != CacheStatus.STREAMING &&
							status != CacheStatus.DOWNLOADING &&
							status != CacheStatus.DOWNLOADED &&
							status != CacheStatus.PLAYING &&
							status != CacheStatus.PAUSED							
						)
						{
							showStream = true;
						}
					}
					
					if (showStream)
					{
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					// isCurrentTrackPlaying is false when audioService is null, so the
					// short-circuit guards the isPlaying call.
					if (isCurrentTrackPlaying() && audioService.isPlaying())
					{
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}

					if (isCurrentTrackPlaying() &&
							(audioService.isPlaying() || audioService.isPaused())) 
					{
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} 
				else 
				{						
					if (audioService != null)
					{
						if (!isCurrentTrackPlaying() ||							
								!audioService.isPlaying()) 
						{
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}

						if (isCurrentTrackPlaying() && audioService.isPlaying()) 
						{
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isCurrentTrackPlaying() &&
								(audioService.isPlaying() || audioService.isPaused())) 
						{
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}					
					}
					else 
					{							
						// With no service, isCurrentTrackPlaying is false, so play is added and
						// audioService is never dereferenced.
						if (!isCurrentTrackPlaying() ||
								!audioService.isPlaying()) 
						{								
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}

				// Rewind appears once the seek bar is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) 
				{						
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				// audioCache is known to be non-null inside this block.
				if (audioCache.isCached(getCurrentUrl())) 
				{						
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	/**
	 * Adds the item only when its id is not already in the menu, so an id added by two branches
	 * shows once.
	 */
	private static void addMenuItem(final ContextMenu menu, int itemId, int titleResourceId)
	{
		android.view.MenuItem item = menu.findItem(itemId);
		if (item == null)
		{
			menu.add(0, itemId, 0, titleResourceId);
		}
	}

	/**
	 * Starts the current track by kind: local files and assets play straight from the seek bar
	 * position; remote items play from the cache when cached, stream in STREAM mode, or otherwise
	 * start a download with the same arguments as the download-and-play menu item. Live streams
	 * and non-remote items that are neither local nor assets are left alone. A missing cache
	 * service blocks only remote items, with a toast.
	 */
	void playTrack(PlayMode mode)
	{
		if (playlist != null && playlist.isValidIndex(currentTrack))
		{
			if (audioService != null)
			{
				// The service gets the playlist and manual control before any PLAY intent is sent.
				audioService.setPlaylist(playlist);			
				audioService.applyPlaylist();
				audioService.setManualControl(true);
			}

			AudioItem playlistItem = playlist.getItem(currentTrack);
			if (playlistItem != null)
			{
				if (playlistItem.isLocalFile() || playlistItem.isAsset())
				{
					final Intent penpalIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",
			                null,
			                this.getApplicationContext(),
			                AudioService.class);
					penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
					penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

					// The seek bar position becomes both SEEK_TO and the cached progress, so
					// playback and cache resume from the same point.
					final int seekPosition = getSeekPosition();
					penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);

					if (audioCache != null)
					{
						audioCache.setProgress(playlistItem.getUri(), seekPosition);
					}
					updateStatus(CacheStatus.PLAYING);

					startAudioService(penpalIntent);
				}
				else if (playlistItem.isLiveStream() || !playlistItem.isRemote())
				{
					// Do nothing
				}
				else if (audioCache != null)
				{
					if (audioCache.isCached(playlistItem.getUri()))
					{				
						final Intent penpalIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",
				                null,
				                this.getApplicationContext(),
				                AudioService.class);
						penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
						penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);					

						final int seekPosition = getSeekPosition();
						penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);

						audioCache.setProgress(playlistItem.getUri(), seekPosition);

		            	// STREAMING is shown only if the service is already streaming this same
		            	// file; otherwise PLAYING.
		            	if 
		            	(
		            		(audioService != null) &&
		            		(isCurrentFile(audioService.getCurrentItem().getUri())) &&
		            		(audioService.isStreaming())
		            	)
		            	{
		            		updateStatus(CacheStatus.STREAMING);
		            	}
		            	else 
		            	{
		            		updateStatus(CacheStatus.PLAYING);
		            	}

						startAudioService(penpalIntent);
					}
					else if (mode == PlayMode.STREAM)
					{
						final Intent penpalIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",
				                null,
				                this.getApplicationContext(),
				                AudioService.class);
						penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
						penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);					

						final int seekPosition = getSeekPosition();
						penpalIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);

						audioCache.setProgress(playlistItem.getUri(), seekPosition);

		            	// PLAYING is shown only if the service already plays this file from local
		            	// storage; otherwise STREAMING.
		            	if 
		            	(
		            		(audioService != null) &&
		            		(isCurrentFile(audioService.getCurrentItem().getUri())) &&
		            		(audioService.isPlayingLocalFile())
		            	)
		            	{
		            		updateStatus(CacheStatus.PLAYING);
		            	}
		            	else 
		            	{
		            		updateStatus(CacheStatus.STREAMING);
		            	}

						startAudioService(penpalIntent);
					}
					else if (canDownload(playlistItem.getUri()))
					{
						final String audioUrl = playlistItem.getUri();
						if (audioUrl != null && audioUrl.length() > 0) 
						{
							// Downloads need external storage; without it a toast is shown and
							// nothing is started.
							if (StorageUtils.isExternalStorageAvailable()) 
							{
								final int seekPosition = getSeekPosition();
								audioCache.setProgress(playlistItem.getUri(), seekPosition);

								final boolean success = audioCache.download(audioUrl, false, true);
								// A false result means the cache did not start the download, which
								// the user sees as a toast.
								if (!success) 
								{
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}							            	
							}
							else 
							{
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Shows pause while playing and play otherwise, and points taps on the button area at the
	 * opposite action: playing routes them to pause, not playing routes them to play.
	 */
	void updateButtons(boolean playing) 
	{
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null)
		{
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null)
		{
			if (playing) 
			{
				buttonsView.setOnClickListener(pauseClickListener);
			} 
			else
			{
				buttonsView.setOnClickListener(playClickListener);
			}
		}

		if (playButton != null)
		{
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null)
		{
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True when the cache is bound and the URL is not queued, downloading, downloaded or playing;
	 * an unbound cache gives false.
	 */
	private boolean canDownload(String audioUrl)
	{
		boolean result = false;

		if (audioCache != null)
		{
			CacheStatus status = audioCache.getStatus(audioUrl);
			if 
			(
				status != CacheStatus.QUEUED &&
				status != CacheStatus.DOWNLOADING &&
				status != CacheStatus.DOWNLOADED &&
				status != CacheStatus.PLAYING
			)
			{
				result = true;
			}	
		}

		return result;
	}

	/**
	 * Dispatches the context menu ids set up in onCreateContextMenu. Download and delete use the
	 * bound cache when present and otherwise send the matching intent to the cache service, with
	 * the AUTOPLAY extra telling 11 from 12. Unknown ids go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		boolean result = true;

		switch (item.getItemId()) 
		{
			case 11: // download and play
			{
				if (audioCache != null)
				{
					audioCache.download(getCurrentUrl(), false, true);
				}
				else 
				{
					final Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
		                    null,
		                    this.getApplicationContext(),
		                    AudioCacheService.class);

					downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);

					startService(downloadIntent);
				}

				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7411");
				break;
			}
			case 12: // download
			{
				if (audioCache != null)
				{
					audioCache.download(getCurrentUrl(), false, false);
				}
				else
				{
					final Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
		                    null,
		                    this.getApplicationContext(),
		                    AudioCacheService.class);

					downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);

					startService(downloadIntent);
				}
				break;
			}	
			// Cancelling needs the bound cache; without it the choice does nothing.
			case 13: // cancel download
			{
				if (audioCache != null)
				{
					audioCache.cancelDownload(getCurrentUrl());
				}
				break;
			}
			case 19: // delete
			{
				if (audioCache != null)
				{
					audioCache.deleteItem(getCurrentUrl());
				}
				else 
				{
					final Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
		                    null,
		                    this.getApplicationContext(),
		                    AudioCacheService.class);

					deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());

					startService(deleteIntent);
				}
				break;
			}
			case 14: // stream
			{
				playTrack(PlayMode.STREAM);				
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7411");
				break;
			}
			case 15: // play
			{
				playTrack(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7411");								
				break;
			}
			case 16: // pause
			{
				if (isCurrentTrackPlaying())
				{
					pausePlayback();
				}
				break;
			}
			case 17: // stop
			{
				// Stop is sent whenever the service holds this screen's playlist, whichever track
				// it is on.
				if (isPlaylistPlaying())
				{
					final Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP",
	                
	                		null,
	                
	                		this.getApplicationContext(),
	                
	                		AudioService.class);

					startService(stopIntent);
				}
				break;
			}
			case 18: // rewind
			{
				// Seeks the service to 0 and zeros the cached progress of the playlist's current
				// item; the seek bar is reset only when that item is the one shown.
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCache != null && playlist != null)
					{
						AudioItem currentItem = playlist.getCurrentItem();
						if (currentItem != null)
						{
							audioCache.setProgress(currentItem.getUri(), 0);		            
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			default: 
			{
				result = super.onContextItemSelected(item);
				break;
			}
		}

		return result;
	}

	/**
	 * Dialog id 0 comes from DialogFactory; onPrepareDialog refreshes it before each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch(id) 
		{
			case 0: 
			{	
				dialog = DialogFactory.createDialog(this);
				break;
			}			    
			default: 
			{
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	/**
	 * Inflates the options menu and keeps the go-to-track, download, cancel and delete items for
	 * later visibility updates. With sharing enabled the share provider gets a plain-text intent
	 * describing the current episode; otherwise the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		gotoTrackItem = menu.findItem(R.id.goto_current_track);

		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);	    

		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) 
			{
				ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");

				String content = "";
				String title = getTitle().toString();
				if (playlist != null) 
				{
					AudioItem audio = playlist.getItem(currentTrack);
					if (audio != null)
					{
						title = audio.getTitle();

						String author = audio.getArtist();
						String description = audio.getAlbum();
						String date = audio.getDate();

						boolean hasAuthor = author != null && author.length() > 0;
						boolean hasDescription = description != null && description.length() > 0;
						boolean hasDate = date != null && date.length() > 0;
						
						// Share text is the title, then an optional parenthesised list of artist,
						// album and date, then the URI. Example: artist A, album B and a parseable
						// date give "Title (A, B, date) uri"; a date that fails to parse is left
						// out.
						if (hasAuthor || hasDescription || hasDate)
						{
							title += " (";
							if (hasAuthor)
							{
								title += author;
								if (hasDescription)
								{
									title += ", " + description;
								}
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
									{
										title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDescription)
							{
								title += description;
								if (hasDate)
								{
									Date d = DateParser.parse(date);
									if (d != null)
									{
										title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
							}
							else if (hasDate)
							{
								Date d = DateParser.parse(date);
								if (d != null)
								{
									title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
							}
							title += ")";
						}

						title += " ";                		
						title += audio.getUri();
						content = title;
					}
				}
				else
				{
					content = title;
				}

				Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);
				share_intent.setType("text/plain");
				share_intent.putExtra(android.content.Intent.EXTRA_TEXT, 
						getString(R.string.listening_to, content));				

				share.setShareIntent(share_intent);
			}
		} 
		else 
		{
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the blink ticker and releases the frosting view's drawables.
	 */
	@Override
	protected void onDestroy() 
	{
		LifecycleTracker.onDestroy(this);
		ticker.stop();
		super.onDestroy();

		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}		
	}

	/**
	 * Reuses this activity for a new request: takes the latest loaded playlist when there is one
	 * and loads TRACK_INDEX when present; -1 keeps the current track.
	 */
	@Override
	protected void onNewIntent(final Intent intent) 
	{		
		if (intent != null)
		{
			setIntent(intent);
			
			Playlist pl = Podcast7411_PlaylistManager.getLoadedPlaylist();
			if (pl != null)
			{
				playlist = pl;
			}
			
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1)
			{
				loadTrack(track);
			}
		}
	}

	/**
	 * Handles action-bar items; download, cancel, delete, rewind and stop behave like their
	 * context-menu counterparts. Other items go to ActionBarHelper and then to the superclass, and
	 * false is returned only when neither handles them.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
	{
		boolean result = true;

		switch (item.getItemId()) 
		{
			case R.id.download:
			{
				if (audioCache != null)
				{
					audioCache.download(getCurrentUrl(), false, false);
				}
				else
				{
					final Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
		                    null,
		                    this.getApplicationContext(),
		                    AudioCacheService.class);

					downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
					downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);

					startService(downloadIntent);
				}
				break;
			}	
			case R.id.cancel_download:
			{
				if (audioCache != null)
				{
					audioCache.cancelDownload(getCurrentUrl());
				}
				break;
			}
			case R.id.delete:
			{
				if (audioCache != null)
				{
					audioCache.deleteItem(getCurrentUrl());
				}
				else 
				{
					final Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
		                    null,
		                    this.getApplicationContext(),
		                    AudioCacheService.class);

					deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());

					startService(deleteIntent);
				}
				break;
			}
			case R.id.goto_current_track:
			{
				if (playlist != null) 
				{
					// The playlist's current index is -1 when nothing is current, which is
					// reported with a toast.
					int n = playlist.getCurrentIndex();
					if (n != -1) 
					{						
						loadTrack(n);
					} 
					else 
					{
						Toast.makeText(this, 
								R.string.no_current_track, 
								Toast.LENGTH_LONG)
								.show();
					}
				} 
				else 
				{
					Toast.makeText(this, 
							R.string.error_no_playlist,
							Toast.LENGTH_LONG)
							.show();

				}				
				break;
			}
			case R.id.rewind:
			{
				if (isPlaylistPlaying())
				{
					audioService.seekTo(0);
					if (audioCache != null && playlist != null)
					{
						AudioItem pli = playlist.getCurrentItem();
						if (pli != null)
						{
							audioCache.setProgress(pli.getUri(), 0);		            
						}
					}
					if (getSeekBar() != null && isCurrentTrackPlaying())
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			}
			case R.id.preferences:
			{
				final Intent preferencesIntent = new Intent(this,
						PodcastPreferences.class);
				startActivity(preferencesIntent);
				break;
			}
			case R.id.stop:
			{
				if (isPlaylistPlaying())
				{
				final Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP",
                
                		null,
                
                		this.getApplicationContext(),
                
                		AudioService.class);

				startService(stopIntent);
				}
				break;
			}
			default:
			{
				if (!ActionBarHelper.handleMenuItem(this, item) &&
						!(super.onOptionsItemSelected(item))) 
				{
					result = false;
				}
				break;
			}
		}

		return result;
	}

	@Override
	protected void onPause() 
	{		
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{				
		super.onPrepareDialog(id, dialog);
		switch(id)
		{
			case 0:
			{
				DialogFactory.prepareDialog(dialog);
				break;
			}
		}
	}

	/**
	 * Sets item visibility before the menu shows. Go-to-track needs the service to hold this
	 * playlist with a current index other than the shown track. Download, cancel and delete need
	 * cacheEnabled, a bound cache and a playlist; cancel shows while the URL is queued or
	 * downloading, and delete only for a cached remote item.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		if (gotoTrackItem != null)
		{
			if (playlist != null && audioService != null)
			{
				boolean isPlaying = playlist.matchesId(audioService.getPlaylistId());
				int currentTrackIndex = playlist.getCurrentIndex();
				boolean visible = 
						isPlaying && 
						(currentTrackIndex != -1) &&
						(currentTrackIndex != currentTrack);

				gotoTrackItem.setVisible(visible);
			}
			else
			{
				gotoTrackItem.setVisible(false);
			}
		}

		if (cacheEnabled && audioCache != null && playlist != null)
		{
			final String uri = getCurrentUrl();
			boolean isDownloadable = false;

			AudioItem playlistItem = playlist.getItem(currentTrack);
			if (playlistItem != null)
			{
				isDownloadable = playlistItem.isRemote() && !audioCache.isCached(uri);
			}

			if (downloadItem != null)
			{
				downloadItem.setVisible(isDownloadable && canDownload(uri));
			}

			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(isDownloadable && isPending(uri));
			}

			if (deleteItem != null)
			{
				deleteItem.setVisible(playlistItem != null && playlistItem.isRemote() && audioCache.isCached(uri));
			}
		}
		else
		{
			if (downloadItem != null)
			{
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null)
			{
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null)
			{
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();		

		LifecycleTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() 
	{		                
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// The saved index is read back in onCreate.
		outState.putInt("Track", currentTrack);		            
	}

	/**
	 * Loads the playlist and track, reads the play mode, then binds both services and registers
	 * the three receivers. Binding flags and null receiver fields keep each step from happening
	 * twice, and onStop undoes them all. A set currentTrack takes precedence over the intent's
	 * TRACK_INDEX.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleTracker.onStart(this);

		if (playlist == null)
		{
			playlist = Podcast7411_PlaylistManager.getLoadedPlaylist();
			playlist = Podcast7411_PlaylistManager.getLoadedPlaylist();
		}

		if (playlist != null)
		{
			if (currentTrack != -1)
			{
				loadTrack(currentTrack);
			}
			else 
			{
				Intent intent = getIntent();
				if (intent != null) 
				{
					final int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);

					if (trackIndex != -1)
					{
						loadTrack(trackIndex);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		if (!serviceBound && !serviceBinding)
		{			
			// Set before bindService so a repeated onStart does not bind again and onStop unbinds
			// even if the connection has not completed.
			serviceBinding = true;

			final Intent startIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START",

                    null, 

                    this.getApplicationContext(), 

                    AudioService.class);
			// Player type 2 is the value the receivers and PLAY intents use for this screen.
			startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheServiceBinding)
		{			
			cacheServiceBinding = true;

			final Intent startIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START",
                    null,
                    this.getApplicationContext(),
                    AudioCacheService.class);

			bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and clears the field again.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast7411_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) 
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast7411_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) 
			{
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast7411_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) 
			{
				registerReceiver(audioCacheReceiver, filter);
			}
		}							

		updateProgress();
		Analytics.startSession(this, "Podcast Episode");
	}

	/**
	 * Saves the cache under this episode's file name, then unbinds both services, unregisters all
	 * receivers and drops stored views and service references. The save goes through a service
	 * intent when the cache is not bound.
	 */
	@Override 
	protected void onStop()
	{
		super.onStop();

		if (audioCache != null)
		{
			// The same file name the cache receiver's LOADED branch matches.
			audioCache.startSaving("Podcast7411_cache.dat");
		}
		else
		{
			final Intent saveIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE",
		            null,
		            this.getApplicationContext(),
		            AudioCacheService.class);

			saveIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast7411_cache.dat");

			startService(saveIntent);
		}

		if (serviceBound || serviceBinding)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheServiceBinding)
		{
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
		}

		if (audioServiceReceiver != null) 
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) 
		{
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) 
		{
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Cleared so lookups after a restart find the current views.
		statusText = null;
		seekBar = null;
		LifecycleTracker.onStop(this);

		Analytics.endSession(this);
	}

	/**
	 * STOPPED and READY clear the status line; every other status shows its label.
	 */
	void updateStatus(final CacheStatus status)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			if (status == CacheStatus.STOPPED ||
					status == CacheStatus.READY)
			{
				statusText.setText("");
			}
			else
			{
				statusText.setText(status.getLabel(this));				
			}			
		}		
	}

	/**
	 * Starts the service with the intent and also binds with it when not bound; when already bound
	 * the seek bar is refreshed right away.
	 */
	void startAudioService(Intent intent)
	{
		startService(intent);
		
		if (!serviceBound) 
		{
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else 
		{
			updateProgress();
		}
	}

	/**
	 * Seek bar progress in milliseconds, or 0 when there is no seek bar.
	 */
	private int getSeekPosition()
	{
		return getSeekBar() != null ?
				seekBar.getProgress() :
					0;
	}

	/**
	 * True only for QUEUED or DOWNLOADING; false when the cache is unbound.
	 */
	private boolean isPending(String audioUrl)
	{
		boolean result = false;

		if (audioCache != null)
		{
			CacheStatus status = audioCache.getStatus(audioUrl);
			if 
			(
				status == CacheStatus.QUEUED ||
				status == CacheStatus.DOWNLOADING)
			{
				result = true;
			}	
		}

		return result;
	}

	/**
	 * True when the service is bound and holds this playlist, whatever track it is on.
	 */
	private boolean isPlaylistPlaying() 
	{
		return 
		(audioService != null) &&
		(playlist != null) &&
		(playlist.matchesId(audioService.getPlaylistId()));
	}

	/**
	 * Adds to isPlaylistPlaying the check that the service's track index equals currentTrack; it
	 * does not check whether audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying() 
	{
		return 
		(audioService != null) &&
		(playlist != null) &&
		(playlist.matchesId(audioService.getPlaylistId())) &&
		(audioService.getTrackIndex() == currentTrack);
	}

	/**
	 * Null or empty URLs never match, even when getCurrentUrl returns its empty default.
	 */
	final boolean isCurrentFile(String audioUrl)
	{
		return 
		(audioUrl != null) && 
		(audioUrl.length() > 0) && 
		audioUrl.equals(getCurrentUrl());
	}

	/**
	 * Marks the URL PAUSED in the cache before asking the service to pause; does nothing unless
	 * the shown track is the one the service holds.
	 */
	final void pausePlayback()
	{
		if (isCurrentTrackPlaying())
		{
			if (audioCache != null)
			{
				audioCache.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}

			final Intent pauseIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", 

                    null, 

                    this.getApplicationContext(), 

                    AudioService.class);

			startService(pauseIntent);					            	
		}		
	}

	final void setStatusText(String status)
	{
		if (statusText == null)
		{
			statusText = (TextView) findViewById(R.id.status_text);
		}

		if (statusText != null)
		{
			statusText.setText(status);				
		}
	}

	/**
	 * Leaves the status line untouched while the cache is unbound.
	 */
	final void refreshStatus(final String audioUrl)
	{
		if (audioCache != null)
		{
			CacheStatus status = audioCache.getStatus(audioUrl);
			updateStatus(status);
		}
	}

	final String getCurrentUrl() 
	{
		// Stays "" when there is no playlist or no item at currentTrack.
		String url = "";
		
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null)
			{
				url = item.getUri();
			}
		}
		
		return url;
	}

	/**
	 * Applies the cached position only when it is above 0; a stored 0 changes nothing.
	 */
	final void restoreProgress(final String audioUrl)
	{
		if (audioCache != null) 
		{
			int progress = audioCache.getProgress(audioUrl);
			if (progress > 0 && getSeekBar() != null)
			{
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));				
			}
		}
	}

	/**
	 * Toggles the go-to-track item and rebuilds the menu only when its visibility actually
	 * changes.
	 */
	final void updateGotoTrackItem()
	{
		if (gotoTrackItem != null)
		{
			boolean visible = gotoTrackItem.isVisible();
			
			boolean canGotoTrack = 
			(audioService != null) &&
			(currentTrack != -1) &&
			isPlaylistPlaying() &&
			(
				playlist == null || 
				playlist.getCurrentIndex() != currentTrack);
			
			if (visible != canGotoTrack)
			{
				gotoTrackItem.setVisible(canGotoTrack);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(final String totalTime)
	{
		if (totalTimeText == null)
		{
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeText != null)						
		{
			totalTimeText.setText(totalTime);
		}
	}

	/**
	 * Recomputes the download, cancel and delete items and invalidates the menu only when one of
	 * them changed. Cancel here follows DOWNLOADING alone, while onPrepareOptionsMenu also counts
	 * QUEUED. Without a bound cache or a playlist all three are hidden.
	 */
	final void updateMenuItems()
	{
		if 
		(	(audioCache != null) && 
			(playlist != null)
		)
		{
			boolean changed = false;
			final String uri = getCurrentUrl();			

			AudioItem playlistItem = playlist.getItem(currentTrack);			
			boolean isDownloadable = 
					(playlistItem != null) && 
					(playlistItem.isRemote()) &&
					!audioCache.isCached(uri);

			if (downloadItem != null)
			{
				boolean visible = downloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && canDownload(uri);
				if (visible != shouldBeVisible)
				{
					downloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}

			if (cancelDownloadItem != null)
			{
				boolean visible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable && audioCache.getStatus(uri) == CacheStatus.DOWNLOADING;
				if (visible != shouldBeVisible)
				{
					cancelDownloadItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}

			if (deleteItem != null)
			{
				boolean visible = deleteItem.isVisible();
				boolean shouldBeVisible = playlistItem != null && playlistItem.isRemote() && audioCache.isCached(uri);

				if (visible != shouldBeVisible)
				{
					deleteItem.setVisible(shouldBeVisible);
					changed = true;
				}
			}

			if (changed)
			{
				invalidateOptionsMenu();
			}
		}
		else
		{
			boolean changed = false;
			
			if (downloadItem != null)
			{
				if (downloadItem.isVisible())
				{
					downloadItem.setVisible(false);
					changed = true;
				}
			}
			if (cancelDownloadItem != null)
			{
				if (cancelDownloadItem.isVisible())
				{
					cancelDownloadItem.setVisible(false);
					changed = true;
				}
			}
			if (deleteItem != null)
			{
				if (deleteItem.isVisible())
				{
					deleteItem.setVisible(false);
					changed = true;
				}
			}
			if (changed)
			{
				invalidateOptionsMenu();
			}
		}
	}

	final void setCurrentTime(String time)
	{
		if (currentTimeText == null)
		{
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null)
		{
			currentTimeText.setText(time);
		}
	}

	/**
	 * Zeros the seek bar and shows 0:00 even when no seek bar is found.
	 */
	final void resetProgress()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Refreshes the seek bar and time texts and does nothing while the service is unbound. When
	 * the service has prepared this exact track the values come from the service, and while it
	 * plays the updater is posted again 1 s later; otherwise the cached position is used. It also
	 * reattaches the seek listener and sets the buttons.
	 */
	final void updateProgress()
	{
		// Looked up on every call instead of relying on the stored field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) 
		{	            	
			boolean trackIsLoaded =
					 (playlist != null) &&
					 playlist.matchesId(audioService.getPlaylistId()) &&
					 (audioService.getTrackIndex() == currentTrack);

			if (audioService.isPrepared() && trackIsLoaded)
			{	
				seekBar.setMax(audioService.getDuration());
				int progressAmount = audioService.getPosition();
				
				// A position of 0 or below shows 0:00.
				if (progressAmount > 0) 
				{
					seekBar.setProgress(progressAmount);		            		
					setCurrentTime(TimeFormatter.formatMillis(progressAmount));
				} 
				else 
				{
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int totalDuration = audioService.getDuration();
				if (totalDuration > 0)
				{
					setTotalTime(TimeFormatter.formatMillis(totalDuration));
				}
				else
				{
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) 
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} 
			else 
			{
				AudioItem pli = null;
				if (playlist != null) 
				{
					pli = playlist.getItem(currentTrack);
				}

				if (audioCache != null && pli != null) 
				{
					int progress = audioCache.getProgress(pli.getUri());
					if (progress > 0) 
					{
						seekBar.setProgress(progress);		            		
						setCurrentTime(TimeFormatter.formatMillis(progress));
					} 
					else 
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} 
				else 
				{
					seekBar.setProgress(0);
				}
			}

			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
			// Buttons show pause only when the service is playing this very track.
			updateButtons(audioService.isPlaying() && trackIsLoaded);
		}
	}

	/**
	 * Starts the blink ticker so the current time flashes while paused.
	 */
	final void stopTimer() 
	{
		if (ticker != null)
		{
			ticker.start();
		}
	}
	
	/**
	 * Stops the blink ticker and leaves the current time visible; skipped until setCurrentTime has
	 * looked up currentTimeText.
	 */
	final void startTimer() 
	{
		if (ticker != null && currentTimeText != null) 
		{
			ticker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Finishes this activity right after notifying the tracker.
		LifecycleTracker.onBackPressed(this);		
		finish();
	}

}
