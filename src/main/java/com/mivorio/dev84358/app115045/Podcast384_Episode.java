/*
 * Shows one playlist episode and lets the user play, stream, pause, rewind, download or delete it.
 * The screen keeps the shared Playlist plus a trackIndex into it. loadTrack fills the views for
 * that index, and getCurrentUrl derives the URL that cache calls and the three receivers match
 * against. onStart binds to the audio and cache services and registers the receivers. onStop saves
 * the cache file, unbinds, unregisters and nulls the service fields, so service references are
 * null-checked before use. Playback goes through intents to AudioService, while status text and
 * menu visibility are recomputed from the cache service's per-URL status.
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

public class Podcast384_Episode extends SherlockActivity {
	/**
	 * Null until the service is available and cleared again in onStop, so callers check it before
	 * use.
	 */
	AudioService audioService;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	AudioCacheService cacheService;
	private MenuItem deleteItem;
	ProgressBar downloadProgress;
	/**
	 * -1 means the action bar index is not resolved yet. onCreate looks it up once, and a negative
	 * result makes the title fall back to the app name.
	 */
	int actionBarStyle = -1;
	/**
	 * The Bound and Binding flags together stop onStart from binding twice. They also tell onStop
	 * whether unbindService must be called, and onStop resets both pairs.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	boolean cacheServiceBound2;
	private boolean cacheServiceBinding;
	boolean seekBarTracking;
	private Podcast384_Episode$FileDownloaderReceiver downloadReceiver;
	private Podcast384_Episode$AudioServiceReceiver audioReceiver;
	private Podcast384_Episode$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Static, so it is shared by all instances. It gates the download entries in the context menu
	 * and the download items in onPrepareOptionsMenu.
	 */
	private static boolean downloadActionsEnabled = true;
	private static ThemeHelper resourceLookup = new ThemeHelper();
	private boolean shareEnabled;
	/**
	 * Decides what playTrack does for a remote item that is not cached. STREAM sends it straight
	 * to the audio service, and any other mode requests a download. onStart reloads it from
	 * preferences.
	 */
	PlayMode playMode;
	Playlist playlist;
	/**
	 * Index of the shown item in playlist, with -1 meaning none. onSaveInstanceState stores it
	 * under "Track".
	 */
	int trackIndex;
	private MenuItem gotoTrackItem;
	SeekBar seekBar;
	TextView currentTimeText;
	boolean blinkVisible;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	/**
	 * Created in the constructor. The cache receiver posts delayed work to it.
	 */
	final Handler handler;
	/**
	 * setupSeekBar posts this on the seek bar one second out while the service is playing this
	 * track.
	 */
	Runnable seekUpdater;
	private EpisodePlayClickListener4 playClickListener;
	private EpisodeStopClickListener pauseClickListener;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Wraps the cover-blink task. stopProgressTimer and startProgressTimer drive it, and onDestroy
	 * stops it.
	 */
	private RepeatingTask progressTimer;

	/**
	 * The listeners, service connections and runnables all receive this screen, so they act on its
	 * fields. trackIndex starts at -1, meaning nothing is loaded.
	 */
	public Podcast384_Episode() {
		this.playMode = PlayMode.STREAM;
		this.shareEnabled = false;
		this.trackIndex = -1;
		this.handler = new Handler();
		this.playClickListener = new EpisodePlayClickListener4(this);
		this.pauseClickListener = new EpisodeStopClickListener(this);
		this.audioConnection = new Podcast384EpisodeAudioConnection(this);
		this.cacheConnection = new EpisodeCacheConnection5(this);
		this.progressTimer = new RepeatingTask(new EpisodeCoverBlinkTask(this));
		this.seekUpdater = new EpisodeProgressUpdater3(this);
	}

	/**
	 * Finds the bar lazily and keeps it. onStop nulls the field so the lookup repeats after a
	 * restart, and the method returns null if the layout lacks the view.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cache's status for url unless that is NONE or the cache service is missing, in
	 * which case trackStatus is returned. For example, an uncached URL while playing gives
	 * PLAYING, and a downloaded one gives DOWNLOADED.
	 */
	final CacheStatus resolveStatus(final String url, final CacheStatus trackStatus) {
		CacheStatus status;
		if (cacheService != null) {
			status = cacheService.getStatus(url);
		} else {
			status = CacheStatus.NONE;
		}
		CacheStatus resolved;
		if ((resolved = status) == CacheStatus.NONE) {
			resolved = trackStatus;
		}
		return resolved;
	}

	/**
	 * Makes index the shown track and fills the views from its item. It then syncs cache status,
	 * saved position, time labels, menus and, when the audio service is set, the play state. It
	 * returns with nothing changed when there is no playlist or no item at index.
	 */
	void loadTrack(final int index) {
		if (playlist == null) return;
		final AudioItem item = playlist.getItem(index);
		if (item == null) return;

		// Set before anything else because getCurrentUrl, updateMenuItems and updateGotoMenuItem,
		// called below, all read it.
		trackIndex = index;
		final String title = item.getTitle();
		final String description = item.getDescription();
		String dateText = "";
		// The raw date string is the fallback. When DateParser returns a date, the text is
		// replaced by a relative span measured against now in minute steps.
		if (item.getDate() != null && item.getDate().length() > 0) {
			final Date date = DateParser.parse(item.getDate());
			final Date now = new Date();
			dateText = item.getDate();
			if (date != null) {
				dateText = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, 327680).toString();
			}
		}

		final TextView titleView = (TextView)findViewById(R.id.title_text);
		if (titleView != null) {
			titleView.setText(title);
		}
		final TextView trackView = (TextView)this.findViewById(R.id.track_text);
		if (this.trackIndex != -1 && this.playlist != null) {
			// The label is one-based. For example, trackIndex 0 in a 12-item playlist formats
			// x_of_y with 1 and 12.
			final String trackLabel = getString(R.string.x_of_y, 1 + this.trackIndex, this.playlist.size());
			if (trackView != null) {
				trackView.setText(trackLabel);
				trackView.setVisibility(View.VISIBLE);
			}
		}
		else if (trackView != null) {
			trackView.setVisibility(View.GONE);
		}
		final TextView dateView = (TextView)this.findViewById(R.id.date_text);
		if (dateText != null && dateText.length() > 0) {
			if (dateView != null) {
				dateView.setText(dateText);
				dateView.setVisibility(View.VISIBLE);
			}
		}
		else if (dateView != null) {
			dateView.setVisibility(View.GONE);
		}
		final TextView descriptionView = (TextView)findViewById(R.id.description_text);
		if (descriptionView != null) {
			if (description != null) {
				descriptionView.setText(description);
			}
			else {
				descriptionView.setText(getString(R.string.no_description));
			}
		}
		final TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
		final View artistLine = this.findViewById(R.id.artist_line);
		final TextView artistText = (TextView)this.findViewById(R.id.artist_text);
		if ("".length() > 0) {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}
			if (artistText != null) {
				artistText.setText("");
				artistText.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (artistHeading != null) {
				artistHeading.setVisibility(View.GONE);
			}
			if (artistLine != null) {
				artistLine.setVisibility(View.GONE);
			}
			if (artistText != null) {
				artistText.setVisibility(View.GONE);
			}
		}
		// The cache status and saved position are applied before the duration, so the item's
		// duration decides the final max.
		refreshCacheStatus(item.getUri());
		restoreProgressFromCache(item.getUri());
		if (item.getDuration() > 0 ) {
			setTotalTimeText(TimeFormatter.formatSeconds(item.getDuration()));
			if (getSeekBar() != null ) {
				// The item duration is in seconds while the bar counts milliseconds, hence the
				// factor 1000. For example, 90 s gives a max of 90000.
				this.seekBar.setMax(1000 * item.getDuration());
			}
		}
		updateGotoMenuItem();
		updateMenuItems();

		// The service's current state is applied the same way the audio receiver handles
		// STATE_CHANGED, so the screen is right without waiting for a broadcast.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			final PlaybackState state = audioService.getPlayerState();
			if (state == PlaybackState.Playing) {
				setupSeekBar();
				startProgressTimer();
				showStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
			} else if (state == PlaybackState.Paused) {
				stopProgressTimer();
				showStatus(CacheStatus.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				resetProgress();
				startProgressTimer();
				showStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
			} else if (state == PlaybackState.Preparing) {
				this.startProgressTimer();
				if (this.playlist != null) {
					final AudioItem current = this.playlist.getItem(this.trackIndex);
					if (current != null && current.isRemote() && (this.cacheService == null || !this.cacheService.isCached(current.getUri()))) {
						this.showStatusMessage(this.getString(R.string.buffering));
					}
				}
			}
		}
		Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.actionBarStyle) + ")", "Show Track", title);
	}

	/**
	 * Always sends the intent through startService. When not bound, it binds with the same intent
	 * and marks audioServiceBinding so onStart and onStop treat the bind as pending. When already
	 * bound, it refreshes the seek bar at once.
	 */
	void startAudioService(final Intent intent) {
		startService(intent);
		if (!audioServiceBound) {
			audioServiceBinding = true;
			bindService(intent, this.audioConnection, 1);
			return;
		}
		setupSeekBar();
	}

	/**
	 * Adds the item only when its id is absent, so building the menu again adds no duplicates.
	 */
	private static void addMenuItem(final ContextMenu contextMenu, final int id, final int stringId) {
		if (contextMenu.findItem(id) == null) {
			contextMenu.add(0, id, 0, stringId);
		}
	}

	/**
	 * STOPPED and READY clear the status line, and every other status shows its label. The text
	 * view is looked up again after onStop nulls it.
	 */
	void showStatus(final CacheStatus trackStatus)
	{
		if (statusText == null) {
			statusText = (TextView)this.findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (trackStatus == CacheStatus.STOPPED || trackStatus == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(trackStatus.getLabel(this));
			}
		}
	}

	/**
	 * Starts the shown track in one of three ways. Local files and assets go straight to the audio
	 * service. Cached remote items are played from the cache. Uncached remote items are either
	 * streamed, when the screen's playMode is STREAM, or queued for download if isDownloadable
	 * allows. It returns early without a playlist or with an invalid trackIndex.
	 */
	void playTrack(final PlayMode playMode) {
		if (playlist == null) return;
		if (!playlist.isValidIndex(trackIndex)) return;

		// The service gets this playlist first, so the TRACK_INDEX in the play intent refers to
		// the same list.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setManualControl(true);
		}
		final AudioItem item = this.playlist.getItem(this.trackIndex);
		if (item == null) return;

		if (item.isLocalFile() || item.isAsset()) {
			// Played directly, without going through the download cache
			final Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.getApplicationContext(),
					AudioService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.trackIndex);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			// The bar's position becomes SEEK_TO and is also stored as the item's progress, so
			// playback starts where the bar shows.
			final int seekPosition = this.getSeekPosition();
			intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
			if (cacheService != null) {
				cacheService.setProgress(item.getUri(), seekPosition);
			}
			showStatus(CacheStatus.PLAYING);
			startAudioService(intent);
		} else if (!item.isLiveStream() && item.isRemote()) {
			if (cacheService != null) {
				if (cacheService.isCached(item.getUri())) {
					final Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.getApplicationContext(),
							AudioService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					final int seekPosition = this.getSeekPosition();
					intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
					cacheService.setProgress(item.getUri(), seekPosition);
					// If the service is already streaming this same episode, the label reads
					// STREAMING even though a cached copy exists.
					if (audioService != null && isCurrentEpisode(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
						showStatus(CacheStatus.STREAMING);
					}
					else {
						showStatus(CacheStatus.PLAYING);
					}
					startAudioService(intent);
				}
				else if (playMode == PlayMode.STREAM) {
					final Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, this.getApplicationContext(),
							AudioService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					final int seekPosition = this.getSeekPosition();
					intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
					cacheService.setProgress(item.getUri(), seekPosition);
					// Conversely, a service already playing this episode from a local file keeps
					// the PLAYING label while the stream is requested.
					if (audioService != null && isCurrentEpisode(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
						showStatus(CacheStatus.PLAYING);
					}
					else {
						showStatus(CacheStatus.STREAMING);
					}
					startAudioService(intent);
				}
				else if (isDownloadable(item.getUri())){
					final String url = item.getUri();
					if (url != null) {
						if (url.length() > 0) {
							// The download needs external storage. The current bar position is
							// saved first so playback can later resume from there.
							if (StorageUtils.isExternalStorageAvailable()) {
								cacheService.setProgress(item.getUri(), this.getSeekPosition());
								if (!this.cacheService.download(url, false, true)) {
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							}
							else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} else {
				// Every remote path needs the cache service, so a missing one shows an error toast
				// instead.
				Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shows one of the play and pause buttons and points the container's click at the opposite
	 * action: pause while playing, play otherwise. Views are looked up lazily and skipped if
	 * absent.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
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
	 * False when the cache service is missing or the URL is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING. Any other status, including NONE, allows a download.
	 */
	private boolean isDownloadable(final String url) {
		boolean result = false;
		if (cacheService != null) {
			final CacheStatus status = cacheService.getStatus(url);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True when the service's playlist id matches this screen's playlist, whatever track the
	 * service is on.
	 */
	private boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matchesId(audioService.getPlaylistId());
	}

	private boolean isQueuedOrDownloading(final String url) {
		boolean result = false;
		if (cacheService != null) {
			final CacheStatus status = cacheService.getStatus(url);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Stricter than isPlaylistPlaying, because the service must also be on this screen's
	 * trackIndex. It does not check whether audio is actually playing.
	 */
	private boolean isCurrentTrackPlaying()
	{
		boolean result = false;
		if (audioService != null && playlist != null && playlist.matchesId(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex) {
			result = true;
		}
		return result;
	}

	/**
	 * Null and empty URLs never match, so an empty URL cannot equal the empty string that
	 * getCurrentUrl returns when nothing is loaded.
	 */
	final boolean isCurrentEpisode(String url)
	{
		boolean result = false;
		if (url != null) {
			if (url.length() > 0) {
				if (url.equals(getCurrentUrl())) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Acts only when the service is on this screen's track. The cache status is set to PAUSED
	 * before the pause intent is sent.
	 */
	final void pausePlayback()
	{
		if (audioService != null && playlist != null) {
			boolean current = false;
			if (playlist.matchesId(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex) {
				current = true;
			}
			if (current) {
				if (cacheService != null) {
					cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
				}
				startService(new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, this.getApplicationContext(), AudioService.class));
			}
		}
	}

	final void showStatusMessage(String message)
	{
		if (this.statusText == null) {
			this.statusText = (TextView)this.findViewById(R.id.status_text);
		}
		if (this.statusText != null) {
			this.statusText.setText(message);
		}
	}

	/**
	 * Returns the bar's position in milliseconds, or 0 when the layout has no bar.
	 */
	private int getSeekPosition() {
		int progress = 0;
		if (getSeekBar() != null) {
			progress = seekBar.getProgress();
		}
		return progress;
	}

	final void refreshCacheStatus(final String url) {
		if (cacheService != null) {
			showStatus(cacheService.getStatus(url));
		}
	}

	/**
	 * Returns the empty string, never null, when there is no playlist or no item at trackIndex.
	 * Callers rely on this in their length and equality checks.
	 */
	final String getCurrentUrl() {
		String url = "";
		if (playlist != null) {
			final AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				url = item.getUri();
			}
		}
		return url;
	}

	// The bar's max is raised to a saved position when needed, since play sends the bar's position
	// as SEEK_TO.
	final void restoreProgressFromCache(final String url) {
		if (cacheService != null) {
			// Progress is stored per URL in milliseconds, and 0 leaves the bar untouched.
			final int progress = cacheService.getProgress(url);
			if (progress > 0 && getSeekBar() != null ) {
				seekBar.setMax(Math.max(seekBar.getMax(), progress));
				seekBar.setProgress(progress);
				setCurrentTimeText(TimeFormatter.formatMillis(progress));
			}
		}
	}

	/**
	 * Shows the goto item while the service plays this playlist at an index other than the shown
	 * one. The menu is invalidated only when the item's visibility actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoTrackItem != null) {
			final boolean visible = gotoTrackItem.isVisible();
			boolean show = false;
			if (audioService != null && trackIndex != -1 && isPlaylistPlaying() && (playlist == null || playlist.getCurrentIndex() != trackIndex)) {
				show = true;
			}
			if (visible != show) {
				gotoTrackItem.setVisible(show);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String timeText)
	{
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(timeText);
		}
	}

	/**
	 * Recomputes download, cancel and delete visibility from the cache's state for the current
	 * URL. It invalidates the options menu only if one of them changed. Without a cache service or
	 * playlist, all three are hidden.
	 */
	final void updateMenuItems() {
		boolean changed = false;
		if (cacheService != null && playlist != null) {
			final String currentUrl = getCurrentUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			int notCached = 0;
			// notCached is 1 only for a remote item missing from the cache. Download and cancel
			// can be shown only in that case.
			if (item != null && item.isRemote() && !cacheService.isCached(currentUrl)) {
				notCached = 1;
			}
			if (downloadItem != null) {
				final boolean visible = downloadItem.isVisible();
				boolean show = false;
				if (notCached != 0 && this.isDownloadable(currentUrl)) {
					show = true;
				}
				if (visible != show) {
					downloadItem.setVisible(show);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				final boolean visible = cancelDownloadItem.isVisible();
				boolean show = false;
				if (notCached != 0) {
					// Here cancel is shown only for DOWNLOADING, whereas onPrepareOptionsMenu also
					// includes QUEUED.
					show = (cacheService != null && cacheService.getStatus(currentUrl) == CacheStatus.DOWNLOADING);
				}
				if (visible != show) {
					cancelDownloadItem.setVisible(show);
					changed = true;
				}
			}
			// Delete should be visible exactly when the item is remote and cached. Flipping
			// isVisible when they differ gives the same result as setting that value.
			if (deleteItem != null && deleteItem.isVisible() != (item != null && item.isRemote() && cacheService.isCached(getCurrentUrl()))) {
				deleteItem.setVisible(!deleteItem.isVisible());
				changed = true;
			}
		}
		else {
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
		if (changed) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String timeText)
	{
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(timeText);
		}
	}

	/**
	 * Moves the bar to 0 and shows 0:00 but keeps the bar's max.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Always finds the bar again, then fills it from the live player when the service is prepared
	 * on this track, or otherwise from the position saved in the cache. It returns before
	 * attaching the listener when the bar or the audio service is missing.
	 */
	final void setupSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) return;
		if (audioService == null) return;

		// isCurrent needs both the same playlist id and the same track index. It also decides the
		// play and pause buttons at the end.
		boolean isCurrent = playlist != null && playlist.matchesId(audioService.getPlaylistId()) && audioService.getTrackIndex() == trackIndex;

		if (audioService.isPrepared() && isCurrent) {
			// Max and position come from the service in milliseconds, replacing the seconds-based
			// max that loadTrack derived.
			seekBar.setMax(audioService.getDuration());
			final int position = audioService.getPosition();
			if (position > 0) {
				seekBar.setProgress(position);
				setCurrentTimeText(TimeFormatter.formatMillis(position));
			} else {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}

			final int duration = audioService.getDuration();
			if (duration > 0) {
				setTotalTimeText(TimeFormatter.formatMillis(duration));
			} else {
				setTotalTimeText("0:00");
			}
			if (audioService.isPlaying()) {
				// The position updater is posted one second out and only while the service is
				// playing.
				seekBar.postDelayed(seekUpdater, 1000L);
			}
		} else {
			AudioItem item = null;
			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			}
			if (cacheService != null && item != null) {
				final int progress = cacheService.getProgress(item.getUri());
				if (progress > 0) {
					// Max is only raised, so a saved position always fits. For example, max 60000
					// with a saved 75000 gives max 75000.
					seekBar.setMax(Math.max(seekBar.getMax(), progress));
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
		// A new listener is attached on each call and replaces the previous one.
		seekBar.setOnSeekBarChangeListener(new Podcast384EpisodeSeekListener(this));
		updatePlayPauseButtons((audioService.isPlaying() && isCurrent));
	}

	final void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	final void startProgressTimer() {
		// Nothing happens until currentTimeText has been looked up, for example by
		// setCurrentTimeText.
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	/**
	 * Handles the ids that onCreateContextMenu adds and passes any other id to the superclass.
	 * Every listed id returns true, even when its guard made it do nothing.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId()) {
		default: {
			handled = super.onContextItemSelected(menuItem);
			break;
		}
		case 13: //Cancel download
			if (this.cacheService != null) {
				this.cacheService.cancelDownload(this.getCurrentUrl());
				break;
			}
			break;
		// Without a cache service, the request goes out as a DOWNLOAD intent. AUTOPLAY true lets
		// the cache receiver start playback once the file arrives.
		case 11: { //Download and play
			if (this.cacheService != null) {
				this.cacheService.download(this.getCurrentUrl(), false, true);
			}
			else {
				final Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentUrl());
				intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
				this.startService(intent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast384");
			break;
		}
		case 12: { //Download
			if (this.cacheService != null) {
				this.cacheService.download(this.getCurrentUrl(), false, false);
			}
			else {
				final Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentUrl());
				intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				this.startService(intent);
			}
			break;
		}
		case 19: { //Delete
			if (this.cacheService != null) {
				this.cacheService.deleteItem(this.getCurrentUrl());
			}
			else {
				final Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, this.getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentUrl());
				this.startService(intent);
			}
			break;
		}
		case 14: //Stream
			this.playTrack(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast384");
			break;
		case 15: //Play
			this.playTrack(this.playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast384");
			break;
		case 16: //Pause
			if (this.isCurrentTrackPlaying()) {
				this.pausePlayback();
				break;
			}
			break;
		case 17: //Stop
			if (this.isPlaylistPlaying()) {
				this.startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
				break;
			}
			break;
		case 18: { //Rewind
			if (this.isPlaylistPlaying()) {
				// Rewind seeks the service to 0 and clears the saved progress of the playlist's
				// current item, which may differ from the shown one. The bar is reset only when
				// the service is on the shown track.
				this.audioService.seekTo(0);
				if (this.cacheService != null && this.playlist != null) {
					final AudioItem currentItem = this.playlist.getCurrentItem();
					if (currentItem != null) {
						this.cacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (this.getSeekBar() != null && this.isCurrentTrackPlaying()) {
					this.seekBar.setProgress(0);
					this.setCurrentTimeText("0:00");
				}
			}
			break;
		}
		}
		return handled;
	}

	/**
	 * Wires the buttons and their context menus, sets the action bar title and colours, and takes
	 * the track index from the saved bundle. Volume keys are routed to the music stream.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.podcast_episode_podcast384);
		Analytics.init(this);
		TextView statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// If the colour fails to parse, the layout's own colour is kept.
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ignored) {
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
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

		// The index is looked up only once, and a negative result keeps the app name as the title.
		if (actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast384");
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, true, resourceLookup.getDrawableId(this, "button_grid"));
			if (actionBarStyle >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, actionBarStyle));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(2134061875);
		}
		if (bundle != null) {
			// The saved index is kept in trackIndex even if playlist is not set yet. onStart loads
			// that index once it has fetched the playlist.
			trackIndex = bundle.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			final Intent intent = this.getIntent();
			if (intent != null) {
				final int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast384_PlaylistManager.getCurrentPlaylist();
				loadTrack(track);
			}
		}
		LifecycleTracker.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Builds the playback menu for the shown track from cache and service state. Only the header
	 * is set while the cache service or playlist is missing. A remote uncached track gets
	 * download, cancel and stream as the cache status allows, plus pause and stop when the service
	 * is on this track. Otherwise play, pause and stop follow the service state. Rewind appears
	 * when the bar is past 0, and delete appears when the URL is cached.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		if (contextMenu == null) return;
		contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService == null || playlist == null) return;

		final AudioItem item = playlist.getItem(trackIndex);
		if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl())) {
			if (downloadActionsEnabled && isDownloadable(getCurrentUrl())) {
				addMenuItem(contextMenu, 11, R.string.audio_context_menu_download_and_play); //Download and play
				addMenuItem(contextMenu, 12, R.string.audio_context_menu_download); //Download
			}
			if (isQueuedOrDownloading(getCurrentUrl())) {
				addMenuItem(contextMenu, 13, R.string.audio_context_menu_cancel_download); //Cancel download
			}
			final String currentUrl = getCurrentUrl();
			final CacheStatus status;
			boolean showStream = true;
			// Stream is hidden while the URL is streaming, downloading, downloaded, playing or
			// paused. A status such as NONE or CANCELLED keeps it.
			if (cacheService == null
					|| (status = cacheService.getStatus(currentUrl)) == CacheStatus.STREAMING
					|| status == CacheStatus.DOWNLOADING
					|| status == CacheStatus.DOWNLOADED
					|| status == CacheStatus.PLAYING
					|| status == CacheStatus.PAUSED) {
				showStream = false;
			}
			if (showStream) {
				addMenuItem(contextMenu, 14, R.string.audio_context_menu_stream); //Stream
			}
			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
				addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause); //Pause
			}
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop); //Stop
			}
		} else if (audioService != null) {
			if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
				addMenuItem(contextMenu, 15, R.string.audio_context_menu_play); //Play
			}
			if (isCurrentTrackPlaying() && audioService.isPlaying()) {
				addMenuItem(contextMenu, 16, R.string.audio_context_menu_pause); //Pause
			}
			if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(contextMenu, 17, R.string.audio_context_menu_stop); //Stop
			}
		} else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
			addMenuItem(contextMenu, 15, R.string.audio_context_menu_play); //Play
		}
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(contextMenu, 18, R.string.audio_context_menu_rewind); //Rewind
		}
		// cacheService is known non-null here because the method returned earlier without it.
		if (cacheService.isCached(getCurrentUrl())) {
			addMenuItem(contextMenu, 19, R.string.audio_context_menu_delete); //Delete
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {
			case 0: {
				dialog = DialogFactory.createDialog(this);
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Inflates the menu and keeps references to the items that updateMenuItems, updateGotoMenuItem
	 * and onPrepareOptionsMenu toggle later. When shareEnabled is set, it builds a text/plain SEND
	 * intent describing the track. Otherwise the share item is removed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				String shareText = "";
				final String title = getTitle().toString();
				if (playlist != null) {
					final AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						String itemTitle = item.getTitle();
						final String subtitle = item.getArtist();
						final String author = item.getAlbum();
						final String date = item.getDate();
						final boolean hasSubtitle = subtitle != null && subtitle.length() > 0;
						final boolean hasAuthor = author != null && author.length() > 0;
						final boolean hasDate = date != null && date.length() > 0;
						// Details go in parentheses after the title, comma-separated in artist,
						// album and date order. For example, title T with album A and a parseable
						// date gives "T (A, <formatted date>)". A date that does not parse is left
						// out.
						if (hasSubtitle || hasAuthor || hasDate) {
							String titleWithDetails = itemTitle + " (";
							if (hasSubtitle) {
								titleWithDetails += subtitle;
								if (hasAuthor) {
									titleWithDetails += ", " + author;
								}
								if (hasDate) {
									final Date parsed = DateParser.parse(date);
									if (parsed != null) {
										titleWithDetails += ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
									}
								}
							}
							else if (hasAuthor) {
								titleWithDetails += author;
								if (hasDate) {
									final Date parsed = DateParser.parse(date);
									if (parsed != null) {
										titleWithDetails += ", " + DateUtils.formatDateTime(this, parsed.getTime(), 524304);
									}
								}
							}
							else if (hasDate) {
								final Date parsed = DateParser.parse(date);
								if (parsed != null) {
									titleWithDetails += DateUtils.formatDateTime(this, parsed.getTime(), 524304);
								}
							}
							itemTitle = titleWithDetails + ")";
						}
						final String titlePrefix = itemTitle + " ";
						// The share text is the title, a space, then the item's URL, wrapped in
						// the listening_to string.
						shareText = titlePrefix + item.getUri();
					}
				}
				else {
					// Without a playlist, the activity title is shared instead.
					shareText = title;
				}
				final Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT", this.getString(R.string.listening_to, shareText));
				shareActionProvider.setShareIntent(intent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(menuInflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops the blink timer and drops the frosting view's drawables and reference.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		progressTimer.stop();
		super.onDestroy();
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Re-reads the shared playlist, keeping the old one when none is current, and loads
	 * TRACK_INDEX from the new intent. A missing index (-1) leaves the shown track alone.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		this.setIntent(intent);
		final Playlist currentPlaylist = Podcast384_PlaylistManager.getCurrentPlaylist();
		if (currentPlaylist != null) {
			this.playlist = currentPlaylist;
		}
		final int track = intent.getIntExtra("TRACK_INDEX", -1);
		if (track != -1) {
			this.loadTrack(track);
		}
	}

	/**
	 * Ids not listed here go first to ActionBarHelper and then to the superclass. The rewind,
	 * stop, download, delete and cancel cases follow the same steps as the context menu.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean handled = true;
		switch (menuItem.getItemId()) {
		default: {
			if (!ActionBarHelper.handleMenuItem(this, menuItem)) {
				handled = super.onOptionsItemSelected(menuItem);
				break;
			}
			break;
		}
		case R.id.delete: {
			if (this.cacheService != null) {
				this.cacheService.deleteItem(this.getCurrentUrl());
				break;
			}
			final Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, this.getApplicationContext(),
					AudioCacheService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentUrl());
			this.startService(intent);
			break;
		}
		case R.id.download: {
			if (this.cacheService != null) {
				this.cacheService.download(this.getCurrentUrl(), false, false);
				break;
			}
			final Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(),
					AudioCacheService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentUrl());
			intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
			this.startService(intent);
			break;
		}
		case R.id.rewind: {
			if (this.isPlaylistPlaying()) {
				this.audioService.seekTo(0);
				if (this.cacheService != null && this.playlist != null) {
					final AudioItem currentItem = this.playlist.getCurrentItem();
					if (currentItem != null) {
						this.cacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (this.getSeekBar() != null && this.isCurrentTrackPlaying()) {
					this.seekBar.setProgress(0);
					this.setCurrentTimeText("0:00");
				}
				break;
			}
			break;
		}
		// Jumps to the playlist's current index. It shows a toast when there is no current index
		// (-1) or no playlist.
		case R.id.goto_current_track: {
			if (this.playlist != null) {
				final int currentIndex = this.playlist.getCurrentIndex();
				if (currentIndex != -1) {
					this.loadTrack(currentIndex);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		}
		case R.id.cancel_download: {
			if (this.cacheService != null) {
				this.cacheService.cancelDownload(this.getCurrentUrl());
				break;
			}
			break;
		}
		case R.id.stop: {
			if (this.isPlaylistPlaying()) {
				this.startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, this.getApplicationContext(), AudioService.class));
				break;
			}
			break;
		}
		case R.id.preferences: {
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Recomputes goto, download, cancel and delete visibility before each display. Goto needs the
	 * service on this playlist at another index. The download items also need
	 * downloadActionsEnabled, a cache service and a playlist, and otherwise all three are hidden.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		boolean showGoto = false;
		if (gotoTrackItem != null) {
			if (playlist == null || audioService == null) {
				gotoTrackItem.setVisible(false);
			}
			else {
				final boolean samePlaylist = this.playlist.matchesId(this.audioService.getPlaylistId());
				final int currentIndex = this.playlist.getCurrentIndex();
				final MenuItem goToTrackItem = this.gotoTrackItem;
				if (samePlaylist && currentIndex != -1 && currentIndex != this.trackIndex) {
					showGoto = true;
				}
				goToTrackItem.setVisible(showGoto);
			}
		}
		if (downloadActionsEnabled && cacheService != null && playlist != null) {
			final String currentUrl = getCurrentUrl();
			final AudioItem item = playlist.getItem(trackIndex);
			final boolean notCached = item != null && item.isRemote() && !cacheService.isCached(currentUrl);
			if (downloadItem != null) {
				downloadItem.setVisible((notCached && isDownloadable(currentUrl)));
			}
			if (cancelDownloadItem != null) {
				// Unlike updateMenuItems, cancel here covers QUEUED as well as DOWNLOADING.
				cancelDownloadItem.setVisible((notCached && isQueuedOrDownloading(currentUrl)));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUrl()));
			}
		}
		else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null ) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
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
	 * Only trackIndex is saved, under the same "Track" key that onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("Track", trackIndex);
	}

	/**
	 * Fetches the shared playlist, loads the track and reloads the play mode. It then binds both
	 * services and registers the three receivers, each step guarded so a second onStart without an
	 * onStop does not bind or register twice. setupSeekBar runs last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		if (playlist == null) {
			playlist = Podcast384_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast384_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			// A trackIndex already set, for example from the saved bundle, takes priority over the
			// intent's TRACK_INDEX.
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			} else {
				final Intent intent = getIntent();
				if (intent != null) {
					final int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						loadTrack(track);
					}
				}
			}
		}
		playMode = PodcastPreferences.getPlayMode(this);
		// The binding flag is set before bindService, so a repeat onStart during a pending bind
		// skips it and onStop still unbinds before the connection completes.
		if (!audioServiceBound && !audioServiceBinding) {
			audioServiceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this.getApplicationContext(),
					AudioService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			this.bindService(intent, this.audioConnection, 1);
		}
		if (!cacheServiceBound2 && !cacheServiceBinding) {
			cacheServiceBinding = true;
			final Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this.getApplicationContext(),
					AudioCacheService.class);
			bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Podcast384_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				this.registerReceiver(this.audioReceiver, intentFilter);
			}
		}
		if (downloadReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			downloadReceiver = new Podcast384_Episode$FileDownloaderReceiver(this);
			if (this.downloadReceiver != null) {
				this.registerReceiver(this.downloadReceiver, intentFilter);
			}
		}
		if (cacheReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			intentFilter.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Podcast384_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				this.registerReceiver(this.cacheReceiver, intentFilter);
			}
		}
		// Runs after the binds are requested. Unless audioService is already set, it only looks up
		// the bar and returns.
		setupSeekBar();
		Analytics.startSession(this, "Podcast Episode");
	}

	/**
	 * Saves the cache under the file name the cache receiver's LOADED branch matches. It then
	 * unbinds both services, unregisters the receivers and drops cached views so the next onStart
	 * starts fresh.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.cacheService != null) {
			// The bound service is used if present. Otherwise a SAVE_CACHE intent with the same
			// file name is sent.
			this.cacheService.startSaving("Podcast384_cache.dat");
		}
		else {
			final Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, this.getApplicationContext(),
					AudioCacheService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast384_cache.dat");
			this.startService(intent);
		}
		if (this.audioServiceBound || this.audioServiceBinding) {
			this.unbindService(this.audioConnection);
			// Both flags are cleared together and the reference dropped, so later calls and the
			// next onStart see the service as unbound.
			audioServiceBound = (this.audioServiceBinding = false);
			this.audioService = null;
		}
		if (this.cacheServiceBound2 || this.cacheServiceBinding) {
			this.unbindService(this.cacheConnection);
			cacheServiceBound2 = (cacheServiceBinding = false);
			this.cacheService = null;
		}
		if (this.audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (this.downloadReceiver != null) {
			this.unregisterReceiver(this.downloadReceiver);
			this.downloadReceiver = null;
		}
		if (this.cacheReceiver != null) {
			this.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		// The status text and seek bar are looked up again lazily after a restart.
		this.statusText = null;
		this.seekBar = null;
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

}
