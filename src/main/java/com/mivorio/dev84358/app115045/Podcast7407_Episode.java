/*
 * Shows one podcast episode from the playlist held by Podcast7407_PlaylistManager. Playback goes
 * through a bound AudioService, and download and cache state through a bound AudioCacheService.
 * onStart loads the playlist, shows the track, binds both services and registers three broadcast
 * receivers. onStop saves the cache file, unbinds, unregisters and drops view references, so every
 * use of a service field first checks it for null. currentTrackIndex is the shown track and is
 * saved as "Track". getCurrentUrl derives from it the URL that each receiver compares against. The
 * options and context menus are rebuilt from that URL's cache status and from whether the service
 * is playing this playlist's track.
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

public class Podcast7407_Episode extends SherlockActivity {
	/**
	 * Gates the download entries in the context menu and in onPrepareOptionsMenu.
	 */
	private static boolean downloadEnabled = true;
	private static ThemeHelper resourceHelper = new ThemeHelper();
	/**
	 * Null until onStart or onNewIntent fetches it from Podcast7407_PlaylistManager; every reader
	 * checks for null.
	 */
	Playlist playlist;
	/**
	 * Both service references are cleared in onStop. Outside the bound period they are null, and
	 * callers fall back to service intents or skip the step.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheServiceAttached;
	/**
	 * A binding flag marks a bindService request that has been made. onStart does not bind twice,
	 * and onStop unbinds when either flag is set.
	 */
	boolean serviceBound, cacheBound;
	private MenuItem gotoTrackItem, downloadItem, cancelDownloadItem, deleteItem;
	/**
	 * -1 means no track is shown yet, or the theme index has not been resolved yet.
	 */
	int themeId = -1, currentTrackIndex = -1;
	private TextView statusText, totalTimeText;
	TextView currentTimeText;
	private boolean shareEnabled = false;
	private ImageButton playButton, pauseButton;
	private View buttonsLayout;
	/**
	 * Replaced in onStart by the play mode stored in PodcastPreferences.
	 */
	PlayMode preferredPlayMode = PlayMode.STREAM;
	SeekBar seekBar;
	ProgressBar downloadProgress;
	private ImageView frostingView;
	/**
	 * Created with the activity. The cache receiver posts its delayed state reset through it.
	 */
	final Handler handler = new Handler();
	private boolean serviceBinding, cacheBinding;
	/**
	 * Attached to the play button. downloadClickListener is attached to the pause button, and to
	 * the button area while pause is showing.
	 */
	private EpisodePlayListener playClickListener = new EpisodePlayListener(this, (byte) 0);
	private EpisodePlayPauseListener2 downloadClickListener = new EpisodePlayPauseListener2(this, (byte) 0);
	private Podcast7407_Episode$AudioServiceReceiver audioReceiver;
	private Podcast7407_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast7407_Episode$AudioCacheServiceReceiver cacheReceiver;
	private ServiceConnection audioServiceConnection = new EpisodePlaylistServiceConnection(this), cacheServiceConnection = new EpisodeCacheServiceConnection4(this);
	private RepeatingTask progressTimer = new RepeatingTask(new EpisodeBlinkRunnable7(this));
	/**
	 * Posted to the seek bar one second after updateProgressDisplay, but only while the service is
	 * playing this track.
	 */
	Runnable progressUpdater = new EpisodeProgressRunnable4(this);
	/**
	 * Looks the bar up once and caches it. onStop clears the cache, so the bar is found again
	 * after a restart.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	/**
	 * Returns the cache's status for the URL unless it is NONE or the cache is unbound. For
	 * example, DOWNLOADED stays DOWNLOADED, while NONE with a default of PLAYING yields PLAYING.
	 */
	final CacheStatus resolveStatus(String url, CacheStatus defaultStatus) {
		CacheStatus status = cacheService != null ? cacheService.getStatus(url) : CacheStatus.NONE;
		return status == CacheStatus.NONE ? defaultStatus : status;
	}
	/**
	 * Does nothing without a playlist or an item at index i. Otherwise it sets currentTrackIndex
	 * first, so getCurrentUrl and the cache lookups below refer to the new track.
	 */
	final void showTrack(int i) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(i);
			if (item != null) {
				currentTrackIndex = i;
				String title = item.getTitle(), description = item.getDescription();
				String date;
				// A parsable date becomes an abbreviated relative span at minute granularity. An
				// unparsable one is shown as is, and a missing one hides the date row.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date d = DateParser.parse(item.getDate());
					Date now = new Date();
					if (d != null) {
						CharSequence relativeDateString = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_RELATIVE);
						date = relativeDateString.toString();
					} else date = item.getDate();
				} else date = "";
				// Our title text view
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				TextView trackView = (TextView) findViewById(R.id.track_text);
				if (currentTrackIndex != -1 && playlist != null) {
					// The index is zero-based, so index 2 in a playlist of 10 passes 3 and 10 to
					// the x_of_y string.
					String trackText = getString(R.string.x_of_y, currentTrackIndex+1, playlist.size());
					if (trackView != null) { 
						trackView.setText(trackText);
						trackView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackView != null) {
						trackView.setVisibility(View.GONE);
					}
				}
				TextView dateView = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateView != null) {
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);
					}
				}
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					if (description != null) descriptionView.setText(description);
					else descriptionView.setText(getString(R.string.no_description));
				}
				TextView artistHeadingView = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistView = (TextView) findViewById(R.id.artist_text);
				String headingText = "";
				if (headingText.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(headingText);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				// The cache status sets the text, and then any saved position above zero is put
				// back on the seek bar.
				refreshStatus(item.getUri());
				restoreSavedPosition(item.getUri());
				if (item.getDuration() > 0) {
					String duration = TimeFormatter.formatSeconds(item.getDuration());
					setTotalTime(duration);
					if (getSeekBar() != null) {
						// The item's duration is in seconds but the bar works in milliseconds, so
						// 90 s gives a maximum of 90000.
						seekBar.setMax(item.getDuration()*1000);
					}
				}
				updateGotoItem();
				updateDownloadItems();
				// With the service bound, the play/pause buttons and the status follow the
				// service's player state, using the same branches as AudioServiceReceiver's
				// STATE_CHANGED handling.
				if (audioService != null) {
					setPlayPauseVisibility(audioService.isPlaying());
					// Set status text
					PlaybackState state = audioService.getPlayerState();
					if (state == PlaybackState.Playing) {
						updateProgressDisplay();
						startProgressUpdates();
						updateStatusText(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
					} else if (state == PlaybackState.Paused) {
						stopProgressUpdates();
						updateStatusText(CacheStatus.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						startProgressUpdates();
						updateStatusText(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						startProgressUpdates();
						AudioItem currentItem = playlist != null ? playlist.getItem(currentTrackIndex) : null;
						if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.isCached(currentItem.getUri()))) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
				Analytics.trackEvent("Podcast ("+ActionBarHelper.getActivityTitle(this, themeId)+")", "Show Track", title);
			}
		}
	}
	/**
	 * The service is always started, and is bound only when not already bound. An existing binding
	 * instead just refreshes the progress display.
	 */
	final void startAudioService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else updateProgressDisplay();
	}
	/**
	 * Adds the item only when its id is not already in the menu, so the same id is never added
	 * twice.
	 */
	private static void addMenuItemIfAbsent(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleId);
		}
	}
	/**
	 * showPause true hides play, shows pause and routes taps on the button area to the pause-side
	 * listener. false does the opposite.
	 */
	final void setPlayPauseVisibility(boolean showPause) {
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsLayout == null) buttonsLayout = findViewById(R.id.buttons);
		if (buttonsLayout != null) {
			buttonsLayout.setOnClickListener(showPause ? downloadClickListener : playClickListener);
		}
		if (playButton != null) playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		if (pauseButton != null) pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}
	final void updateStatusText(CacheStatus status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
				statusText.setText("");
			} else statusText.setText(status.getLabel(this));
		}
	}
	/**
	 * Returns silently without a playlist or a valid index. The bound service receives the
	 * playlist and manual control before any intent is sent. Local and live items play at once. A
	 * remote item plays if it is cached or the mode is STREAM, and is otherwise queued for
	 * download when isDownloadable allows it.
	 */
	final void startPlayback(PlayMode playMode) {
		if (playlist == null || !playlist.isValidIndex(currentTrackIndex)) return;
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setManualControl(true);
		}
		AudioItem item = playlist.getItem(currentTrackIndex);
		if (item != null) {
			if (item.isLocal() || item.isLiveStream()) {
				Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
				intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
				intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
				// Playback starts from wherever the seek bar stands, and the same position is
				// stored in the cache.
				int seekTo = getSeekPosition();
				intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
				if (cacheService != null) {
					cacheService.setProgress(item.getUri(), seekTo);
				}
				updateStatusText(CacheStatus.PLAYING);
				startAudioService(intent);
			} else if (!item.isLiveStream() && item.isRemote()) {
				// Check if audio already in cache
				if (cacheService != null) {
					if (cacheService.isCached(item.getUri())) {
						Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
						cacheService.setProgress(item.getUri(), seekTo);
						// The status shows STREAMING only when the service is already streaming
						// this same file; otherwise it shows PLAYING.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming())
							updateStatusText(CacheStatus.STREAMING);
						else updateStatusText(CacheStatus.PLAYING);
						startAudioService(intent);
					} else if (playMode == PlayMode.STREAM) {
						Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
						cacheService.setProgress(item.getUri(), seekTo);
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile())
							updateStatusText(CacheStatus.PLAYING);
						else updateStatusText(CacheStatus.STREAMING);
						startAudioService(intent);
					} else {
						if (isDownloadable(item.getUri())) {
							String fileName = item.getUri();
							if (fileName != null && fileName.length() > 0) {
								if (StorageUtils.isExternalStorageAvailable()) {
									cacheService.setProgress(item.getUri(), getSeekPosition());
									// These are the same arguments as the download-and-play
									// context item, which sends AUTOPLAY true when the cache is
									// unbound. A false result means the download was not queued.
									boolean queued = cacheService.download(fileName, false, true);
									if (!queued) {
										android.widget.Toast.makeText(this, R.string.error_unable_to_start_download,
												android.widget.Toast.LENGTH_LONG).show();
									}
								} else {
									android.widget.Toast.makeText(this, R.string.error_external_storage_not_available,
											android.widget.Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} else {
					android.widget.Toast.makeText(this, R.string.error_unable_to_access_cache, android.widget.Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * True unless the URL is already QUEUED, DOWNLOADING, DOWNLOADED or PLAYING, so repeated taps
	 * do not queue it again. Without a cache service it returns false.
	 */
	private boolean isDownloadable(String fileName) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileName);
			return (status != CacheStatus.QUEUED &&
					status != CacheStatus.DOWNLOADING &&
					status != CacheStatus.DOWNLOADED &&
					status != CacheStatus.PLAYING);
		}
		return false;
	}
	/**
	 * Compares only the playlist ids. isServicePlayingThisTrack also requires the service's track
	 * index to equal the shown one.
	 */
	private boolean isPlaylistItemPlaying() {
		return audioService != null && playlist != null && playlist.matchesId(audioService.getPlaylistId());
	}
	private boolean isQueuedOrDownloading(String fileName) {
		if (cacheService != null) {
			CacheStatus status = cacheService.getStatus(fileName);
			return (status == CacheStatus.QUEUED ||
					status == CacheStatus.DOWNLOADING);
		}
		return false;
	}
	final void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	private boolean isServicePlayingThisTrack() {
		return (audioService != null &&
				playlist != null &&
				playlist.matchesId(audioService.getPlaylistId()) &&
				audioService.getTrackIndex() == currentTrackIndex);
	}
	final boolean isCurrentFile(String fileName) {
		return fileName != null && fileName.length() > 0 && fileName.equals(getCurrentUrl());
	}
	/**
	 * The PAUSED status is stored before the PAUSE intent is sent. Nothing happens unless the
	 * service is playing this exact track.
	 */
	final void pausePlayback() {		
		if (audioService != null && isPlaylistItemPlaying() && isServicePlayingThisTrack()) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
			}
			startService(new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}
	final void setStatusText(String text) {
		if (statusText == null) { 
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	private int getSeekPosition() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	final void refreshStatus(String fileName) {
		if (cacheService != null)
			updateStatusText(cacheService.getStatus(fileName));
	}
	/**
	 * Returns an empty string when there is no playlist or getItem gives null, and the empty URL
	 * matches no broadcast.
	 */
	final String getCurrentUrl() {
		AudioItem item = playlist != null ? playlist.getItem(currentTrackIndex) : null;
		return item != null ? item.getUri() : "";
	}
	/**
	 * A saved progress of 0 or less leaves the seek bar where it is.
	 */
	final void restoreSavedPosition(String fileName) {
		if (cacheService != null) {
			int progress = cacheService.getProgress(fileName);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormatter.formatMillis(progress));
			}
		}
	}
	/**
	 * Does nothing until onCreateOptionsMenu has found the item. The item is shown when the
	 * service plays this playlist but its current index is not the shown track. The menu is
	 * invalidated only on an actual change.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem == null) return;
		Playlist playlistCopy = playlist;
		AudioService serviceCopy = audioService;
		boolean showMenu = audioService != null &&
			currentTrackIndex != -1 &&
			isPlaylistItemPlaying() &&
			!(playlist != null && playlist.getCurrentIndex() == currentTrackIndex);
		if (gotoTrackItem.isVisible() != showMenu) {
			gotoTrackItem.setVisible(showMenu);
			invalidateOptionsMenu();
		}
	}
	private void setTotalTime(String duration) {
		if (totalTimeText == null) { 
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(duration);
		}
	}
	/**
	 * Visibility is flipped, and the menu invalidated, only on a change, so frequent progress
	 * broadcasts do not redraw the menu each time. Cancel is offered here only for DOWNLOADING.
	 * Without a cache service or playlist, all three items are hidden.
	 */
	final void updateDownloadItems() {
		boolean invalidate = false;
		if (cacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean downloadableUrl = item != null && item.isRemote() && !cacheService.isCached(url);
			if (downloadItem != null) {
				boolean downloadVisible = downloadableUrl && isDownloadable(url);
				if (downloadItem.isVisible() != downloadVisible) {
					downloadItem.setVisible(downloadVisible);
					invalidate = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean cancelVisible = downloadableUrl &&
						cacheService != null &&
						cacheService.getStatus(url) == CacheStatus.DOWNLOADING;
				if (cancelDownloadItem.isVisible() != cancelVisible) {
					cancelDownloadItem.setVisible(cancelVisible);
					invalidate = true;
				}
			}
			if (deleteItem != null) {
				boolean deleteVisible = item != null && item.isRemote() && cacheService.isCached(url);
				if (deleteItem.isVisible() != deleteVisible) {
					deleteItem.setVisible(deleteVisible);
					invalidate = true;
				}
			}
		} else {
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
	final void setCurrentTime(String text) {
		if (currentTimeText == null) { 
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	/**
	 * Resets the bar to 0 and the time text to 0:00; the bar is looked up if not cached.
	 */
	final void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	/**
	 * Always re-finds the seek bar. When the prepared service is playing the shown track, the
	 * maximum, position and total come from the service. Otherwise the position saved in the cache
	 * is shown. The seek listener is reattached on every call.
	 */
	final void updateProgressDisplay() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean nowPlayingItem = playlist != null && playlist.matchesId(audioService.getPlaylistId());
			boolean nowPlayingTrack = nowPlayingItem && audioService.getTrackIndex() == currentTrackIndex;
			if (audioService.isPrepared() && nowPlayingTrack) {
				seekBar.setMax(audioService.getDuration());
				int currentPosition = audioService.getPosition();
				// A position of 0 or less shows 0:00 rather than a formatted time.
				if (currentPosition > 0) {
					seekBar.setProgress(currentPosition);
					setCurrentTime(TimeFormatter.formatMillis(currentPosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else setTotalTime("0:00");
				
				if (audioService.isPlaying()) {
					// Set repeat scheduled to poll every second
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem currentItem = playlist != null ? playlist.getItem(currentTrackIndex) : null;
				if (cacheService != null && currentItem != null) {
					int lastPosition = cacheService.getProgress(currentItem.getUri());
					if (lastPosition > 0) {
						seekBar.setProgress(lastPosition);
						setCurrentTime(TimeFormatter.formatMillis(lastPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
			setPlayPauseVisibility(audioService.isPlaying() && nowPlayingTrack);
		}
	}
	final void stopProgressUpdates() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	/**
	 * Does nothing until setCurrentTime has looked up currentTimeText. After that, it also makes
	 * the current time visible.
	 */
	final void startProgressUpdates() {
		if (progressTimer != null && currentTimeText != null) {
			progressTimer.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The lifecycle tracker is told before finish.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}
	/**
	 * Ids 11 to 19 are the ones added in onCreateContextMenu. The download, delete and save
	 * actions call the bound cache service or else send the matching service intent. Cancel needs
	 * a bound cache service.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 11:
			if (cacheService != null) {
				cacheService.download(getCurrentUrl(), false, true);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7407");
			break;
		case 12:
			if (cacheService != null) {
				cacheService.download(getCurrentUrl(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case 13:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUrl());
			}
			break;
		case 14:
			startPlayback(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7407");
			break;
		case 15:
			startPlayback(preferredPlayMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7407");
			break;
		case 16:
			if (isServicePlayingThisTrack()) pausePlayback();
			break;
		// The stop intent goes out only when the service plays this playlist.
		case 17:
			// Make sure the current playlist item is the one that is playing
			if (isPlaylistItemPlaying()) {
				startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;
		// The rewind clears the saved progress of the playlist's current item. The seek bar resets
		// only when the service is playing the shown track.
		case 18:
			if (isPlaylistItemPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isServicePlayingThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19:
			// Delete currently downloaded file
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentUrl());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}
	/**
	 * The track is restored from saved state as "Track". onStart then shows it once the playlist
	 * is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast7407);

		Analytics.init(this);
		
		// parseColor may throw IllegalArgumentException; it is ignored, so the status text keeps
		// its default colour.
		try {
			TextView statusText = (TextView) findViewById(R.id.status_text);
			if (statusText != null) {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			}
		} catch (IllegalArgumentException ex) { }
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
			pauseButton.setOnClickListener(downloadClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}
		if (buttonsLayout != null) {
			registerForContextMenu(buttonsLayout);
		}
		// The theme index is resolved once. A negative result falls back to the app name as the
		// title.
		if (themeId == -1) themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast7407");
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, true, resourceHelper.getDrawableId(this, "button_grid"));
			if (themeId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
			} else ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {
			currentTrackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			}
		}
		if (playlist != null && currentTrackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast7407_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		LifecycleTracker.onCreate(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	/**
	 * Items are added only when both the cache service and a playlist exist. A remote uncached
	 * track offers download, cancel, stream, pause and stop according to its cache status and the
	 * service state. Otherwise only play, pause and stop are offered. Rewind appears once the bar
	 * is past 0, and delete when the URL is cached.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// Check which items should be added
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrackIndex);
				boolean downloadableUrl = item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl());
				if (downloadableUrl) {
					// Show download, cancel, stream, pause and stop options
					if (downloadEnabled && isDownloadable(getCurrentUrl())) {
						addMenuItemIfAbsent(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItemIfAbsent(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUrl())) {
						addMenuItemIfAbsent(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String fileName = getCurrentUrl();
					CacheStatus status;
					// The stream option is hidden while the URL is STREAMING, DOWNLOADING,
					// DOWNLOADED, PLAYING or PAUSED.
					if (cacheService != null &&
						(status = cacheService.getStatus(fileName)) != CacheStatus.STREAMING &&
						status != CacheStatus.DOWNLOADING &&
						status != CacheStatus.DOWNLOADED &&
						status != CacheStatus.PLAYING &&
						status != CacheStatus.PAUSED) addMenuItemIfAbsent(menu, 14, R.string.audio_context_menu_stream);
					if (isServicePlayingThisTrack() && audioService.isPlaying())
						addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
					if (isServicePlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
				} else if (audioService != null) {
					// Show the play option if the service is not already playing this track,
					// and the pause and stop options
					if (!isServicePlayingThisTrack() || !audioService.isPlaying())
						addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
					if (isServicePlayingThisTrack() && audioService.isPlaying())
						addMenuItemIfAbsent(menu, 16, R.string.audio_context_menu_pause);
					if (isServicePlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
						addMenuItemIfAbsent(menu, 17, R.string.audio_context_menu_stop);
				} else {
					if (!isServicePlayingThisTrack() || !audioService.isPlaying())
						addMenuItemIfAbsent(menu, 15, R.string.audio_context_menu_play);
				}
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItemIfAbsent(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (cacheService.isCached(getCurrentUrl())) {
					addMenuItemIfAbsent(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	/**
	 * Keeps references to the goto, download, cancel and delete items for the later visibility
	 * updates.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
	    gotoTrackItem = menu.findItem(R.id.goto_current_track);
	    downloadItem = menu.findItem(R.id.download);
	    cancelDownloadItem = menu.findItem(R.id.cancel_download);
	    deleteItem = menu.findItem(R.id.delete);
	    if (shareEnabled) {
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) { 
		        ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        // Set file with share history to the provider and set the share intent.
		        mShareActionProvider.setShareHistoryFileName("share_history.xml");
	
		        // The share text is the title, then any of artist, album and parsed date in
		        // parentheses, then the URI. For example, artist A and album B with no date gives
		        // "Title (A, B) uri". Without a playlist, the activity title is used.
		        String title = "";
		        String titleText = getTitle().toString();
				if (playlist != null) {
		    		AudioItem item = playlist.getItem(currentTrackIndex);
		    		if (item != null) {
		    			title = item.getTitle();
		    			String artist = item.getArtist();
		    			String album = item.getAlbum();
		    			String date = item.getDate();
		    			boolean hasArtist = artist != null && artist.length() > 0;
		    			boolean hasAlbum = album != null && album.length() > 0;
		    			boolean hasDate = date != null && date.length() > 0;
		    			if (hasArtist || hasAlbum || hasDate) {
		    				title += " (";
			    			if (hasArtist) {
			    				title += artist;
			    				if (hasAlbum) {
			    					title += ", " + album;
			    				}
			    				if (hasDate) {
			    					Date d = DateParser.parse(date);
			    					if (d != null) {
			    						title += ", " + DateUtils.formatDateTime(this, d.getTime(),
			    								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    					}
			    				}
			    			} else if (hasAlbum) {
			    				title += album;
			    				if (hasDate) {
			    					Date d = DateParser.parse(date);
			    					if (d != null) {
			    						title += ", " + DateUtils.formatDateTime(this, d.getTime(),
			    								DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			    					}
			    				}	    				
			    			} else if (hasDate) {
								Date d = DateParser.parse(date);
								if (d != null) {
									title += DateUtils.formatDateTime(this, d.getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
			    			}
		    				title += ")";
		    			}
		    			title += " " + item.getUri();
		    		}
		    	} else title = titleText;
		    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
		    	sendIntent.setType("text/plain");
		    	sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
		        mShareActionProvider.setShareIntent(sendIntent);
		    }
	    } else menu.removeItem(R.id.share);
		ActionBarHelper.addMenuItems(inflater, menu);
	    return super.onCreateOptionsMenu(menu);
	}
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
	 * Keeps the old playlist when the manager returns null, and redraws only when TRACK_INDEX is
	 * given.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
	  	      setIntent(intent);
	  	      Playlist newPlaylist = Podcast7407_PlaylistManager.getCurrentPlaylist();
	  	    if (newPlaylist != null) playlist = newPlaylist;
	  	      int track = intent.getIntExtra("TRACK_INDEX", -1);
	  	      if (track != -1) {
	  	    	  showTrack(track);
	  	      }
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.stop:
			// Make sure the current playlist item is the one that is playing
			if (isPlaylistItemPlaying())
				startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			return true;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			return true;
		case R.id.download:
			if (cacheService != null) {
				cacheService.download(getCurrentUrl(), false, false);
			} else {
				Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
				downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			return true;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUrl());
			}
			return true;
		// Jumps to the playlist's current track. A toast is shown when there is no current track
		// or no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
				} else {
					android.widget.Toast.makeText(this, R.string.no_current_track,
							android.widget.Toast.LENGTH_LONG).show();
				}
			} else {
				android.widget.Toast.makeText(this, R.string.error_no_playlist,
						android.widget.Toast.LENGTH_LONG).show();
			}
			return true;
		// Same rewind steps as context item 18.
		case R.id.rewind:
			if (isPlaylistItemPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.setProgress(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isServicePlayingThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			return true;
		case R.id.delete:
			// Delete currently downloaded file
			if (cacheService != null) {
				cacheService.deleteItem(getCurrentUrl());
			} else {
				Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
				startService(deleteIntent);
			}
			return true;
		default:
			if (ActionBarHelper.handleMenuItem(this, item))
				return true;
	        return super.onOptionsItemSelected(item);
		}
	}
	@Override
	protected void onPause() {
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
	/**
	 * Sets every item's visibility directly. Here cancel also shows while the URL is QUEUED, and
	 * the download items obey downloadEnabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matchesId(audioService.getPlaylistId());
				int currentTrack = playlist.getCurrentIndex();
				boolean showMenu = samePlaylist &&
					currentTrack != -1 && currentTrack != currentTrackIndex;
				gotoTrackItem.setVisible(showMenu);
			} else gotoTrackItem.setVisible(false);
		}
		if (downloadEnabled && cacheService != null && playlist != null) {
			String url = getCurrentUrl();
			AudioItem item = playlist.getItem(currentTrackIndex);
			boolean downloadableUrl = item != null && item.isRemote() && !cacheService.isCached(url);
			if (downloadItem != null) {
				boolean downloadVisible = downloadableUrl && isDownloadable(url);
				downloadItem.setVisible(downloadVisible);
			}
			if (cancelDownloadItem != null) {
				boolean cancelVisible = downloadableUrl && isQueuedOrDownloading(url);
				cancelDownloadItem.setVisible(cancelVisible);
			}
			if (deleteItem != null) {
				boolean deleteVisible = item != null && item.isRemote() && cacheService.isCached(url);
				deleteItem.setVisible(deleteVisible);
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
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	/**
	 * Stores the shown index so that onCreate can restore it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("Track", currentTrackIndex);
	}
	/**
	 * Order matters: the playlist is loaded before showTrack, because showTrack needs it.
	 * bindService connects asynchronously, so both service fields may still be null when
	 * updateProgressDisplay runs at the end.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		if (playlist == null) {
			playlist = Podcast7407_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast7407_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (currentTrackIndex != -1) {
				showTrack(currentTrackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}
		preferredPlayMode = PodcastPreferences.getPlayMode(this);
		// The binding flags stop a second bind when onStart runs again before the connection has
		// reported.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, getApplicationContext(), AudioService.class);
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), 
					cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop nulls the
		// fields, so each start registers exactly once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast7407_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast7407_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast7407_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}
		updateProgressDisplay();
		
		Analytics.startSession(this, "Podcast Episode");
	}
	/**
	 * The cache is saved under the same file name that the LOADED broadcast is matched against. It
	 * uses a direct call when bound and a service intent otherwise.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (cacheService != null) {
			cacheService.startSaving("Podcast7407_cache.dat");
		} else {
			Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			cacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast7407_cache.dat");
			startService(cacheIntent);
		}
		// Unbinds even if the bind is still pending, then clears both flags so the next onStart
		// binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = serviceBinding = false;
			audioService = null;
		}
		if (cacheBound || cacheBinding) {
			unbindService(cacheServiceConnection);
			cacheBound = cacheBinding = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// The cached views are dropped so that getSeekBar and the status setters look them up
		// again after a restart.
		statusText = null;
		seekBar = null;
		LifecycleTracker.onStop(this);

		Analytics.endSession(this);
	}
}
