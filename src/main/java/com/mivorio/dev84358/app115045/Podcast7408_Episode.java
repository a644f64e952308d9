/*
 * Drives a screen that shows one podcast episode from a shared playlist and lets the user play,
 * stream, download, cancel, rewind or delete it. The activity talks to two services directly
 * through fields when they are set (AudioService for playback, AudioCacheService for caching and
 * downloads); when the cache reference is null, some actions fall back to starting
 * AudioCacheService with an intent. onStart fetches the playlist, shows a track, binds both
 * services and registers three broadcast receivers, and onStop saves the cache, unbinds and
 * unregisters. User actions go out as calls or intents. Service broadcasts come back through the
 * receivers, which update the status text, seek bar, control buttons and menu items. Most helpers
 * work on the track at index currentTrack, so that index has to be set before they run.
 */
package com.mivorio.dev84358.app115045;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

/**
 * Several fields are package-private rather than private because the nested receivers and the
 * listener, runnable and connection objects built in the constructor read or write them.
 */
public class Podcast7408_Episode extends SherlockActivity {

	/**
	 * Registered in onStart only while null, then unregistered and nulled in onStop, so each
	 * start/stop pair registers it once.
	 */
	private Podcast7408_Episode.AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * Cache service the activity calls directly. It is null before it is set and again after
	 * onStop, and the menu handlers then fall back to sending intents to AudioCacheService.
	 */
	AudioCacheService audioCache;

	/**
	 * audioCacheBound and audioCacheBinding together guard binding: onStart binds only when both
	 * are false, and onStop unbinds when either is true.
	 */
	boolean audioCacheBound;

	private boolean audioCacheBinding;

	boolean audioCacheFlag;

	/**
	 * Playback service reference. Most methods test it for null or go through
	 * isCurrentTrackPlaying / isCurrentTrackActive, which do.
	 */
	AudioService audioService;

	/**
	 * When false, onCreateContextMenu adds no download entries and onPrepareOptionsMenu hides the
	 * download, cancel and delete items.
	 */
	private static boolean downloadEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * The four option items are captured in onCreateOptionsMenu and stay null until the menu has
	 * been created, so every user checks them.
	 */
	private MenuItem gotoTrackItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	/**
	 * Looked up lazily by the receivers and shown or hidden as download broadcasts arrive.
	 */
	ProgressBar downloadProgress;

	/**
	 * Progress and max are in milliseconds. onStop nulls this field, and getSeekBar, resetProgress
	 * and updateProgress look the view up again.
	 */
	SeekBar seekBar;

	TextView currentTimeText;

	private TextView totalTimeText;

	private TextView statusText;

	private ImageView frostingImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private View buttonsView;

	/**
	 * Same bound/binding pair as for the cache service. startAudioService sets audioBinding too,
	 * so onStop unbinds a connection that is still pending.
	 */
	boolean audioBound;

	private boolean audioBinding;

	private Podcast7408_Episode.AudioServiceReceiver audioServiceReceiver;

	/**
	 * Stays -1 until onCreate asks ActionBarHelper for an index. A negative result makes the
	 * action bar use the app name as its title.
	 */
	int themeId = -1;

	private Podcast7408_Episode.FileDownloaderReceiver fileDownloaderReceiver;

	/**
	 * Index into playlist of the episode on screen, with -1 meaning none. loadTrack changes it
	 * only when the playlist has an item at the new index.
	 */
	int currentTrack;

	/**
	 * Never set to true in this class, so onCreateOptionsMenu removes the share item.
	 */
	private boolean shareEnabled;

	Playlist playlist;

	/**
	 * Starts as STREAM and is replaced from PodcastPreferences in each onStart. The context menu's
	 * plain Play entry passes it to playTrack.
	 */
	PlayMode playMode;

	/**
	 * Used only to post a delayed runnable after a DELETED broadcast for the current episode.
	 */
	final Handler handler;

	private EpisodePlayClickListener6 playClickListener;

	private EpisodeToggleClickListener pauseClickListener;

	private ServiceConnection audioConnection;

	private ServiceConnection audioCacheConnection;

	/**
	 * Started by showPausedState and stopped by showPreparingState and onDestroy.
	 */
	private RepeatingTask loadingIndicator;

	/**
	 * Posted on the seek bar one second ahead by updateProgress while the service reports that it
	 * is playing.
	 */
	Runnable progressUpdater;

	/**
	 * Listeners and connections are created once here. unbindService must get the same
	 * ServiceConnection object that bindService got, and these fields keep that object for the
	 * activity's lifetime.
	 */
	public Podcast7408_Episode() {
		currentTrack = -1;
		shareEnabled = false;
		playMode = PlayMode.STREAM;
		handler = new Handler();
		playClickListener = new EpisodePlayClickListener6(this, (byte) 0);
		pauseClickListener = new EpisodeToggleClickListener(this, (byte) 0);
		audioConnection = new EpisodePlaybackServiceConnection2(this);
		audioCacheConnection = new EpisodeCacheServiceConnection5(this);
		loadingIndicator = new RepeatingTask(new EpisodeToggleVisibilityRunnable2(this));
		progressUpdater = new EpisodeProgressRunnable5(this);
	}

	/**
	 * Lazy lookup. It returns null when the layout has no seek bar, and callers then use the
	 * seekBar field directly after a non-null check.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Returns the cache's status for uri, or fallback when the cache is unbound or reports NONE.
	 * Example: cache says DOWNLOADED with fallback PLAYING gives DOWNLOADED; with no cache bound
	 * it gives PLAYING.
	 */
	final CacheStatus statusOr(String uri, CacheStatus fallback) {
		CacheStatus status = audioCache == null ? CacheStatus.NONE : audioCache
				.getStatus(uri);
		if (status == CacheStatus.NONE)
			status = fallback;
		return status;
	}

	/**
	 * Shows the track at index trackIndex in every view and syncs the controls with the service. If the
	 * playlist is missing or has no item at trackIndex, nothing changes, not even currentTrack.
	 */
	void loadTrack(int trackIndex) {
		// Starts empty so that an item with no date leaves the date view hidden further down.
		String dateLabel = "";
		if (playlist != null) {
			AudioItem audioitem = playlist.getItem(trackIndex);
			if (audioitem != null) {
				// Set before any view is filled, because getCurrentUri, updateMenuItems and the
				// status helpers below all read the item at currentTrack.
				currentTrack = trackIndex;
				String title = audioitem.getTitle();
				String description = audioitem.getDescription();
				if (audioitem.getDate() != null && audioitem.getDate().length() > 0) {
					// A parsable date is shown as relative time against now; when DateParser
					// returns null, the raw date string is shown as it is.
					Date date = DateParser.parse(audioitem.getDate());
					Date now = new Date();
					if (date != null)
						dateLabel = DateUtils.getRelativeTimeSpanString(date.getTime(),
								now.getTime(), 60000L, 327680).toString();
					else
						dateLabel = audioitem.getDate();
				}
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null)
					titleText.setText(title);
				TextView trackText = (TextView) findViewById(R.id.track_text);
				if (currentTrack == -1 || playlist == null) {
					if (trackText != null)
						trackText.setVisibility(View.GONE);
				} else {
					// The label is one-based: with currentTrack 0 in a 12-item playlist, x_of_y
					// gets 1 and 12.
					String trackLabel = getString(R.string.x_of_y, new Object[] {
							Integer.valueOf(currentTrack + 1),
							Integer.valueOf(playlist.size()) });
					if (trackText != null) {
						trackText.setText(trackLabel);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				TextView dateText = (TextView) findViewById(R.id.date_text);
				// The date view is shown only when a non-empty label was built, otherwise it is
				// set to GONE.
				if (dateLabel != null && dateLabel.length() > 0) {
					if (dateText != null) {
						dateText.setText(dateLabel);
						dateText.setVisibility(View.VISIBLE);
					}
				} else if (dateText != null)
					dateText.setVisibility(View.GONE);
				// A null description shows the no_description string instead of leaving the
				// previous episode's text.
				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null)
					if (description != null)
						descriptionText.setText(description);
					else
						descriptionText.setText(getString(R.string.no_description));
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				if ("".length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText("");
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				// The cache status comes first, then any saved position in milliseconds from the
				// cache is restored onto the seek bar.
				updateStatus(audioitem.getUri());
				restoreProgress(audioitem.getUri());
				// Item durations are in seconds and the bar works in milliseconds. A 95 s episode
				// gives a total label from formatSeconds(95) and a bar max of 95000. A duration of
				// 0 leaves both as they were.
				if (audioitem.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(audioitem.getDuration()));
					if (getSeekBar() != null)
						seekBar.setMax(audioitem.getDuration() * 1000);
				}
				// Menu visibility depends on the new currentTrack, so it is recomputed only after
				// the index has changed.
				updateGotoItem();
				updateMenuItems();
				// Applies the service's current state to the new track with the same branches that
				// AudioServiceReceiver uses for a STATE_CHANGED broadcast.
				if (audioService != null) {
					updateControlButtons(audioService.isPlaying());
					PlaybackState playbackstate = audioService.getPlayerState();
					// Playing: refresh the bar, stop the loading indicator, and show the cache's
					// own status if it has one, else PLAYING.
					if (playbackstate == PlaybackState.Playing) {
						updateProgress();
						showPreparingState();
						showStatus(statusOr(getCurrentUri(), CacheStatus.PLAYING));
					} else if (playbackstate == PlaybackState.Paused) {
						// Paused starts the loading indicator, which the other states stop.
						showPausedState();
						showStatus(CacheStatus.PAUSED);
					} else if (playbackstate == PlaybackState.Stopped) {
						// Stopped rewinds the bar to 0 and the label to 0:00 before the status is
						// shown.
						resetProgress();
						showPreparingState();
						showStatus(statusOr(getCurrentUri(), CacheStatus.STOPPED));
					} else if (playbackstate == PlaybackState.Preparing) {
						// The buffering text appears only for a remote item that is not in the
						// cache or when no cache is bound; a local or cached file shows no status
						// while preparing.
						showPreparingState();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							if (currentItem != null && currentItem.isRemote()
									&& (audioCache == null || !audioCache.isCached(currentItem
											.getUri())))
								setStatusText(getString(R.string.buffering));
						}
					}
				}
				// The event category includes the activity title resolved from themeId, so a
				// themeId of -1 gives a different category string.
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track",
						title);
			}
		}
	}

	/**
	 * startService runs before any bind, so the service is started and not only bound. If it is
	 * already bound, no new bind is made and the views are refreshed at once instead.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, 1);
		} else {
			updateProgress();
		}
	}

	/**
	 * Skips an id the menu already holds, so each action appears at most once.
	 */
	private static void addMenuItem(ContextMenu contextmenu, int itemId, int titleRes) {
		if (contextmenu.findItem(itemId) == null)
			contextmenu.add(0, itemId, 0, titleRes);
	}

	/**
	 * STOPPED and READY clear the status line; every other status shows its own label from
	 * getLabel.
	 */
	void showStatus(CacheStatus status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
	}

	void playTrack(PlayMode playmode) {
		// Does nothing unless currentTrack is a valid index of a non-null playlist.
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// The service gets the whole playlist and is put under manual control before the PLAY
			// intent, so the TRACK_INDEX extra refers to the playlist it now holds.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setManualControl(true);
			}
			AudioItem audioitem = playlist.getItem(currentTrack);
			if (audioitem != null) {
				String uri;
				// Local files and assets play at once. Remote items go through the cache branch
				// below. Items that are live streams match neither branch, so this method sends
				// nothing for them.
				if (audioitem.isLocalFile() || audioitem.isAsset()) {
					Intent playIntent = new Intent(
							"com.mivorio.dev84358.app115045.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
							currentTrack);
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE",
							2);
					// Playback starts from the seek bar's position, in ms or 0 without a bar, and
					// the cache stores that same position for the item.
					int position = getSeekPosition();
					playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", position);
					if (audioCache != null)
						audioCache.setProgress(audioitem.getUri(), position);
					showStatus(CacheStatus.PLAYING);
					startAudioService(playIntent);
				} else if (!audioitem.isLiveStream() && audioitem.isRemote()) {
					// Remote items need the bound cache: it decides between playing a cached copy,
					// streaming or downloading.
					if (audioCache != null) {
						// Already cached: play the local copy with the same extras as above.
						if (audioCache.isCached(audioitem.getUri())) {
							Intent playIntent = new Intent(
									"com.mivorio.dev84358.app115045.audio.action.PLAY",
									null, getApplicationContext(), AudioService.class);
							playIntent.putExtra(
									"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
									currentTrack);
							playIntent.putExtra(
									"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO",
									position);
							audioCache.setProgress(audioitem.getUri(), position);
							// Shows PLAYING unless the service is already on this same file and
							// streaming it, in which case STREAMING stays on screen.
							if (audioService == null
									|| !isCurrentFile(audioService.getCurrentItem().getUri())
									|| !audioService.isStreaming())
								showStatus(CacheStatus.PLAYING);
							else
								showStatus(CacheStatus.STREAMING);
							startAudioService(playIntent);
						} else if (playmode == PlayMode.STREAM) {
							// Stream mode on an uncached item: playback starts without waiting for
							// a download.
							Intent playIntent = new Intent(
									"com.mivorio.dev84358.app115045.audio.action.PLAY",
									null, getApplicationContext(), AudioService.class);
							playIntent.putExtra(
									"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
									currentTrack);
							playIntent.putExtra(
									"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							int position = getSeekPosition();
							playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO",
									position);
							audioCache.setProgress(audioitem.getUri(), position);
							// Mirror of the cached case: STREAMING unless the service is already
							// playing this file from a local copy.
							if (audioService == null
									|| !isCurrentFile(audioService.getCurrentItem().getUri())
									|| !audioService.isPlayingLocalFile())
								showStatus(CacheStatus.STREAMING);
							else
								showStatus(CacheStatus.PLAYING);
							startAudioService(playIntent);
						} else if (canDownload(audioitem.getUri())) {
							// Any other mode downloads first. canDownload must have allowed it,
							// and the uri must be non-empty and external storage available.
							uri = audioitem.getUri();
							if (uri != null && uri.length() > 0)
								if (StorageUtils.isExternalStorageAvailable()) {
									int position = getSeekPosition();
									audioCache.setProgress(audioitem.getUri(), position);
									// Same arguments as the download-and-play context entry. A
									// false return only produces a toast, and the saved position
									// stays set.
									if (!audioCache.download(
											uri,
											false,
											true))
										Toast.makeText(
												this,
												R.string.error_unable_to_start_download,
												1).show();
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available,
											1).show();
								}
						}
					} else {
						// Without the cache service, remote items cannot be played from here, and
						// only a toast is shown.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * With playing true the pause button shows and a tap on the button area pauses. With false the
	 * play button shows and a tap plays. 8 hides a view and 0 shows it.
	 */
	private void updateControlButtons(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(playing ? 8 : 0);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? 0 : 8);
	}

	/**
	 * True only when the cache is bound and the item is not QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. Example: NONE or PAUSED gives true, QUEUED gives false.
	 */
	private boolean canDownload(String uri) {
		boolean downloadable = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
					&& status != CacheStatus.DOWNLOADED
					&& status != CacheStatus.PLAYING)
				downloadable = true;
		}
		return downloadable;
	}

	/**
	 * Checks only that the service holds this activity's playlist, with no test of the track index
	 * or of whether audio is playing.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null
				&& playlist.matchesId(audioService.getPlaylistId());
	}

	/**
	 * False whenever the cache is unbound; otherwise true only for QUEUED or DOWNLOADING.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean queuedOrDownloading = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			if (status == CacheStatus.QUEUED
					|| status == CacheStatus.DOWNLOADING)
				queuedOrDownloading = true;
		}
		return queuedOrDownloading;
	}

	/**
	 * Stricter than isCurrentTrackPlaying: the service must also be on the track index shown here.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null
				&& playlist.matchesId(audioService.getPlaylistId())
				&& audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * An empty or null uri never matches, so the "" that getCurrentUri returns for a missing item
	 * cannot match an empty broadcast extra.
	 */
	final boolean isCurrentFile(String uri) {
		return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service is on this playlist and on the shown track. The cache is marked
	 * PAUSED before the PAUSE intent goes out.
	 */
	final void pausePlayback() {
		boolean active = false;
		if (audioService != null && playlist != null) {
			if (playlist.matchesId(audioService.getPlaylistId())
					&& audioService.getTrackIndex() == currentTrack)
				active = true;
			if (active) {
				if (audioCache != null)
					audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				startService(new Intent(
						"com.mivorio.dev84358.app115045.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class));
			}
		}
	}

	final void setStatusText(String text) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(text);
	}

	/**
	 * Position in milliseconds from the seek bar, or 0 when the layout has none.
	 */
	private int getSeekPosition() {
		int position = 0;
		if (getSeekBar() != null)
			position = seekBar.getProgress();
		return position;
	}

	/**
	 * Leaves the status line unchanged while the cache is unbound.
	 */
	final void updateStatus(String uri) {
		if (audioCache != null)
			showStatus(audioCache.getStatus(uri));
	}

	/**
	 * Returns "" rather than null when there is no playlist or no item at currentTrack. The
	 * receivers compare broadcast uris with this value.
	 */
	final String getCurrentUri() {
		String uri;
		AudioItem audioitem = playlist != null ? playlist.getItem(currentTrack) : null;
		if (audioitem != null)
			uri = audioitem.getUri();
		else
			uri = "";
		return uri;
	}

	/**
	 * Only a saved position above 0 is applied; 0 or a missing entry leaves the bar and label as
	 * they are.
	 */
	final void restoreProgress(String uri) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(uri);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTimeText(TimeFormatter.formatMillis(progress));
			}
		}
	}

	/**
	 * The go-to item is visible only when the service is set, a track is shown, the service holds
	 * this playlist and the playlist's current index differs from the shown one. Example: playlist
	 * current 3 and shown 5 gives visible. The menu is invalidated only when visibility flips.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean wasVisible = gotoTrackItem.isVisible();
			boolean visible = true;
			if (audioService == null || currentTrack == -1 || !isCurrentTrackPlaying()
					|| playlist != null && playlist.getCurrentIndex() == currentTrack)
				visible = false;
			if (wasVisible != visible) {
				gotoTrackItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(text);
	}

	/**
	 * Recomputes the download, cancel-download and delete items from the cache for the shown
	 * track. It collects changes and invalidates the options menu once, and only when at least one
	 * item flipped.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		if (audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem audioitem = playlist.getItem(currentTrack);
			boolean remoteUncached;
			// Download and cancel are offered only for remote items whose uri is not yet in the
			// cache.
			if (audioitem != null && audioitem.isRemote() && !audioCache.isCached(uri))
				remoteUncached = true;
			else
				remoteUncached = false;
			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean visible = false;
				if (remoteUncached) {
					// Download is visible when the item is remote, not cached and canDownload
					// allows it, for example status NONE.
					boolean downloadable = canDownload(uri);
					visible = false;
					if (downloadable)
						visible = true;
				}
				if (wasVisible != visible) {
					downloadItem.setVisible(visible);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean visible = false;
				if (remoteUncached) {
					// Cancel is visible while the cache reports DOWNLOADING for the uri.
					boolean downloading = false;
					if (audioCache != null)
						if (audioCache.getStatus(uri) == CacheStatus.DOWNLOADING)
							downloading = true;
					visible = downloading;
				}
				if (wasVisible != visible) {
					cancelDownloadItem.setVisible(visible);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean cached = false;
				// Delete tracks whether a remote item is cached; local files never show it.
				if (audioitem != null && audioitem.isRemote())
					cached = audioCache.isCached(getCurrentUri());
				if (wasVisible != cached) {
					deleteItem.setVisible(cached);
					changed = true;
				}
			}
		} else {
			// Without a cache or a playlist, all three items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}
		if (changed)
			invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(text);
	}

	/**
	 * Looks the seek bar up directly instead of through getSeekBar, with the same effect, and
	 * resets both bar and label even if the bar is missing.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Refreshes the bar, labels, seek listener and buttons from the service. Without a seek bar or
	 * a bound service it does nothing at all.
	 */
	final void updateProgress() {
		boolean playing = true;
		// Always looked up again, since onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean onShownTrack;
			// playing starts as true, so onShownTrack is true only when the service holds this
			// playlist at currentTrack.
			if (playlist != null && playlist.matchesId(audioService.getPlaylistId())
					&& audioService.getTrackIndex() == currentTrack)
				onShownTrack = playing;
			else
				onShownTrack = false;
			// When the service has a prepared player on the shown track, the bar's max and
			// position and the total label come from the service, in milliseconds.
			if (audioService.isPrepared() && onShownTrack) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0)
					setTotalTimeText(TimeFormatter.formatMillis(duration));
				else
					setTotalTimeText("0:00");
				// While the service plays, progressUpdater runs on the bar one second later.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000L);
			} else {
				// Otherwise the bar shows the position saved in the cache for the shown item, or
				// 0.
				AudioItem audioitem = null;
				if (playlist != null)
					audioitem = playlist.getItem(currentTrack);
				if (audioCache != null && audioitem != null) {
					int progress = audioCache.getProgress(audioitem.getUri());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTimeText(TimeFormatter.formatMillis(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A new listener is attached on every call, replacing the previous one.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener9(this));
			// Buttons show pause only when the service is playing and on the shown track. Example:
			// paused on this track gives false, so the play button appears.
			if (!audioService.isPlaying() || !onShownTrack)
				playing = false;
			updateControlButtons(playing);
		}
	}

	final void showPausedState() {
		if (loadingIndicator != null)
			loadingIndicator.start();
	}

	/**
	 * Does nothing until currentTimeText has been looked up, for example by setCurrentTimeText.
	 * When it runs, it stops the indicator and makes the time label visible.
	 */
	final void showPreparingState() {
		if (loadingIndicator != null && currentTimeText != null) {
			loadingIndicator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * LifecycleTracker is told before finish, and no super call is made.
	 */
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the entries that onCreateContextMenu adds. Ids 11 to 19 are download and play,
	 * download, cancel, stream, play in the preferred mode, pause, stop, rewind and delete.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		boolean handled = false;
		switch (menuitem.getItemId()) {
		case 11: // '\013'
			// With the cache bound, it downloads with autoplay. Otherwise it asks
			// AudioCacheService to do so by intent with the uri and AUTOPLAY true.
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7408");
			handled = true;
			break;

		case 12: // '\f'
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			handled = true;
			break;

		// Cancel has no intent fallback and does nothing while the cache is unbound.
		case 13: // '\r'
			if (audioCache != null)
				audioCache.cancelDownload(getCurrentUri());
			handled = true;
			break;

		// Pause acts only when the service is on this playlist and track.
		case 16: // '\020'
			if (isCurrentTrackActive())
				pausePlayback();
			handled = true;
			break;

		case 14: // '\016'
			playTrack(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7408");
			handled = true;
			break;

		case 15: // '\017'
			playTrack(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7408");
			handled = true;
			break;

		// Stop needs the service only to hold this playlist; the shown track may be another one.
		case 17: // '\021'
			if (isCurrentTrackPlaying())
				startService(new Intent(
						"com.mivorio.dev84358.app115045.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			handled = true;
			break;

		// Rewind seeks the service to 0 and clears the saved position of the playlist's current
		// item. The bar is reset only when that item is also the one shown.
		case 18: // '\022'
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem audioitem = playlist.getCurrentItem();
					if (audioitem != null)
						audioCache.setProgress(audioitem.getUri(), 0);
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			handled = true;
			break;

		// Delete works through the bound cache or, when it is unbound, through a DELETE intent
		// carrying the uri.
		case 19: // '\023'
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}
			handled = true;
			break;

		default:
			handled = super.onContextItemSelected(menuitem);
			break;
		}
		return handled;
	}

	/**
	 * Sets up the views, click listeners, context-menu registration and action bar, and restores
	 * the track index from the saved bundle; playlist loading and binding are left to onStart.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.podcast_episode_podcast7408);
		Analytics.init(this);
		TextView statusView = (TextView) findViewById(R.id.status_text);
		if (statusView != null)
			try {
				int color = ColorParser.parseColor("#bebebe");
				statusView.setTextColor(color);
			} catch (IllegalArgumentException illegalargumentexception) {
			}
		// The play button, the pause button and the surrounding buttons area all open the same
		// context menu on long press.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			registerForContextMenu(buttonsView);
		// The activity index is looked up only once per instance, since later calls see themeId
		// already set.
		if (themeId == -1)
			themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast7408");
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			ActionBarHelper.setHomeButton(actionbar, true, themeHelper.getDrawableId(this,
					"button_grid"));
			if (themeId >= 0)
				ActionBarHelper.setTitle(actionbar, ActionBarHelper
						.getActivityTitle(this, themeId));
			else
				ActionBarHelper.setTitle(actionbar, getString(R.string.app_name));
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);
		// Reads back the index saved under "Track" by onSaveInstanceState; Bundle.getInt gives 0
		// when the key is absent.
		if (bundle != null) {
			currentTrack = bundle.getInt("Track");
			if (playlist != null && currentTrack != -1)
				loadTrack(currentTrack);
		}
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast7408_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		LifecycleTracker.onCreate(this);
		setVolumeControlStream(3);
	}

	/**
	 * Builds the long-press menu from the shown item's state. Without a bound cache or a playlist
	 * it shows only the header.
	 */
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		if (contextmenu != null) {
			contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				AudioItem audioitem = playlist.getItem(currentTrack);
				// Remote items not yet cached get download, cancel and stream actions, plus pause
				// and stop when the service is on this track.
				if (audioitem != null && audioitem.isRemote()
						&& !audioCache.isCached(getCurrentUri())) {
					// Both download entries need downloads enabled and an item that is not already
					// queued, downloading, downloaded or playing.
					if (downloadEnabled && canDownload(getCurrentUri())) {
						addMenuItem(contextmenu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(contextmenu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri()))
						addMenuItem(contextmenu, 13, R.string.audio_context_menu_cancel_download);
					String uri = getCurrentUri();
					// Stream is offered unless the cache already reports STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED. Example: status NONE adds it, STREAMING does
					// not.
					boolean streamable = false;
					if (audioCache != null) {
						streamable = true;
						CacheStatus status = audioCache.getStatus(uri);
						if (status == CacheStatus.STREAMING
								|| status == CacheStatus.DOWNLOADING
								|| status == CacheStatus.DOWNLOADED
								|| status == CacheStatus.PLAYING
								|| status == CacheStatus.PAUSED)
							streamable = false;
					}
					if (streamable)
						addMenuItem(contextmenu, 14, R.string.audio_context_menu_stream);
					// Pause needs the service playing the shown track; stop also accepts paused.
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(contextmenu, 16, R.string.audio_context_menu_pause);
					if (isCurrentTrackActive()
							&& (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(contextmenu, 17, R.string.audio_context_menu_stop);
				} else if (audioService != null) {
					// Local or cached items get Play, which uses playMode, unless the shown track
					// is already playing.
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(contextmenu, 15, R.string.audio_context_menu_play);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(contextmenu, 16, R.string.audio_context_menu_pause);
					if (isCurrentTrackActive()
							&& (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(contextmenu, 17, R.string.audio_context_menu_stop);
				} else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					// With no service bound, Play is still offered, and playTrack sends the intent
					// that starts and binds the service.
					addMenuItem(contextmenu, 15, R.string.audio_context_menu_play);
				}
				// Rewind appears only once the bar has moved past 0, using the field as last
				// looked up.
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(contextmenu, 18, R.string.audio_context_menu_rewind);
				// Delete is offered for any cached item, remote or not.
				if (audioCache.isCached(getCurrentUri()))
					addMenuItem(contextmenu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	/**
	 * Dialog id 0 comes from DialogFactory, and onPrepareDialog prepares that same id.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0: // '\0'
			dialog = DialogFactory.createDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Captures the download, cancel, delete and go-to items for later visibility changes, and
	 * builds the share intent only when sharing is enabled.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share text has the title, then artist, album and date in parentheses, then
				// the uri. Example: title "Ep 5", artist "A", album "B", no date gives "Ep 5 (A,
				// B) " followed by the uri.
				ShareActionProvider shareactionprovider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareactionprovider.setShareHistoryFileName("share_history.xml");
				String shareText = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem audioitem = playlist.getItem(currentTrack);
					if (audioitem != null) {
						title = audioitem.getTitle();
						String artist = audioitem.getArtist();
						String album = audioitem.getAlbum();
						String rawDate = audioitem.getDate();
						boolean hasArtist;
						boolean hasAlbum;
						boolean hasDate;
						if (artist != null && artist.length() > 0)
							hasArtist = true;
						else
							hasArtist = false;
						if (album != null && album.length() > 0)
							hasAlbum = true;
						else
							hasAlbum = false;
						if (rawDate != null && rawDate.length() > 0)
							hasDate = true;
						else
							hasDate = false;
						// The parenthesised part is added only when at least one of artist, album
						// or date is non-empty.
						if (hasArtist || hasAlbum || hasDate) {
							title = title + " (";
							if (hasArtist) {
								title = title + artist;
								if (hasAlbum)
									title = title + ", " + album;
								if (hasDate) {
									Date date = DateParser.parse(rawDate);
									if (date != null)
										title = title
												+ ", "
												+ DateUtils
														.formatDateTime(
																this,
																date.getTime(),
																524304);
								}
							} else if (hasAlbum) {
								title = title + album;
								if (hasDate) {
									Date date = DateParser.parse(rawDate);
									if (date != null)
										title = title
												+ ", "
												+ DateUtils
														.formatDateTime(
																this,
																date.getTime(),
																524304);
								}
							} else if (hasDate) {
								// With only a date, the formatted date follows "(" directly, with
								// no comma.
								Date date = DateParser.parse(rawDate);
								if (date != null)
									title = title
											+ DateUtils
													.formatDateTime(this,
															date.getTime(),
															524304);
							}
							title = title + ")";
						}
						shareText = title + " " + audioitem.getUri();
					}
				} else {
					// Without a playlist, only the activity title is shared.
					shareText = title;
				}
				// A plain-text SEND intent whose text wraps shareText in the listening_to string.
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT",
						getString(R.string.listening_to, new Object[] { shareText }));
				shareactionprovider.setShareIntent(intent);
			}
		} else {
			// The share item is removed from the menu rather than hidden.
			menu.removeItem(R.id.share);
		}
		// ActionBarHelper may add its own items after this screen's menu has been inflated.
		ActionBarHelper.addMenuItems(menuinflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the repeating indicator, then drops the frosting image's drawables so the view holds
	 * no images after destroy.
	 */
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		loadingIndicator.stop();
		super.onDestroy();
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	/**
	 * Adopts the new intent. The manager's playlist replaces the current one only when it is
	 * non-null, and a TRACK_INDEX of -1 keeps the shown track.
	 */
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast7408_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
				playlist = newPlaylist;
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1)
				loadTrack(trackIndex);
		}
	}

	/**
	 * Same actions as the context menu, keyed by menu resource ids instead of numbers. Anything
	 * unmatched goes to ActionBarHelper, then to super.
	 */
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean handled = true;
		switch (menuitem.getItemId()) {
		// The option download never autoplays, with or without the bound cache.
		case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent downloadIntent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				downloadIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;

		case R.id.cancel_download:
			if (audioCache != null)
				audioCache.cancelDownload(getCurrentUri());
			break;

		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				Intent deleteIntent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				startService(deleteIntent);
			}
			break;

		// Rewind works as in the context menu: service seek, saved position of the playlist's
		// current item, and a bar reset only for the active track.
		case R.id.rewind:
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem audioitem = playlist.getCurrentItem();
					if (audioitem != null)
						audioCache.setProgress(audioitem.getUri(), 0);
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;

		case R.id.stop:
			if (isCurrentTrackPlaying())
				startService(new Intent(
						"com.mivorio.dev84358.app115045.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			break;

		// Jumps to the playlist's current index and shows a toast when there is none (-1) or no
		// playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1)
					loadTrack(currentIndex);
				else
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;

		// Returns false only when neither ActionBarHelper nor super handles the item.
		default:
			if (!ActionBarHelper.handleMenuItem(this, menuitem))
				if (!super.onOptionsItemSelected(menuitem))
					handled = false;
			break;
		}
		return handled;
	}

	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0)
			DialogFactory.prepareDialog(dialog);
	}

	/**
	 * Sets option visibility from scratch every time the menu is prepared.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			// Go-to is visible only when the service holds this playlist, the playlist has a
			// current index and that index differs from currentTrack. Example: current 2 and shown
			// 2 gives hidden.
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matchesId(audioService.getPlaylistId());
				int currentIndex = playlist.getCurrentIndex();
				boolean visible = false;
				if (samePlaylist) {
					boolean hasCurrent = currentIndex != -1;
					visible = false;
					if (hasCurrent) {
						boolean otherTrack = currentIndex != currentTrack;
						visible = false;
						if (otherTrack)
							visible = true;
					}
				}
				gotoTrackItem.setVisible(visible);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Download, cancel and delete need downloads enabled, a bound cache and a playlist;
		// otherwise all three are hidden.
		if (downloadEnabled && audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem audioitem = playlist.getItem(currentTrack);
			boolean remoteUncached;
			if (audioitem != null && audioitem.isRemote() && !audioCache.isCached(uri))
				remoteUncached = true;
			else
				remoteUncached = false;
			if (downloadItem != null)
				downloadItem.setVisible(remoteUncached && canDownload(uri));
			// Cancel is shown for remote uncached items that are QUEUED or DOWNLOADING.
			if (cancelDownloadItem != null) {
				boolean queuedOrDownloading = false;
				if (remoteUncached)
					queuedOrDownloading = isQueuedOrDownloading(uri);
				cancelDownloadItem.setVisible(queuedOrDownloading);
			}
			if (deleteItem != null) {
				boolean cached = false;
				if (audioitem != null && audioitem.isRemote())
					cached = audioCache.isCached(getCurrentUri());
				deleteItem.setVisible(cached);
			}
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

	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	protected void onResume() {
		super.onResume();
		LifecycleTracker.onResume(this);
	}

	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keeps the shown index under "Track", which onCreate reads back.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("Track", currentTrack);
	}

	/**
	 * Prepares everything that onStop tears down: playlist, shown track, play mode, two service
	 * bindings and three receivers.
	 */
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		// The playlist is fetched from Podcast7408_PlaylistManager only when none is held yet.
		if (playlist == null) {
			playlist = Podcast7408_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast7408_PlaylistManager.getCurrentPlaylist();
			Playlist playlist1 = playlist;
		}
		// A track already chosen is shown again; otherwise the launching intent's TRACK_INDEX is
		// used, with -1 showing nothing.
		if (playlist != null)
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent launchIntent = getIntent();
				if (launchIntent != null) {
					int trackIndex = launchIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1)
						loadTrack(trackIndex);
				}
			}
		playMode = PodcastPreferences.getPlayMode(this);
		// The binding flag is set before bindService so that another onStart before the connection
		// completes does not bind twice; onStop unbinds when either flag is set.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev84358.app115045.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, 1);
		}
		// The cache service is bound with its own START action and no extras.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent(
					"com.mivorio.dev84358.app115045.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class), audioCacheConnection, 1);
		}
		// Receives state, now-playing text, position, track and error broadcasts from the playback
		// service. NOW_PLAYING_TEXT_CHANGED is in the filter, but the receiver has no branch for
		// it.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			audioServiceFilter
					.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			audioServiceFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Podcast7408_Episode.AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		// Receives progress, completion, cancel and error broadcasts from the file downloader; the
		// DOWNLOADED action has no branch in its receiver.
		if (fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderFilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			fileDownloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			fileDownloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			fileDownloaderFilter.addCategory("android.intent.category.DEFAULT");
			fileDownloaderReceiver = new Podcast7408_Episode.FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
		}
		// Receives cache broadcasts, including LOADED, which matters here only for the file name
		// that onStop saves under.
		if (audioCacheReceiver == null) {
			IntentFilter audioCacheFilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			audioCacheFilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			audioCacheFilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			audioCacheFilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			audioCacheFilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			audioCacheFilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			audioCacheFilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			audioCacheFilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			audioCacheFilter.addCategory("android.intent.category.DEFAULT");
			audioCacheReceiver = new Podcast7408_Episode.AudioCacheServiceReceiver(
					this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, audioCacheFilter);
		}
		// Does nothing while audioService is null.
		updateProgress();
		Analytics.startSession(this, "Podcast Episode");
	}

	protected void onStop() {
		super.onStop();
		// The cache is saved under the same file name that AudioCacheServiceReceiver checks for on
		// LOADED. When the cache is unbound, a SAVE_CACHE intent carries that name instead.
		if (audioCache != null)
			audioCache.startSaving("Podcast7408_cache.dat");
		else {
			Intent intent = new Intent(
					"com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE",
					null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME",
					"Podcast7408_cache.dat");
			startService(intent);
		}
		// Unbinding also clears the service reference, so the code paths that test audioService
		// for null treat the service as gone until the next bind.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}
		if (audioCacheBound || audioCacheBinding) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
			audioCache = null;
		}
		// Each receiver is nulled after unregistering so the next onStart registers a fresh one.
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
		// Cached views are dropped and found again after restart.
		statusText = null;
		seekBar = null;
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	/**
	 * Applies cache-service broadcasts to the activity, ignoring any that name a uri other than
	 * the shown episode.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast7408_Episode episode;

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// LOADED refreshes the menu only for this screen's cache file name.
			if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
				String fileName = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
				if (fileName != null && fileName.equals("Podcast7408_cache.dat"))
					episode.updateMenuItems();
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING"
					.equals(action)) {
				// DOWNLOADING only refreshes the menu so the cancel item can appear.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri()))
					episode.updateMenuItems();
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED"
					.equals(action)
					|| "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(action)) {
				// On DOWNLOADED or ALREADY_IN_CACHE for the shown uri, it hides the progress bar,
				// refreshes the menu, then either starts playback or marks the item DOWNLOADED.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuItems();
					// With AUTOPLAY, the cache is marked PLAYING, and the service position is
					// saved with that status when the service is bound. Then a PLAY intent for
					// currentTrack starts the service.
					if (intent
							.getBooleanExtra(
									"com.mivorio.dev84358.app115045.extra.AUTOPLAY",
									false)) {
						Intent playIntent = new Intent(
								"com.mivorio.dev84358.app115045.audio.action.PLAY",
								null, episode.getApplicationContext(),
								AudioService.class);
						episode.showStatus(CacheStatus.PLAYING);
						if (uri != null && episode.audioCache != null
								&& episode.playlist != null) {
							// -1 marks an unbound service; then only the status is stored and the
							// saved position is left alone.
							int position = -1;
							if (episode.audioService != null)
								position = episode.audioService.getPosition();
							if (position != -1)
								episode.audioCache.setProgressAndStatus(uri, position,
										CacheStatus.PLAYING);
							else
								episode.audioCache.setStatus(uri,
										CacheStatus.PLAYING);
						}
						playIntent.putExtra(
								"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
								episode.currentTrack);
						playIntent.putExtra(
								"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE",
								2);
						episode.startAudioService(playIntent);
					} else {
						episode.showStatus(CacheStatus.DOWNLOADED);
						if (uri != null && episode.audioCache != null
								&& episode.playlist != null) {
							int position = -1;
							if (episode.audioService != null)
								position = episode.audioService.getPosition();
							if (position != -1)
								episode.audioCache.setProgressAndStatus(uri, position,
										CacheStatus.DOWNLOADED);
							else
								episode.audioCache.setStatus(uri,
										CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED"
					.equals(action)) {
				// DELETED shows the deleted text, posts a runnable built from this receiver to run
				// 4500 ms later, and shows a toast.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					episode.setStatusText(context
							.getString(R.string.status_deleted));
					if (episode.handler != null)
						episode.handler.postDelayed(new EpisodeCacheStateRunnable4(
								this), 4500L);
					Toast.makeText(episode,
							context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED"
					.equals(action)) {
				// CANCELLED on the cache side shows the cancelled status and refreshes the menu
				// but, unlike the downloader's cancel, leaves the progress bar as it is.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					episode.showStatus(CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR"
					.equals(action)) {
				// A non-empty ERROR_MESSAGE extra is shown inside error_message; otherwise the
				// generic ERROR label is shown.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					String errorMessage = intent
							.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						episode.setStatusText(context.getString(
								R.string.error_message, new Object[] { errorMessage }));
					else
						episode.showStatus(CacheStatus.ERROR);
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE"
					.equals(action)) {
				// STATUS_CHANGE carries the uri in FILE rather than FROM_URI. The STATUS name must
				// match a CacheStatus constant exactly, or valueOf throws
				// IllegalArgumentException.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					String statusName = intent
							.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
					if (statusName != null) {
						CacheStatus status = CacheStatus.valueOf(statusName);
						episode.showStatus(status);
						episode.updateMenuItems();
					}
				}
			}
		}

		/**
		 * Keeps the activity so onReceive can update its views and fields.
		 */
		public AudioCacheServiceReceiver(Podcast7408_Episode podcast7408_episode) {
			super();
			episode = podcast7408_episode;
		}
	}

	/**
	 * Applies playback-service broadcasts to the activity's controls, seek bar and status line.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Podcast7408_Episode episode;

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// STATE_CHANGED is applied only from player type 2, the type this activity puts in its
			// own intents, and only when the playlist's current item is both the shown track and
			// the item named in the broadcast.
			if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
				AudioItem audioitem = (AudioItem) intent
						.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
				if (playerType == 2 && episode.playlist != null && audioitem != null
						&& episode.playlist.getCurrentIndex() == episode.currentTrack
						&& audioitem.isSameAs(episode.playlist.getCurrentItem())) {
					// stateName must name a PlaybackState constant, since valueOf throws
					// IllegalArgumentException for anything else, including null.
					PlaybackState playbackstate = PlaybackState.valueOf(stateName);
					boolean playing;
					if (playbackstate == PlaybackState.Playing)
						playing = true;
					else
						playing = false;
					episode.updateControlButtons(playing);
					if (playbackstate == PlaybackState.Playing) {
						episode.updateProgress();
						episode.showPreparingState();
						episode.showStatus(episode.statusOr(
								episode.getCurrentUri(), CacheStatus.PLAYING));
					} else if (playbackstate == PlaybackState.Paused) {
						episode.showPausedState();
						episode.showStatus(CacheStatus.PAUSED);
					} else if (playbackstate == PlaybackState.Stopped) {
						episode.resetProgress();
						episode.showPreparingState();
						episode.showStatus(episode.statusOr(
								episode.getCurrentUri(), CacheStatus.STOPPED));
					} else if (playbackstate == PlaybackState.Preparing) {
						episode.showPreparingState();
						if (episode.playlist != null) {
							AudioItem currentItem = episode.playlist
									.getItem(episode.currentTrack);
							if (currentItem != null && currentItem.isRemote()
									&& (episode.audioCache == null || !episode.audioCache
											.isCached(currentItem.getUri())))
								episode.setStatusText(episode
										.getString(R.string.buffering));
						}
					}
					// The go-to item is refreshed only when the new state is Playing.
					PlaybackState parsedState = PlaybackState.valueOf(stateName);
					PlaybackState playingState = PlaybackState.Playing;
					boolean refreshGoto = false;
					if (parsedState == playingState)
						refreshGoto = true;
					if (refreshGoto)
						episode.updateGotoItem();
				} else {
					// A state change for any other item or player makes this screen look stopped:
					// bar at 0, play button and no loading indicator.
					episode.resetProgress();
					episode.updateControlButtons(false);
					episode.showPreparingState();
				}
			} else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// POSITION_CHANGED updates the bar and saves the position only for the shown uri,
				// so the cache tracks playback as it goes.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
				if (episode.isCurrentFile(uri)) {
					int position = intent.getIntExtra(
							"com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
					}
					if (episode.audioCache != null)
						episode.audioCache.setProgress(uri, position);
				}
			} else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
				// A track change to another index reloads the screen. -1 matches no playlist item,
				// and loadTrack then leaves everything unchanged.
				int trackIndex = intent.getIntExtra(
						"com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
				if (trackIndex != episode.currentTrack)
					episode.loadTrack(trackIndex);
			} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)
					&& episode.audioService != null)
				episode.showStatus(CacheStatus.ERROR);
		}

		/**
		 * Keeps the activity so onReceive can update its views and fields.
		 */
		public AudioServiceReceiver(Podcast7408_Episode podcast7408_episode) {
			super();
			episode = podcast7408_episode;
		}
	}

	/**
	 * Applies file-downloader broadcasts for the shown uri to the status text, the progress bar
	 * and the menu.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final Podcast7408_Episode episode;

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// PROGRESS with a known total shows "x of y" text and the bar; with a total of 0 only
			// the byte count so far is shown.
			if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS"
					.equals(action)) {
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					long progressBytes = intent.getLongExtra(
							"com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES",
							0L);
					long totalBytes = intent.getLongExtra(
							"com.mivorio.dev84358.app115045.extra.TOTAL_BYTES",
							0L);
					if (totalBytes > 0L) {
						episode.setStatusText(TimeFormatter.formatByteProgress(context,
								progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize)));
						// Both byte counts are converted with the same helper, so the bar's
						// progress and max are in the same units.
						int progress = TimeFormatter.toProgressUnits(progressBytes);
						int max = TimeFormatter.toProgressUnits(totalBytes);
						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar) episode
									.findViewById(R.id.download_progress);
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(max);
							episode.downloadProgress.setProgress(progress);
							// The bar disappears once progress reaches max, using 0 and 8 as in
							// updateControlButtons.
							episode.downloadProgress
									.setVisibility(progress < max ? 0
											: 8);
						}
					} else {
						episode.setStatusText(TimeFormatter.formatBytes(context, progressBytes, context
								.getString(R.string.downloading_x_bytesize)));
					}
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED"
					.equals(action)) {
				// CANCELLED shows the cancelled status, hides the bar and refreshes the menu.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					episode.showStatus(CacheStatus.CANCELLED);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR"
					.equals(action)) {
				// ERROR shows the message or the ERROR label, then hides the bar and refreshes the
				// menu.
				String uri = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (uri != null && uri.length() > 0
						&& uri.equals(episode.getCurrentUri())) {
					String errorMessage = intent
							.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0)
						episode.setStatusText(context.getString(
								R.string.error_message, new Object[] { errorMessage }));
					else
						episode.showStatus(CacheStatus.ERROR);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(View.GONE);
					episode.updateMenuItems();
				}
			}
		}

		/**
		 * Keeps the activity so onReceive can update its views and fields.
		 */
		public FileDownloaderReceiver(
				Podcast7408_Episode podcast7408_episode) {
			super();
			episode = podcast7408_episode;
		}
	}

}
