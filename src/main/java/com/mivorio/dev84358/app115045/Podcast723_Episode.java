/*
 * Shows one podcast episode from the current playlist and lets the user play, pause, stream,
 * download, cancel or delete it. onStart loads the playlist, shows the chosen track, binds the
 * playback and cache services and registers three broadcast receivers; onStop saves the cache,
 * unbinds the services and unregisters the receivers. The receivers turn service broadcasts into
 * calls on this activity's status, seek-bar, button and menu helpers, and most of them act only
 * when the broadcast's URI or track matches the shown track. trackIndex, playlist and the two
 * bound service references are the shared state that every handler reads, while menu and
 * context-menu choices drive playTrack and the cache service.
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

public class Podcast723_Episode extends SherlockActivity {
	/**
	 * Switch for the download entries. When false, onPrepareOptionsMenu hides download, cancel and
	 * delete, and the context menu drops its two download choices. Being static, it is shared by
	 * every instance.
	 */
	private static boolean cacheEnabled = true;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Found lazily by setCurrentTime. stopBlinking does nothing until this view has been found,
	 * because it has to make this view visible again.
	 */
	TextView currentTimeView;
	// Whether the next blink shows the time view
	boolean blinkVisible;
	
	// members
	
	int actionBarIndex = -1;
	/**
	 * Bound playback service, or null before the connection arrives and after onStop. Uses go
	 * through a null check, or through helpers such as isPlayingCurrentTrack that include one.
	 */
	AudioService audioService;
	boolean serviceBound;
	/**
	 * serviceBound and serviceBinding together keep onStart from binding twice. serviceBinding is
	 * set as soon as bindService is called, and onStop unbinds when either flag is set, so a bind
	 * that is still pending is also released.
	 */
	private boolean serviceBinding;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Bound cache service, or null when not connected. While it is null, download, delete and save
	 * fall back to intents sent to AudioCacheService, and the menus hide their cache entries.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private AudioCacheServiceReceiver cacheServiceReceiver;
	private FileDownloaderReceiver fileDownloaderReceiver;
	boolean seeking;
	private View buttonsView;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Looked up lazily by the receivers. They set its max and progress during a download and hide
	 * it when the download finishes, is cancelled or fails.
	 */
	ProgressBar downloadProgress;
	/**
	 * Position of the shown track in milliseconds. getSeekBar and updateSeekBar look it up again
	 * when needed, because onStop clears this reference.
	 */
	SeekBar seekBar;
	private TextView statusView;
	private ImageView frostingView;
	
	/**
	 * Filled in by onCreateOptionsMenu so that updateMenuItems and onPrepareOptionsMenu can toggle
	 * visibility. It stays null until the menu has been created, and every use checks for that.
	 */
	private MenuItem downloadItem;
	
	private MenuItem cancelDownloadItem;
	
	private MenuItem deleteItem;
	
	private MenuItem gotoTrackItem;
	
	private TextView totalTimeView;
	Playlist playlist;
	/**
	 * Index into playlist of the shown episode, or -1 while none is shown. It is set by showTrack
	 * only when the index gives an item, and it is restored from saved state in onCreate.
	 */
	int trackIndex = -1;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
	 */
	private boolean showShare = false;
	/**
	 * Used by the play context item. onStart replaces it from the preferences on every start.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	/**
	 * Created on the thread that builds the activity. It posts the delayed status update after a
	 * file is deleted.
	 */
	final Handler handler = new Handler();
	
	// listeners

	private Podcast723PlayClickListener playListener = new Podcast723PlayClickListener(this);
	/**
	 * updatePlayPauseButtons swaps these two listeners onto buttonsView, so a tap anywhere on the
	 * button area does what the visible button shows.
	 */
	private Podcast723ClickListener pauseListener = new Podcast723ClickListener(this);
	private ServiceConnection audioServiceConnection = new EpisodePlaybackConnection(this);
	private ServiceConnection cacheServiceConnection = new Podcast723EpisodeCacheConnection(this);
	/**
	 * Repeating task that makes the time view blink while playback is paused. startBlinking starts
	 * it on Paused, stopBlinking stops it, and onDestroy stops it too.
	 */
	private RepeatingTask progressTask = new RepeatingTask(new Episode723BlinkTask(this));
	/**
	 * Posted with a one-second delay by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new Episode723ProgressUpdater(this);
	
	// receivers
	
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		/**
		 * Handles the cache-service broadcasts. Every branch except LOADED acts only when the
		 * broadcast's URI equals the shown track's URI, so broadcasts for other episodes are
		 * ignored.
		 */
		final Podcast723_Episode activity;
		public AudioCacheServiceReceiver(Podcast723_Episode activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
				// LOADED is about the whole cache file (the name onStop saves under), not about
				// one episode, so only the menu visibility is refreshed.
				if (fileName != null && fileName.equals("Podcast723_cache.dat")) {
					activity.updateMenuItems();
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				// Only the menu changes here, because a download in progress alters which of
				// Download and Cancel can show.
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					activity.updateMenuItems();
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					if (activity.downloadProgress == null) {
						// Found lazily, because no progress broadcast may have looked the bar up
						// yet.
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}
					
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setVisibility(View.GONE);
					}
	
					activity.updateMenuItems();

					// AUTOPLAY mirrors the flag given with the download request. When it is true,
					// the episode is handed to the playback service as soon as it is cached.
					boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
					if (autoPlay) {
						Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, activity.getApplicationContext(), AudioService.class);
						activity.setStatus(CacheStatus.PLAYING);
						if (fromUri != null && activity.cacheService != null && activity.playlist != null) {
							// The player's position is read only while the service is bound, with
							// -1 meaning no position. In that case only the status is stored, so
							// the saved progress is left unchanged.
							int progress = activity.audioService != null ? activity.audioService.getPosition() : -1;
							if (progress != -1) {
								activity.cacheService.setProgressAndStatus(fromUri, progress, CacheStatus.PLAYING);
							}
							else {
								activity.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
							}
						}
						playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", activity.trackIndex);
						// Player type 2 is the value AudioServiceReceiver requires before it
						// reacts to a state change.
						playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						// startAndBind also binds when no playback service is bound yet, so that
						// later broadcasts find audioService set.
						activity.startAndBind(playIntent);
					}
					else {
						activity.setStatus(CacheStatus.DOWNLOADED);
						if (fromUri != null && activity.cacheService != null && activity.playlist != null) {
							int progress = activity.audioService != null ? activity.audioService.getPosition() : -1;
							if (progress != -1) {
								activity.cacheService.setProgressAndStatus(fromUri, progress, CacheStatus.DOWNLOADED);
							}
							else {
								activity.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
							}
						}
					}
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					activity.setStatusText(context.getString(R.string.status_deleted));
					if (activity.handler != null) {
						// The deleted text stays up for 4500 ms before the posted runnable runs.
						// The runnable is given this receiver, not the activity.
						activity.handler.postDelayed(new Podcast723PlayStateUpdater(this), 4500);
					}
					Toast.makeText(activity, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					activity.setStatus(CacheStatus.CANCELLED);
					activity.updateMenuItems();
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE is shown inside the error string. Otherwise the
					// generic ERROR label is shown.
					if (message != null && message.length() > 0) {
						activity.setStatusText(context.getString(R.string.error_message, message));
					}
					else {
						activity.setStatus(CacheStatus.ERROR);
					}
					activity.updateMenuItems();
				}
			}
			else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
				if (file != null && file.length() > 0 && file.equals(activity.getCurrentFilename())) {
					String statusString = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
					if (statusString != null) {
						// STATUS must be the exact name of a CacheStatus constant, because valueOf
						// throws for any other string.
						CacheStatus status = CacheStatus.valueOf(statusString);
						activity.setStatus(status);
						activity.updateMenuItems();									
					}
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Reacts to playback broadcasts. STATE_CHANGED updates the screen only when it comes from
		 * player type 2, the playlist's current index is the shown track, and the broadcast item
		 * is that same item. Any other state change resets the seek bar, shows the play button and
		 * stops the blink.
		 */
		final Podcast723_Episode activity;
		public AudioServiceReceiver(Podcast723_Episode activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
				int type = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
				if (type == 2 && activity.playlist != null && currentItem != null && activity.playlist.getCurrentIndex() == activity.trackIndex && currentItem.isSameAs(activity.playlist.getCurrentItem())) {
					// state must name a PlaybackState constant, since valueOf throws on null or on
					// an unknown name.
					PlaybackState playbackState = PlaybackState.valueOf(state);
					activity.updatePlayPauseButtons(playbackState == PlaybackState.Playing);
					if (playbackState == PlaybackState.Playing) {
						activity.updateSeekBar();
						activity.stopBlinking();
						// While playing, a cache status such as STREAMING or DOWNLOADED takes
						// priority. PLAYING is used only when the cache reports NONE or no cache
						// service is bound.
						activity.setStatus(activity.getStatusOrDefault(getCurrentFilename(), CacheStatus.PLAYING));
					}
					else if (playbackState == PlaybackState.Paused) {
						activity.startBlinking();
						// Paused always shows PAUSED, whatever the cache status, and starts the
						// blink of the time view.
						activity.setStatus(CacheStatus.PAUSED);
					}
					else if (playbackState == PlaybackState.Stopped) {
						activity.resetSeekBar();
						activity.stopBlinking();
						activity.setStatus(activity.getStatusOrDefault(getCurrentFilename(), CacheStatus.STOPPED));
					}
					else if (playbackState == PlaybackState.Preparing) {
						activity.stopBlinking();
						if (activity.playlist != null) {
							AudioItem item = activity.playlist.getItem(activity.trackIndex);
							// Buffering text appears only for a remote item that is not in the
							// cache, because a cached copy is played from local storage.
							if (item != null && item.isRemote() && !(activity.cacheService != null && activity.cacheService.isCached(item.getUri()))) {
								activity.setStatusText(activity.getString(R.string.buffering));
							}
						}
					}
					// The goto-track action is refreshed only when playback is Playing.
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						activity.updateGotoTrackItem();
					}
				}
				else {
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();
				}
			}
			else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// nothing to update on this screen
			}
			else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
				int track = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
				// The service moved to another track, so the screen follows it. An index equal to
				// the one already shown is skipped, which avoids a redundant redraw.
				if (track != activity.trackIndex) {
					activity.showTrack(track);
				}
			}
			else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
				if (activity.isCurrentTrack(file)) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
					if (activity.getSeekBar() != null) {
						// The position is written to the bar and also stored in the cache.
						// refreshProgress and updateSeekBar read it back when the episode is shown
						// again without a prepared player.
						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.formatMillis(seekPosition));
					}
					if (activity.cacheService != null) {
						activity.cacheService.setProgress(file, seekPosition);
					}
				}
			}
			else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
				// An error is shown only while a playback service is bound.
				if (activity.audioService != null) {
					activity.setStatus(CacheStatus.ERROR);
				}
			}
		}
	}

	public class FileDownloaderReceiver extends BroadcastReceiver {
		/**
		 * Shows the downloader's byte progress for the shown track, and hides the progress bar
		 * when that download is cancelled or fails.
		 */
		final Podcast723_Episode activity;
		public FileDownloaderReceiver(Podcast723_Episode activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					long downloaded = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.mivorio.dev84358.app115045.extra.TOTAL_BYTES", 0);
					// When the total is unknown (0), only the bytes so far are shown and the bar
					// is left unchanged.
					if (total > 0) {
						activity.setStatusText(TimeFormatter.formatByteProgress(context, downloaded, total, context.getString(R.string.downloading_x_of_y_bytesize)));
						// Both byte counts, which are longs, go through the same helper before
						// they reach ProgressBar, which takes int values.
						int progress = TimeFormatter.toProgressUnits(downloaded);
						int max = TimeFormatter.toProgressUnits(total);
						if (activity.downloadProgress == null) {
							activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
						}
						if (activity.downloadProgress != null) {
							activity.downloadProgress.setMax(max);
							activity.downloadProgress.setProgress(progress);
							// The bar stays visible while progress is below max. For example, 40
							// of 100 units shows it and 100 of 100 hides it.
							activity.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
						}
					}
					else {
						activity.setStatusText(TimeFormatter.formatBytes(context, downloaded, context.getString(R.string.downloading_x_bytesize)));
					}
					activity.updateMenuItems();
				}
			}
			else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					activity.setStatus(CacheStatus.CANCELLED);
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setVisibility(View.GONE);
					}
					activity.updateMenuItems();
				}
			}
			else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(activity.getCurrentFilename())) {
					String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0) {
						activity.setStatusText(context.getString(R.string.error_message, message));
					}
					else {
						activity.setStatus(CacheStatus.ERROR);
					}
					if (activity.downloadProgress == null) {
						activity.downloadProgress = (ProgressBar)activity.findViewById(R.id.download_progress);
					}
					if (activity.downloadProgress != null) {
						activity.downloadProgress.setVisibility(View.GONE);
					}
					activity.updateMenuItems();
				}
			}
		}
	}

	
	// activity methods
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Dialog 0 is built by DialogFactory. Every other id falls through to the framework.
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
		// Dialog 0 is refreshed each time it is shown, after the framework's own preparation.
		if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is set before any findViewById below, because every view lookup depends on
		// it.
		setContentView(R.layout.podcast_episode_podcast723);

		Analytics.init(this);
		
		TextView statusView = (TextView)findViewById(R.id.status_text);
		if (statusView != null) {
			// A failed parse is swallowed, which leaves the layout's own text color.
			try {
				statusView.setTextColor(ColorParser.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException ex) {
			}
		}
		
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// Play, pause and the button area all open the same context menu, which
			// onCreateContextMenu builds.
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		// -1 means the index has not been looked up yet. If the lookup also gives a negative
		// value, the app name is used as the title.
		if (actionBarIndex == -1) {
			actionBarIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast723");
		}
		
		ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, true, themeHelper.getDrawableId(this, "button_grid"));
			
			if (actionBarIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, actionBarIndex));
			}
			else {			
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The color is ARGB: alpha 0x7f, about half opaque, over the dark gray 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		if (savedInstanceState != null) {
			// Restores the track index saved by onSaveInstanceState. onStart shows it once the
			// playlist has been loaded.
			trackIndex = savedInstanceState.getInt("Track");
		
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast723_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		
		LifecycleTracker.onCreate(this);
		
		// The hardware volume keys then change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added only when both cacheService and playlist are present. Ids 11 to 19 are
		// handled in onContextItemSelected.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				
				// A remote episode that is not cached offers download, cancel, stream, pause and
				// stop. Otherwise the choices are play, pause and stop.
				if (item != null && item.isRemote() && !cacheService.isCached(getCurrentFilename())) {
					if (cacheEnabled && canDownload(getCurrentFilename())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentFilename())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					boolean canStream = false;
					String fileName = getCurrentFilename();
					if (cacheService != null) {
						CacheStatus status = cacheService.getStatus(fileName);
						// Stream is offered only when the cache is not already streaming,
						// downloading, playing or pausing this file and does not hold it yet. For
						// example, QUEUED or NONE allows it.
						canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
					}
					
					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					// isPlayingCurrentTrack checks audioService for null first, so isPlaying is
					// reached only with a bound service.
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else if (audioService != null) {
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isPlayingCurrentTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrentTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {
					// Reached only with no bound service. isPlayingCurrentTrack is then false, so
					// the right side of || is never evaluated and play is always offered.
					if (!isPlayingCurrentTrack() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Rewind is offered only when the bar is past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete appears whenever the file is cached, whichever branch ran above.
				if (cacheService.isCached(getCurrentFilename())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Kept for later visibility changes. findItem gives null when the menu resource lacks an
		// id.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (showShare) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				String name = getTitle().toString();
				String fileName = "";
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					
					if (item != null) {
						String title = item.getTitle();
						String artist = item.getArtist();
						String album = item.getAlbum();
						String date = item.getDate();
						
						if (artist == null) artist = "";
						if (album == null) album = "";
						if (date == null) date = "";
						boolean hasArtist = artist.length() > 0;
						boolean hasAlbum = album.length() > 0;
						boolean hasDate = date.length() > 0;
				
						// Builds text such as "title (artist, album)". For example, title T,
						// artist A, album B and no date give "T (A, B)", followed by a space and
						// the URI.
						if (hasArtist || hasAlbum || hasDate) {
							title += " (";
							if (hasArtist) {
								title += artist;
								if (hasAlbum) {
									title += ", " + album;
								}
								if (hasDate) {
									Date publishDate = DateParser.parse(date);
					                if (publishDate != null) {
					                	// The date is parsed by DateParser and formatted as an
					                	// abbreviated date. A date that cannot be parsed adds
					                	// nothing.
					                	title += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					                }
								}
							}
							else if (hasAlbum) {
								title += album;
								if (hasDate) {
									Date publishDate = DateParser.parse(date);
					                if (publishDate != null) {
					                	title += ", " + DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					                }
								}
							}
							if (hasDate) {
								Date publishDate = DateParser.parse(date);
				                if (publishDate != null) {
				                	title += DateUtils.formatDateTime(this, publishDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				                }
							}
							title += ")";
						}
						
						title += " ";
						title += item.getUri();
						fileName = title;
					}
				}
				else {
					// With no playlist, the activity title is shared. With a playlist but no item
					// at trackIndex, the text stays empty.
					fileName = name;
				}
				
				Intent share;
				share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, fileName));
				provider.setShareIntent(share);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The helper adds its shared entries after this screen's own items.
		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop is sent only when the service is playing this same playlist, so playback of
			// another playlist is left alone.
			if (isPlayingCurrentPlaylist()) {
				startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, 
						getApplicationContext(), AudioService.class));
			}
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		case R.id.download:
			// With the service bound, the call goes to it directly. Otherwise an intent starts the
			// cache service with the same file and AUTOPLAY set to false.
			if (cacheService != null) {
				cacheService.download(getCurrentFilename(), false, false);
			}
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, 
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFilename());
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				int track = playlist.getCurrentIndex();
				// -1 is treated as no current track and is reported with a toast.
				if (track != -1) {
					showTrack(track);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isPlayingCurrentPlaylist()) {
				// Seeks the service's current track to 0 and clears its stored progress. The bar
				// is reset only if that track is the one shown.
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem playlistItem = playlist.getCurrentItem();
					if (playlistItem != null) {
						cacheService.setProgress(playlistItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFilename());
			}
			else {
				Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, 
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				startService(deleteIntent);
			}
			break;
		default:
			// ActionBarHelper gets the first chance at other items. Items it does not handle go to
			// the superclass.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		return result;
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 11: // download and play
			if (cacheService != null) {
				cacheService.download(getCurrentFilename(), false, true);
			}
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, 
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast723");
			break;
		case 12: // download
			if (cacheService != null) {
				cacheService.download(getCurrentFilename(), false, false);
			}
			else {
				Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, 
						getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case 13: // cancel download
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentFilename());
			}
			break;
		case 14: // stream
			// Stream forces PlayMode.STREAM, so an uncached remote file plays from the network.
			// Play (15) below uses the playMode read from the preferences instead.
			playTrack(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast723");
			break;
		case 15: // play
			playTrack(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast723");
			break;
		case 16: // pause
			if (isPlayingCurrentTrack()) {
				pausePlayback();
			}
			break;
		case 17: // stop
			if (isPlayingCurrentPlaylist()) {
				startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, 
						getApplicationContext(), AudioService.class));
			}
			break;
		case 18: // rewind
			if (isPlayingCurrentPlaylist()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem playlistItem = playlist.getCurrentItem();
					if (playlistItem != null) {
						cacheService.setProgress(playlistItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isPlayingCurrentTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19: // delete
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentFilename());
			}
			else {
				Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, 
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentFilename());
				startService(deleteIntent);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSameSource(audioService.getPlaylist());
				int track = playlist.getCurrentIndex();
				// Goto-track shows only when the service plays this playlist and its current index
				// is a real track other than the shown one. For example, shown 2 and current 5
				// shows it, while current 2 or -1 hides it.
				gotoTrackItem.setVisible(playingPlaylist && (track != -1 && track != trackIndex));
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (cacheEnabled && cacheService != null && playlist != null) {
			String fileName = getCurrentFilename();
			
			AudioItem item = playlist.getItem(trackIndex);
			boolean show = item != null && item.isRemote() && !cacheService.isCached(fileName);
			if (downloadItem != null) {
				// Download needs a remote, uncached item whose cache status allows a new download
				// (see canDownload). Here, cancel shows for both QUEUED and DOWNLOADING.
				downloadItem.setVisible(show && canDownload(fileName));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(show && isQueuedOrDownloading(fileName));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(fileName));
			}
		}
		else {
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

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent makes getIntent in a later onStart return this intent. The playlist is
			// replaced only when the manager has one.
			setIntent(intent);
			Playlist currentPlaylist = Podcast723_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			// -1, meaning no TRACK_INDEX extra, keeps the track that is already shown.
			if (track != -1) {
				showTrack(track);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "Track", the key that onCreate reads back.
		outState.putInt("Track", trackIndex);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		// Stops the blink task so it no longer runs once the activity is destroyed.
		progressTask.stop();
		super.onDestroy();
		
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		// Finishes directly after the tracker call, instead of calling the superclass.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);
		// The playlist is taken from the manager only when none is held yet, so one set by
		// onNewIntent stays.
		if (playlist == null) {
			playlist = Podcast723_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast723_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A trackIndex that is already set takes priority. Otherwise the intent's TRACK_INDEX
			// is used, and -1 shows nothing.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}
		
		// Read again on every start, so a change made in the preferences screen applies on return.
		playMode = PodcastPreferences.getPlayMode(this);
		
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;

			Intent bindIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, 
					getApplicationContext(), AudioService.class);
			// The bind uses the START action with player type 2. BIND_AUTO_CREATE creates the
			// service if it is not running.
			bindIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;

			Intent bindIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, 
					getApplicationContext(), AudioCacheService.class);
			bindService(bindIntent, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null. onStop unregisters
		// them and sets the fields to null, so one start–stop cycle registers each receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, downloadFilter);
			}
		}
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null) {
				registerReceiver(cacheServiceReceiver, filter);
			}
		}

		// With audioService still null right after the bind request, this only looks the bar up
		// again and changes nothing else.
		updateSeekBar();
		
		Analytics.startSession(this, "Podcast Episode");
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves the cache under the same file name that the LOADED broadcast is compared with.
		if (cacheService != null) {
			cacheService.startSaving("Podcast723_cache.dat");
		}
		else {
			Intent saveIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, 
					getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast723_cache.dat");
			startService(saveIntent);
		}
		
		// Unbinding also when only the binding flag is set releases a bind that is still in
		// progress. audioService is set to null, so later calls take their null paths.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		
		// Cleared so that getSeekBar, setStatus and setStatusText look the views up again after
		// the next start.
		this.statusView = null;
		this.seekBar = null;
		
		LifecycleTracker.onStop(this);
		
		Analytics.endSession(this);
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
	
	/**
	 * Returns the seek bar, finding it on first use or after onStop has cleared it. It gives null
	 * if the layout has no such view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}

	/**
	 * Returns the cache's status for the file, or defaultStatus when no cache service is bound or
	 * the cache reports NONE. For example, unbound with default PLAYING gives PLAYING, while bound
	 * with DOWNLOADED gives DOWNLOADED.
	 */
	final CacheStatus getStatusOrDefault(String fileName, CacheStatus defaultStatus) {
		CacheStatus status = defaultStatus;
		if (cacheService != null) {
			status = cacheService.getStatus(fileName);
		}
		return status == CacheStatus.NONE ? defaultStatus : status;
	}

	/**
	 * Shows the playlist item at track. It sets trackIndex, fills the title, position, date and
	 * description views, loads the cache status and stored progress, sets the bar's range,
	 * refreshes the menus and mirrors the service's playback state. An index that gives no item
	 * changes nothing.
	 */
	void showTrack(int track) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(track);
			if (item != null) {
				trackIndex = track;
				
				String title = item.getTitle();
				String description = item.getDescription();
				String artist = "";
				String date = "";
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date publishDate = DateParser.parse(item.getDate());
					Date now = new Date();
					if (publishDate != null) {
						// A parsed publish date is shown relative to now in abbreviated form. A
						// date that cannot be parsed is shown as given.
						date = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						date = item.getDate();
					}
				}
				
				TextView titleView = (TextView)findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				
				{
					TextView textView = (TextView)findViewById(R.id.track_text);
					if (trackIndex != -1 && playlist != null) {
						// x_of_y is 1-based. For example, trackIndex 0 in a 5-item playlist gives
						// the arguments 1 and 5.
						String message = getString(R.string.x_of_y, trackIndex+1, playlist.size());
						if (textView != null) {
							textView.setText(message);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
								
				{
					TextView textView = (TextView)findViewById(R.id.date_text);
					if (date != null && date.length() > 0) {
						if (textView != null) {
							textView.setText(date);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
				
				TextView descriptionView = (TextView)findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) {
						descriptionView.setText(description);
					}
					else {
						// A null description shows the no_description text. An empty one is shown
						// as it is.
						descriptionView.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistView = (TextView)findViewById(R.id.artist_heading);
				View lineView = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistView != null) {
						artistView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				refreshStatus(item.getUri());
				refreshProgress(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					if (getSeekBar() != null) {
						// The duration is in seconds and the bar in milliseconds, so 300 s gives a
						// max of 300000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				
				updateGotoTrackItem();
				updateMenuItems();

				// Applies the same state mapping as STATE_CHANGED in AudioServiceReceiver, using
				// the service's current state at the moment a track is shown.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());
					PlaybackState state = audioService.getPlayerState();
					if (state == PlaybackState.Playing) {
						updateSeekBar();
						stopBlinking();
						setStatus(getStatusOrDefault(getCurrentFilename(), CacheStatus.PLAYING));
					}
					else if (state == PlaybackState.Paused) {
						startBlinking();
						setStatus(CacheStatus.PAUSED);
					}
					else if (state == PlaybackState.Stopped) {
						resetSeekBar();
						stopBlinking();
						setStatus(getStatusOrDefault(getCurrentFilename(), CacheStatus.STOPPED));
					}
					else if (state == PlaybackState.Preparing) {
						stopBlinking();
						if (playlist != null) {
							AudioItem shownItem = playlist.getItem(trackIndex);
							if (shownItem != null && shownItem.isRemote() && !(cacheService != null && cacheService.isCached(shownItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, actionBarIndex) + ")", "Show Track", title);
			}
		}
	}

	/**
	 * Starts the playback service with the intent and then binds with the same intent if not yet
	 * bound. When already bound, the bar is refreshed at once instead.
	 */
	private void startAndBind(Intent startIntent) {
		startService(startIntent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}
	
	private static void addMenuItem(ContextMenu menu, int id, int stringId) {
		// Skips an id that is already in the menu, so adding the same entry from two branches
		// leaves only one item.
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, stringId);
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}

		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	void setStatus(CacheStatus status) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		if (statusView != null) {
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusView.setText("");
			}
			else {
				statusView.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Plays the shown track. It hands the playlist to a bound service, then sends PLAY with the
	 * bar position as SEEK_TO for local files, assets, cached remote files or stream mode;
	 * otherwise it starts a download that plays when done. An invalid index, or an item that is
	 * neither local, an asset nor a non-live remote file, starts nothing.
	 */
	void playTrack(PlayMode playMode) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				// The service gets this playlist before PLAY arrives, so TRACK_INDEX refers to
				// this playlist.
				audioService.setManualControl(true);
			}
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, 
							getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					// The bar position is sent as SEEK_TO and also stored as progress, so playback
					// starts where the bar stands. For example, a bar at 90000 starts 1:30 into
					// the file.
					int seekTo = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
					if (cacheService != null) {
						cacheService.setProgress(item.getUri(), seekTo);
					}
					setStatus(CacheStatus.PLAYING);
					startAndBind(playIntent);
				}
				else if (!item.isLiveStream() && item.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(item.getUri())) {
							Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, 
									getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
							cacheService.setProgress(item.getUri(), seekTo);
							// Shows PLAYING, unless the service is already streaming this same
							// track, in which case STREAMING is shown.
							if (audioService == null || !isCurrentTrack(audioService.getCurrentItem().getUri()) || !audioService.isStreaming()) {
								setStatus(CacheStatus.PLAYING);
							}
							else {
								setStatus(CacheStatus.STREAMING);
							}
							startAndBind(playIntent);
						}
						else if (playMode == PlayMode.STREAM) {
							Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, 
									getApplicationContext(), AudioService.class);
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							int seekTo = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
							cacheService.setProgress(item.getUri(), seekTo);
							// Shows STREAMING, unless the service is already playing this track
							// from a local file.
							if (audioService == null || !isCurrentTrack(audioService.getCurrentItem().getUri()) || !audioService.isPlayingLocalFile()) {
								setStatus(CacheStatus.STREAMING);
							}
							else {
								setStatus(CacheStatus.PLAYING);
							}
							startAndBind(playIntent);
						}
						else if (canDownload(item.getUri())) {
							String fileName = item.getUri();
							if (fileName != null && fileName.length() > 0) {
								// A download needs external storage. Without it, a toast is shown
								// and nothing starts.
								if (StorageUtils.isExternalStorageAvailable()) {
									cacheService.setProgress(item.getUri(), getSeekPosition());
									boolean started = cacheService.download(fileName, false, true);
									if (!started) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								}
								else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					else {
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * True only with a bound cache whose status for the file is none of QUEUED, DOWNLOADING,
	 * DOWNLOADED or PLAYING. For example, NONE, CANCELLED or ERROR allows a new download.
	 */
	private boolean canDownload(String fileName) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileName);
			result = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING 
				&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING; 
		}
		return result;
	}

	/**
	 * True when the bound service's playlist has the same source as this one, whatever track it is
	 * playing.
	 */
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
	}

	/**
	 * False when no cache service is bound.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		boolean result = false;
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileName);
			result = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		}
		return result;
	}

	/**
	 * Like isPlayingCurrentPlaylist, but the service's track index must also equal trackIndex. It
	 * says nothing about whether audio is actually running.
	 */
	private boolean isPlayingCurrentTrack() {
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist()) &&
			audioService.getTrackIndex() == trackIndex;
	}

	/**
	 * Compares a path with the shown track's URI. A null or empty path never matches.
	 */
	final boolean isCurrentTrack(String path) {
		return path != null && path.length() > 0 && path.equals(getCurrentFilename());
	}

	/**
	 * Acts only when the service is on this playlist and track. It marks the file PAUSED in the
	 * cache before sending PAUSE.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && 
				playlist.isSameSource(audioService.getPlaylist()) && 
				audioService.getTrackIndex() == trackIndex) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentFilename(), CacheStatus.PAUSED);
			}
			Intent pauseIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, 
					getApplicationContext(), AudioService.class);
			startService(pauseIntent);
		}
	}

	/**
	 * Sets free text on the status line, bypassing the status labels that setStatus uses.
	 */
	final void setStatusText(String text) {
		if (statusView == null) {
			statusView = (TextView)findViewById(R.id.status_text);
		}
		if (statusView != null) {
			statusView.setText(text);
		}
	}

	/**
	 * Bar position in milliseconds, or 0 when there is no bar.
	 */
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}

	/**
	 * Without a bound cache, the status line keeps its current text.
	 */
	final void refreshStatus(String fileName) {
		if (cacheService != null) {
			setStatus(cacheService.getStatus(fileName));
		}
	}

	/**
	 * Returns "" when there is no playlist or no shown track, and every match against broadcast URIs rejects an
	 * empty string.
	 */
	final String getCurrentFilename() {
		AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Puts the cache's stored position for fileName onto the bar and the time label.
	 */
	final void refreshProgress(String fileName) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(fileName);
			// A stored progress of 0 leaves the seek bar unchanged. The bar's max is raised to the
			// progress when needed, since play sends the bar's position as SEEK_TO.
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setMax(Math.max(seekBar.getMax(), progress));
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}

	/**
	 * Toggles the goto-track action and rebuilds the menu only when its visibility actually
	 * changes, so repeated state broadcasts cause no rebuild.
	 */
	final void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean show = audioService != null && trackIndex != -1 &&
				isPlayingCurrentPlaylist() && (playlist != null && playlist.getCurrentIndex() != trackIndex);
			if (visible != show) {
				gotoTrackItem.setVisible(show);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility as onPrepareOptionsMenu does, and
	 * invalidates the menu once, only if any item changed. The receivers and showTrack call it.
	 */
	final void updateMenuItems() {
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String fileName = getCurrentFilename();
			AudioItem item = playlist.getItem(trackIndex);
			boolean show = item != null && item.isRemote() && !cacheService.isCached(fileName);
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = show && canDownload(fileName);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				// Here cancel shows for DOWNLOADING only, while onPrepareOptionsMenu also shows it
				// for QUEUED.
				boolean newVisible = show && (cacheService != null && cacheService.getStatus(fileName) == CacheStatus.DOWNLOADING);
				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = item != null && item.isRemote() && cacheService.isCached(fileName);
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					invalidate = true;
				}
			}
		}
		else {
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
		if (invalidate) invalidateOptionsMenu();
	}

	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * Puts the bar and the time label back to zero without changing the bar's max.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Looks the bar up again on each call. With a prepared service on this playlist and track,
	 * range and position come from the player, and an update is posted while it plays. Otherwise
	 * the cache's stored progress for the shown item fills the bar.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean matches = playlist != null && playlist.isSameSource(audioService.getPlaylist()) &&
				audioService.getTrackIndex() == trackIndex;
			if (audioService.isPrepared() && matches) {
				// Both the duration and the position from the service are in milliseconds,
				// matching the bar.
				seekBar.setMax(audioService.getDuration());
				int seekPos = audioService.getPosition();
				if (seekPos > 0) {
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int totalTime = audioService.getDuration();
				if (totalTime > 0) {
					setTotalTime(TimeFormatter.formatMillis(totalTime));
				}
				else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// Posted on the bar with a 1000 ms delay, and only while the service is
					// playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
				if (cacheService != null && item != null) {
					int progress = cacheService.getProgress(item.getUri());
					if (progress > 0) {
						seekBar.setMax(Math.max(seekBar.getMax(), progress));
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.formatMillis(progress));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			
			// A new listener is attached on every call.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener6(this));
			// The pause button shows only when the service is playing this very track.
			updatePlayPauseButtons(audioService.isPlaying() && matches);
		}
	}

	final void startBlinking() {
		if (progressTask != null) {
			progressTask.start();
		}
	}

	/**
	 * Needs currentTimeView to have been found already. It then stops the task and makes the time
	 * visible, so the view is not left hidden in the middle of a blink. Before the view is found,
	 * nothing is stopped.
	 */
	final void stopBlinking() {
		if (progressTask != null && currentTimeView != null) {
			progressTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
}
