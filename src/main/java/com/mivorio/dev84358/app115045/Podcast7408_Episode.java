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

public class Podcast7408_Episode extends SherlockActivity {

	private Podcast7408_Episode.AudioCacheServiceReceiver audioCacheReceiver;

	AudioCacheService audioCache;

	boolean audioCacheBound;

	private boolean audioCacheBinding;

	boolean audioCacheFlag;

	AudioService audioService;

	private static boolean downloadEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	private MenuItem gotoTrackItem;

	private MenuItem downloadItem;

	private MenuItem cancelDownloadItem;

	private MenuItem deleteItem;

	ProgressBar downloadProgress;

	SeekBar seekBar;

	TextView currentTimeText;

	private TextView totalTimeText;

	private TextView statusText;

	private ImageView frostingImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private View buttonsView;

	boolean audioBound;

	private boolean audioBinding;

	private Podcast7408_Episode.AudioServiceReceiver audioServiceReceiver;

	int themeId = -1;

	private Podcast7408_Episode.FileDownloaderReceiver fileDownloaderReceiver;

	int currentTrack;

	private boolean shareEnabled;

	Playlist playlist;

	PlayMode playMode;

	final Handler handler;

	private EpisodePlayClickListener6 playClickListener;

	private EpisodeToggleClickListener pauseClickListener;

	private ServiceConnection audioConnection;

	private ServiceConnection audioCacheConnection;

	private RepeatingTask loadingIndicator;

	Runnable progressUpdater;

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

	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	/**
	 * Returns the cache's status for the URI, or the fallback when the cache is unbound or reports
	 * NONE.
	 */
	final CacheStatus statusOr(String s, CacheStatus trackstatus) {
		CacheStatus trackstatus1 = audioCache == null ? CacheStatus.NONE : audioCache
				.getStatus(s);
		if (trackstatus1 == CacheStatus.NONE)
			trackstatus1 = trackstatus;
		return trackstatus1;
	}

	/**
	 * Shows the track at index i in every view and syncs the controls with the service. If the
	 * playlist is missing or has no item at i, nothing changes, not even currentTrack.
	 */
	void loadTrack(int i) {
		String s = "";
		if (playlist != null) {
			AudioItem audioitem = playlist.getItem(i);
			if (audioitem != null) {
				currentTrack = i;
				String s1 = audioitem.getTitle();
				String s2 = audioitem.getDescription();
				if (audioitem.getDate() != null && audioitem.getDate().length() > 0) {
					Date date = DateParser.parse(audioitem.getDate());
					Date date1 = new Date();
					// The relative time is computed against now with one-minute resolution. A date
					// that will not parse is shown as the raw string.
					if (date != null)
						s = DateUtils.getRelativeTimeSpanString(date.getTime(),
								date1.getTime(), 60000L, 327680).toString();
					else
						s = audioitem.getDate();
				}
				TextView textview = (TextView) findViewById(R.id.title_text);
				if (textview != null)
					textview.setText(s1);
				TextView textview1 = (TextView) findViewById(R.id.track_text);
				// The "x of y" label is 1-based: currentTrack 0 in a 5-item playlist reads as 1 of
				// 5.
				if (currentTrack == -1 || playlist == null) {
					if (textview1 != null)
						textview1.setVisibility(8);
				} else {
					String s3 = getString(R.string.x_of_y, new Object[] {
							Integer.valueOf(currentTrack + 1),
							Integer.valueOf(playlist.size()) });
					if (textview1 != null) {
						textview1.setText(s3);
						textview1.setVisibility(0);
					}
				}
				TextView textview2 = (TextView) findViewById(R.id.date_text);
				if (s != null && s.length() > 0) {
					if (textview2 != null) {
						textview2.setText(s);
						textview2.setVisibility(0);
					}
				} else if (textview2 != null)
					textview2.setVisibility(8);
				TextView textview3 = (TextView) findViewById(R.id.description_text);
				if (textview3 != null)
					if (s2 != null)
						textview3.setText(s2);
					else
						textview3.setText(getString(R.string.no_description));
				TextView textview4 = (TextView) findViewById(R.id.artist_heading);
				View view = findViewById(R.id.artist_line);
				TextView textview5 = (TextView) findViewById(R.id.artist_text);
				if ("".length() > 0) {
					if (textview4 != null)
						textview4.setVisibility(0);
					if (view != null)
						view.setVisibility(0);
					if (textview5 != null) {
						textview5.setText("");
						textview5.setVisibility(0);
					}
				} else {
					if (textview4 != null)
						textview4.setVisibility(8);
					if (view != null)
						view.setVisibility(8);
					if (textview5 != null)
						textview5.setVisibility(8);
				}
				updateStatus(audioitem.getUri());
				restoreProgress(audioitem.getUri());
				// Item durations are in seconds and the seek bar works in ms, so 90 s gives a
				// maximum of 90000. A duration of 0 or less leaves the total time and maximum
				// untouched.
				if (audioitem.getDuration() > 0) {
					setTotalTimeText(TimeFormatter.formatSeconds(audioitem.getDuration()));
					if (getSeekBar() != null)
						seekBar.setMax(audioitem.getDuration() * 1000);
				}
				updateGotoItem();
				updateMenuItems();
				if (audioService != null) {
					updateControlButtons(audioService.isPlaying());
					PlaybackState playbackstate = audioService.getPlayerState();
					// Same per-state handling as the STATE_CHANGED branch of AudioServiceReceiver.
					// Keep both in step.
					if (playbackstate == PlaybackState.Playing) {
						updateProgress();
						showPreparingState();
						showStatus(statusOr(getCurrentUri(), CacheStatus.PLAYING));
					} else if (playbackstate == PlaybackState.Paused) {
						showPausedState();
						showStatus(CacheStatus.PAUSED);
					} else if (playbackstate == PlaybackState.Stopped) {
						resetProgress();
						showPreparingState();
						showStatus(statusOr(getCurrentUri(), CacheStatus.STOPPED));
					} else if (playbackstate == PlaybackState.Preparing) {
						showPreparingState();
						if (playlist != null) {
							AudioItem audioitem1 = playlist.getItem(currentTrack);
							if (audioitem1 != null && audioitem1.isRemote()
									&& (audioCache == null || !audioCache.isCached(audioitem1
											.getUri())))
								setStatusText(getString(R.string.buffering));
						}
					}
				}
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track",
						s1);
			}
		}
	}

	/**
	 * startService comes before bindService so the service keeps running after this activity
	 * unbinds in onStop. It binds only once; audioBinding marks a connection that is still
	 * pending.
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
	 * Skips ids already in the menu so a branch cannot add the same entry twice.
	 */
	private static void addMenuItem(ContextMenu contextmenu, int i, int j) {
		if (contextmenu.findItem(i) == null)
			contextmenu.add(0, i, 0, j);
	}

	/**
	 * STOPPED and READY clear the status line rather than showing a label.
	 */
	void showStatus(CacheStatus trackstatus) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			if (trackstatus == CacheStatus.STOPPED || trackstatus == CacheStatus.READY)
				statusText.setText("");
			else
				statusText.setText(trackstatus.getLabel(this));
	}

	/**
	 * Picks how to start the shown track. Local files and assets play directly. Remote tracks that
	 * are not live streams play from the cache when cached, stream in STREAM mode, or else get
	 * queued for download. A live stream does nothing here, and an invalid currentTrack makes the
	 * whole call a no-op.
	 */
	void playTrack(PlayMode playmode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			// The service takes this playlist and is reset before the PLAY intent is sent, so
			// TRACK_INDEX below indexes into this playlist.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setManualControl(true);
			}
			AudioItem audioitem = playlist.getItem(currentTrack);
			if (audioitem != null) {
				String s;
				if (audioitem.isLocalFile() || audioitem.isAsset()) {
					Intent intent1 = new Intent(
							"com.mivorio.dev84358.app115045.audio.action.PLAY", null,
							getApplicationContext(), AudioService.class);
					intent1.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
							currentTrack);
					intent1.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE",
							2);
					// The seek bar position in ms is both the start offset and the progress saved
					// in the cache, so a later restoreProgress resumes from the same spot.
					int j = getSeekPosition();
					intent1.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", j);
					if (audioCache != null)
						audioCache.setProgress(audioitem.getUri(), j);
					showStatus(CacheStatus.PLAYING);
					startAudioService(intent1);
				} else if (!audioitem.isLiveStream() && audioitem.isRemote()) {
					if (audioCache != null) {
						if (audioCache.isCached(audioitem.getUri())) {
							Intent intent = new Intent(
									"com.mivorio.dev84358.app115045.audio.action.PLAY",
									null, getApplicationContext(), AudioService.class);
							intent.putExtra(
									"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
									currentTrack);
							intent.putExtra(
									"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							int i = getSeekPosition();
							intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO",
									i);
							audioCache.setProgress(audioitem.getUri(), i);
							// Shows STREAMING only when the service is already streaming this very
							// file. Otherwise the cached copy is reported as PLAYING.
							if (audioService == null
									|| !isCurrentFile(audioService.getCurrentItem().getUri())
									|| !audioService.isStreaming())
								showStatus(CacheStatus.PLAYING);
							else
								showStatus(CacheStatus.STREAMING);
							startAudioService(intent);
						} else if (playmode == PlayMode.STREAM) {
							Intent intent2 = new Intent(
									"com.mivorio.dev84358.app115045.audio.action.PLAY",
									null, getApplicationContext(), AudioService.class);
							intent2.putExtra(
									"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
									currentTrack);
							intent2.putExtra(
									"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
							int k = getSeekPosition();
							intent2.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO",
									k);
							audioCache.setProgress(audioitem.getUri(), k);
							if (audioService == null
									|| !isCurrentFile(audioService.getCurrentItem().getUri())
									|| !audioService.isPlayingLocalFile())
								showStatus(CacheStatus.STREAMING);
							else
								showStatus(CacheStatus.PLAYING);
							startAudioService(intent2);
						} else if (canDownload(audioitem.getUri())) {
							s = audioitem.getUri();
							if (s != null && s.length() > 0)
								if (StorageUtils.isExternalStorageAvailable()) {
									int l = getSeekPosition();
									audioCache.setProgress(audioitem.getUri(), l);
									// The third argument matches the AUTOPLAY extra of the
									// fallback DOWNLOAD intents in onContextItemSelected, so true
									// here asks for playback once the download lands.
									if (!audioCache.download(
											s,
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
						Toast.makeText(this, R.string.error_unable_to_access_cache, 1).show();
					}
				}
			}
		}
	}

	/**
	 * With flag true the pause button shows and a tap on the button area pauses. With false the
	 * play button shows and a tap plays. 8 hides a view and 0 shows it.
	 */
	private void updateControlButtons(boolean flag) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null)
			buttonsView.setOnClickListener(flag ? pauseClickListener : playClickListener);
		if (playButton != null)
			playButton.setVisibility(flag ? 8 : 0);
		if (pauseButton != null)
			pauseButton.setVisibility(flag ? 0 : 8);
	}

	/**
	 * False when the cache is unbound, or when the track is already queued, downloading,
	 * downloaded or playing.
	 */
	private boolean canDownload(String s) {
		boolean flag = false;
		if (audioCache != null) {
			CacheStatus trackstatus = audioCache.getStatus(s);
			if (trackstatus != CacheStatus.QUEUED && trackstatus != CacheStatus.DOWNLOADING
					&& trackstatus != CacheStatus.DOWNLOADED
					&& trackstatus != CacheStatus.PLAYING)
				flag = true;
		}
		return flag;
	}

	/**
	 * True whenever the service's playlist is this playlist, whatever its track or playback state.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null && playlist != null
				&& playlist.matchesId(audioService.getPlaylistId());
	}

	private boolean isQueuedOrDownloading(String s) {
		boolean flag = false;
		if (audioCache != null) {
			CacheStatus trackstatus = audioCache.getStatus(s);
			if (trackstatus == CacheStatus.QUEUED
					|| trackstatus == CacheStatus.DOWNLOADING)
				flag = true;
		}
		return flag;
	}

	/**
	 * Like isCurrentTrackPlaying, but the service must also be on the shown track index.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null
				&& playlist.matchesId(audioService.getPlaylistId())
				&& audioService.getTrackIndex() == currentTrack;
	}

	final boolean isCurrentFile(String s) {
		return s != null && s.length() > 0 && s.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service is on this playlist and track. The cache status is set to PAUSED
	 * before the PAUSE intent goes out.
	 */
	final void pausePlayback() {
		boolean flag = false;
		if (audioService != null && playlist != null) {
			if (playlist.matchesId(audioService.getPlaylistId())
					&& audioService.getTrackIndex() == currentTrack)
				flag = true;
			if (flag) {
				if (audioCache != null)
					audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
				startService(new Intent(
						"com.mivorio.dev84358.app115045.audio.action.PAUSE", null,
						getApplicationContext(), AudioService.class));
			}
		}
	}

	final void setStatusText(String s) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(s);
	}

	/**
	 * Returns 0 when the seek bar view is absent.
	 */
	private int getSeekPosition() {
		int i = 0;
		if (getSeekBar() != null)
			i = seekBar.getProgress();
		return i;
	}

	final void updateStatus(String s) {
		if (audioCache != null)
			showStatus(audioCache.getStatus(s));
	}

	final String getCurrentUri() {
		String s;
		AudioItem audioitem = playlist != null ? playlist.getItem(currentTrack) : null;
		if (audioitem != null)
			s = audioitem.getUri();
		else
			s = "";
		return s;
	}

	/**
	 * Only a saved progress above 0 is applied. A 0 leaves the seek bar and time text as they are.
	 */
	final void restoreProgress(String s) {
		if (audioCache != null) {
			int i = audioCache.getProgress(s);
			if (i > 0 && getSeekBar() != null) {
				seekBar.setProgress(i);
				setCurrentTimeText(TimeFormatter.formatMillis(i));
			}
		}
	}

	/**
	 * The goto item shows only when the service plays this playlist and its current index differs
	 * from the shown track. The menu is invalidated only when visibility actually flips.
	 */
	final void updateGotoItem() {
		if (gotoTrackItem != null) {
			boolean flag = gotoTrackItem.isVisible();
			boolean flag1 = true;
			if (audioService == null || currentTrack == -1 || !isCurrentTrackPlaying()
					|| playlist != null && playlist.getCurrentIndex() == currentTrack)
				flag1 = false;
			if (flag != flag1) {
				gotoTrackItem.setVisible(flag1);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTimeText(String s) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(s);
	}

	/**
	 * Download options apply only to remote items not yet cached. Each item is updated only on a
	 * change, and the menu is invalidated once at the end if anything changed.
	 */
	final void updateMenuItems() {
		boolean flag = false;
		if (audioCache != null && playlist != null) {
			String s = getCurrentUri();
			AudioItem audioitem = playlist.getItem(currentTrack);
			boolean flag1;
			if (audioitem != null && audioitem.isRemote() && !audioCache.isCached(s))
				flag1 = true;
			else
				flag1 = false;
			if (downloadItem != null) {
				boolean flag5 = downloadItem.isVisible();
				boolean flag6 = false;
				if (flag1) {
					boolean flag7 = canDownload(s);
					flag6 = false;
					if (flag7)
						flag6 = true;
				}
				if (flag5 != flag6) {
					downloadItem.setVisible(flag6);
					flag = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean flag2 = cancelDownloadItem.isVisible();
				boolean flag3 = false;
				if (flag1) {
					boolean flag4 = false;
					if (audioCache != null)
						if (audioCache.getStatus(s) == CacheStatus.DOWNLOADING)
							flag4 = true;
					flag3 = flag4;
				}
				if (flag2 != flag3) {
					cancelDownloadItem.setVisible(flag3);
					flag = true;
				}
			}
			if (deleteItem != null) {
				boolean flag8 = deleteItem.isVisible();
				boolean flag9 = false;
				if (audioitem != null && audioitem.isRemote())
					flag9 = audioCache.isCached(getCurrentUri());
				if (flag8 != flag9) {
					deleteItem.setVisible(flag9);
					flag = true;
				}
			}
		} else {
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				flag = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				flag = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				flag = true;
			}
		}
		if (flag)
			invalidateOptionsMenu();
	}

	final void setCurrentTimeText(String s) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(s);
	}

	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Re-finds the seek bar on every call because onStop clears the cached reference. Live service
	 * values are used only when the service's playlist and track index match the shown track.
	 * Otherwise the progress saved in the cache is shown.
	 */
	final void updateProgress() {
		boolean flag = true;
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean flag1;
			if (playlist != null && playlist.matchesId(audioService.getPlaylistId())
					&& audioService.getTrackIndex() == currentTrack)
				flag1 = flag;
			else
				flag1 = false;
			if (audioService.isPrepared() && flag1) {
				// The service's duration and position are in ms, matching the seek bar scale used
				// in loadTrack.
				seekBar.setMax(audioService.getDuration());
				int j = audioService.getPosition();
				if (j > 0) {
					seekBar.setProgress(j);
					setCurrentTimeText(TimeFormatter.formatMillis(j));
				} else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int k = audioService.getDuration();
				if (k > 0)
					setTotalTimeText(TimeFormatter.formatMillis(k));
				else
					setTotalTimeText("0:00");
				// Posts progressUpdater one second later, only while playing, so updates stop once
				// playback is paused or stopped.
				if (audioService.isPlaying())
					seekBar.postDelayed(progressUpdater, 1000L);
			} else {
				AudioItem audioitem = null;
				if (playlist != null)
					audioitem = playlist.getItem(currentTrack);
				if (audioCache != null && audioitem != null) {
					int i = audioCache.getProgress(audioitem.getUri());
					if (i > 0) {
						seekBar.setProgress(i);
						setCurrentTimeText(TimeFormatter.formatMillis(i));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			// A fresh listener is attached on every refresh.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener9(this));
			// The pause control shows only when the service is playing and that playback is this
			// track.
			if (!audioService.isPlaying() || !flag1)
				flag = false;
			updateControlButtons(flag);
		}
	}

	/**
	 * The paused state starts the repeating visibility toggle. showPreparingState stops it and
	 * leaves the current time visible.
	 */
	final void showPausedState() {
		if (loadingIndicator != null)
			loadingIndicator.start();
	}

	final void showPreparingState() {
		// Needs currentTimeText to have been looked up already. Before that the indicator keeps
		// running.
		if (loadingIndicator != null && currentTimeText != null) {
			loadingIndicator.stop();
			currentTimeText.setVisibility(0);
		}
	}

	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	/**
	 * The ids 11 to 19 must match those added in onCreateContextMenu. When the cache service is
	 * unbound, download and delete fall back to intents sent to AudioCacheService.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		boolean flag = false;
		switch (menuitem.getItemId()) {
		case 11: // '\013'
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, true);
			} else {
				Intent intent2 = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent2.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				intent2.putExtra(
						"com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
				startService(intent2);
			}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7408");
			flag = true;
			break;

		case 12: // '\f'
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent intent1 = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent1.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				intent1.putExtra(
						"com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(intent1);
			}
			flag = true;
			break;

		case 13: // '\r'
			if (audioCache != null)
				audioCache.cancelDownload(getCurrentUri());
			flag = true;
			break;

		case 16: // '\020'
			if (isCurrentTrackActive())
				pausePlayback();
			flag = true;
			break;

		case 14: // '\016'
			playTrack(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7408");
			flag = true;
			break;

		case 15: // '\017'
			playTrack(playMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast7408");
			flag = true;
			break;

		case 17: // '\021'
			if (isCurrentTrackPlaying())
				startService(new Intent(
						"com.mivorio.dev84358.app115045.audio.action.STOP", null,
						getApplicationContext(), AudioService.class));
			flag = true;
			break;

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
			flag = true;
			break;

		case 19: // '\023'
			if (audioCache != null) {
				audioCache.deleteItem(getCurrentUri());
			} else {
				Intent intent = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				startService(intent);
			}
			flag = true;
			break;

		default:
			flag = super.onContextItemSelected(menuitem);
			break;
		}
		return flag;
	}

	/**
	 * The saved "Track" from onSaveInstanceState is restored here. Tracks are loaded once a
	 * playlist is set, which onStart also handles.
	 */
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.podcast_episode_podcast7408);
		Analytics.init(this);
		TextView textview = (TextView) findViewById(R.id.status_text);
		if (textview != null)
			try {
				int i = ColorParser.parseColor("#bebebe");
				textview.setTextColor(i);
			} catch (IllegalArgumentException illegalargumentexception) {
			}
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
		// Looked up only once, so themeId set earlier is kept. A negative index falls back to the
		// app name as title.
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
		View view = findViewById(R.id.background_frosting);
		if (view != null)
			view.setBackgroundColor(0x7f333333);
		if (bundle != null) {
			currentTrack = bundle.getInt("Track");
			if (playlist != null && currentTrack != -1)
				loadTrack(currentTrack);
		}
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int i = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast7408_PlaylistManager.getCurrentPlaylist();
				loadTrack(i);
			}
		}
		LifecycleTracker.onCreate(this);
		// 3 is the music audio stream, so the volume keys adjust playback volume on this screen.
		setVolumeControlStream(3);
	}

	/**
	 * Menu entries depend on whether the track is remote and uncached, on its cache status, and on
	 * whether the service is on this track and playing or paused.
	 */
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		if (contextmenu != null) {
			contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			if (audioCache != null && playlist != null) {
				AudioItem audioitem = playlist.getItem(currentTrack);
				if (audioitem != null && audioitem.isRemote()
						&& !audioCache.isCached(getCurrentUri())) {
					if (downloadEnabled && canDownload(getCurrentUri())) {
						addMenuItem(contextmenu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(contextmenu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri()))
						addMenuItem(contextmenu, 13, R.string.audio_context_menu_cancel_download);
					String s = getCurrentUri();
					boolean flag = false;
					if (audioCache != null) {
						flag = true;
						CacheStatus trackstatus = audioCache.getStatus(s);
						// Stream is offered only when the track is not already streaming,
						// downloading, downloaded, playing or paused.
						if (trackstatus == CacheStatus.STREAMING
								|| trackstatus == CacheStatus.DOWNLOADING
								|| trackstatus == CacheStatus.DOWNLOADED
								|| trackstatus == CacheStatus.PLAYING
								|| trackstatus == CacheStatus.PAUSED)
							flag = false;
					}
					if (flag)
						addMenuItem(contextmenu, 14, R.string.audio_context_menu_stream);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(contextmenu, 16, R.string.audio_context_menu_pause);
					if (isCurrentTrackActive()
							&& (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(contextmenu, 17, R.string.audio_context_menu_stop);
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying())
						addMenuItem(contextmenu, 15, R.string.audio_context_menu_play);
					if (isCurrentTrackActive() && audioService.isPlaying())
						addMenuItem(contextmenu, 16, R.string.audio_context_menu_pause);
					if (isCurrentTrackActive()
							&& (audioService.isPlaying() || audioService.isPaused()))
						addMenuItem(contextmenu, 17, R.string.audio_context_menu_stop);
				} else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(contextmenu, 15, R.string.audio_context_menu_play);
				}
				if (seekBar != null && seekBar.getProgress() > 0)
					addMenuItem(contextmenu, 18, R.string.audio_context_menu_rewind);
				if (audioCache.isCached(getCurrentUri()))
					addMenuItem(contextmenu, 19, R.string.audio_context_menu_delete);
			}
		}
	}

	protected Dialog onCreateDialog(int i) {
		Dialog dialog1;
		switch (i) {
		case 0: // '\0'
			dialog1 = DialogFactory.createDialog(this);
			break;

		default:
			dialog1 = super.onCreateDialog(i);
			break;
		}
		return dialog1;
	}

	/**
	 * Keeps references to the options items so updateMenuItems and onPrepareOptionsMenu can toggle
	 * them later. The share item is removed unless sharing is enabled.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.podcast_episode_options_menu, menu);
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if (shareEnabled) {
			MenuItem menuitem = menu.findItem(R.id.share);
			if (menuitem != null) {
				ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem
						.getActionProvider();
				shareactionprovider.setShareHistoryFileName("share_history.xml");
				String s = "";
				String s1 = getTitle().toString();
				if (playlist != null) {
					AudioItem audioitem = playlist.getItem(currentTrack);
					if (audioitem != null) {
						s1 = audioitem.getTitle();
						String s2 = audioitem.getArtist();
						String s3 = audioitem.getAlbum();
						String s4 = audioitem.getDate();
						boolean flag;
						boolean flag1;
						boolean flag2;
						if (s2 != null && s2.length() > 0)
							flag = true;
						else
							flag = false;
						if (s3 != null && s3.length() > 0)
							flag1 = true;
						else
							flag1 = false;
						if (s4 != null && s4.length() > 0)
							flag2 = true;
						else
							flag2 = false;
						// Builds "Title (Author, Album, date) uri", leaving out empty parts. E.g.
						// with only a date it gives "Title (date)", with no leading comma. A date
						// that will not parse is dropped.
						if (flag || flag1 || flag2) {
							s1 = s1 + " (";
							if (flag) {
								s1 = s1 + s2;
								if (flag1)
									s1 = s1 + ", " + s3;
								if (flag2) {
									Date date = DateParser.parse(s4);
									if (date != null)
										s1 = s1
												+ ", "
												+ DateUtils
														.formatDateTime(
																this,
																date.getTime(),
																524304);
								}
							} else if (flag1) {
								s1 = s1 + s3;
								if (flag2) {
									Date date1 = DateParser.parse(s4);
									if (date1 != null)
										s1 = s1
												+ ", "
												+ DateUtils
														.formatDateTime(
																this,
																date1.getTime(),
																524304);
								}
							} else if (flag2) {
								Date date2 = DateParser.parse(s4);
								if (date2 != null)
									s1 = s1
											+ DateUtils
													.formatDateTime(this,
															date2.getTime(),
															524304);
							}
							s1 = s1 + ")";
						}
						s = s1 + " " + audioitem.getUri();
					}
				} else {
					s = s1;
				}
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.putExtra("android.intent.extra.TEXT",
						getString(R.string.listening_to, new Object[] { s }));
				shareactionprovider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(menuinflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Drops the frosting image's drawables so the view releases them.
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
	 * A new intent replaces the playlist only when the manager returns one. A track is loaded only
	 * when TRACK_INDEX is present.
	 */
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist playlist1 = Podcast7408_PlaylistManager.getCurrentPlaylist();
			if (playlist1 != null)
				playlist = playlist1;
			int i = intent.getIntExtra("TRACK_INDEX", -1);
			if (i != -1)
				loadTrack(i);
		}
	}

	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean flag = true;
		switch (menuitem.getItemId()) {
		case R.id.download:
			if (audioCache != null) {
				audioCache.download(getCurrentUri(), false, false);
			} else {
				Intent intent3 = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
						null, getApplicationContext(), AudioCacheService.class);
				intent3.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				intent3.putExtra(
						"com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
				startService(intent3);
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
				Intent intent2 = new Intent(
						"com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
						getApplicationContext(), AudioCacheService.class);
				intent2.putExtra(
						"com.mivorio.dev84358.app115045.extra.FROM_URI",
						getCurrentUri());
				startService(intent2);
			}
			break;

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

		case R.id.goto_current_track:
			if (playlist != null) {
				int j = playlist.getCurrentIndex();
				if (j != -1)
					loadTrack(j);
				else
					Toast.makeText(this, R.string.no_current_track, 1).show();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;

		default:
			if (!ActionBarHelper.handleMenuItem(this, menuitem))
				if (!super.onOptionsItemSelected(menuitem))
					flag = false;
			break;
		}
		return flag;
	}

	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
	}

	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
		if (i == 0)
			DialogFactory.prepareDialog(dialog);
	}

	/**
	 * Recomputes visibility on every menu preparation, unlike updateMenuItems which only applies
	 * changes.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean flag1 = playlist.matchesId(audioService.getPlaylistId());
				int i = playlist.getCurrentIndex();
				boolean flag2 = false;
				if (flag1) {
					boolean flag3 = i != -1;
					flag2 = false;
					if (flag3) {
						boolean flag4 = i != currentTrack;
						flag2 = false;
						if (flag4)
							flag2 = true;
					}
				}
				gotoTrackItem.setVisible(flag2);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCache != null && playlist != null) {
			String s = getCurrentUri();
			AudioItem audioitem = playlist.getItem(currentTrack);
			boolean flag5;
			if (audioitem != null && audioitem.isRemote() && !audioCache.isCached(s))
				flag5 = true;
			else
				flag5 = false;
			if (downloadItem != null)
				downloadItem.setVisible(flag5 && canDownload(s));
			if (cancelDownloadItem != null) {
				boolean flag8 = false;
				if (flag5)
					flag8 = isQueuedOrDownloading(s);
				cancelDownloadItem.setVisible(flag8);
			}
			if (deleteItem != null) {
				boolean flag6 = false;
				if (audioitem != null && audioitem.isRemote())
					flag6 = audioCache.isCached(getCurrentUri());
				deleteItem.setVisible(flag6);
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
	 * Read back as "Track" in onCreate.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("Track", currentTrack);
	}

	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		if (playlist == null) {
			playlist = Podcast7408_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast7408_PlaylistManager.getCurrentPlaylist();
			Playlist playlist1 = playlist;
		}
		if (playlist != null)
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent1 = getIntent();
				if (intent1 != null) {
					int j = intent1.getIntExtra("TRACK_INDEX", -1);
					if (j != -1)
						loadTrack(j);
				}
			}
		playMode = PodcastPreferences.getPlayMode(this);
		// Both flags are checked so a connection still pending from an earlier onStart is not
		// bound a second time.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev84358.app115045.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, 1);
		}
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent(
					"com.mivorio.dev84358.app115045.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class), audioCacheConnection, 1);
		}
		// Receivers are created and registered only when absent. onStop unregisters them and sets
		// them to null, so each start/stop pair registers each receiver once.
		if (audioServiceReceiver == null) {
			IntentFilter intentfilter2 = new IntentFilter(
					"com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			intentfilter2
					.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter2
					.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			intentfilter2
					.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			intentfilter2
					.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Podcast7408_Episode.AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentfilter2);
		}
		if (fileDownloaderReceiver == null) {
			IntentFilter intentfilter1 = new IntentFilter(
					"com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			intentfilter1.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			intentfilter1.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			intentfilter1.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			fileDownloaderReceiver = new Podcast7408_Episode.FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null)
				registerReceiver(fileDownloaderReceiver, intentfilter1);
		}
		if (audioCacheReceiver == null) {
			IntentFilter intentfilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			intentfilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			intentfilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentfilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			intentfilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			intentfilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			intentfilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			intentfilter
					.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioCacheReceiver = new Podcast7408_Episode.AudioCacheServiceReceiver(
					this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, intentfilter);
		}
		// Runs after binding is requested, so the service may not be connected yet. In that case
		// this call changes nothing.
		updateProgress();
		Analytics.startSession(this, "Podcast Episode");
	}

	/**
	 * Saves the cache under the same file name the LOADED broadcast is checked against. When the
	 * cache service is unbound, the save is requested by intent.
	 */
	protected void onStop() {
		super.onStop();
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
		// Flags and service references are cleared with the unbind, so the next onStart binds
		// again.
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
		// Cleared so the views are looked up again after the next start.
		statusText = null;
		seekBar = null;
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast7408_Episode episode;

		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(s)) {
				String s2 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
				if (s2 != null && s2.equals("Podcast7408_cache.dat"))
					episode.updateMenuItems();
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING"
					.equals(s)) {
				String s10 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s10 != null && s10.length() > 0
						&& s10.equals(episode.getCurrentUri()))
					episode.updateMenuItems();
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED"
					.equals(s)
					|| "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE"
							.equals(s)) {
				String s8 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s8 != null && s8.length() > 0
						&& s8.equals(episode.getCurrentUri())) {
					// Every cache broadcast below is ignored unless its URI equals the shown
					// track's URI.
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(8);
					episode.updateMenuItems();
					// With AUTOPLAY the finished download starts playback at once. No SEEK_TO is
					// sent; instead the service's current position, if bound, is stored with the
					// new status. -1 means no position is known, and then only the status is set.
					if (intent
							.getBooleanExtra(
									"com.mivorio.dev84358.app115045.extra.AUTOPLAY",
									false)) {
						Intent intent5 = new Intent(
								"com.mivorio.dev84358.app115045.audio.action.PLAY",
								null, episode.getApplicationContext(),
								AudioService.class);
						episode.showStatus(CacheStatus.PLAYING);
						if (s8 != null && episode.audioCache != null
								&& episode.playlist != null) {
							int j = -1;
							if (episode.audioService != null)
								j = episode.audioService.getPosition();
							if (j != -1)
								episode.audioCache.setProgressAndStatus(s8, j,
										CacheStatus.PLAYING);
							else
								episode.audioCache.setStatus(s8,
										CacheStatus.PLAYING);
						}
						intent5.putExtra(
								"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
								episode.currentTrack);
						intent5.putExtra(
								"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE",
								2);
						episode.startAudioService(intent5);
					} else {
						episode.showStatus(CacheStatus.DOWNLOADED);
						if (s8 != null && episode.audioCache != null
								&& episode.playlist != null) {
							int i = -1;
							if (episode.audioService != null)
								i = episode.audioService.getPosition();
							if (i != -1)
								episode.audioCache.setProgressAndStatus(s8, i,
										CacheStatus.DOWNLOADED);
							else
								episode.audioCache.setStatus(s8,
										CacheStatus.DOWNLOADED);
						}
					}
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED"
					.equals(s)) {
				String s6 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s6 != null && s6.length() > 0
						&& s6.equals(episode.getCurrentUri())) {
					episode.setStatusText(context
							.getString(R.string.status_deleted));
					// The deleted status stays on screen for at least 4500 ms before the posted
					// runnable runs.
					if (episode.handler != null)
						episode.handler.postDelayed(new EpisodeCacheStateRunnable4(
								this), 4500L);
					Toast.makeText(episode,
							context.getString(R.string.downloaded_file_deleted), 1).show();
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED"
					.equals(s)) {
				String s4 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s4 != null && s4.length() > 0
						&& s4.equals(episode.getCurrentUri())) {
					episode.showStatus(CacheStatus.CANCELLED);
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR"
					.equals(s)) {
				String s2 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s2 != null && s2.length() > 0
						&& s2.equals(episode.getCurrentUri())) {
					String s3 = intent
							.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					if (s3 != null && s3.length() > 0)
						episode.setStatusText(context.getString(
								R.string.error_message, new Object[] { s3 }));
					else
						episode.showStatus(CacheStatus.ERROR);
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE"
					.equals(s)) {
				String s1 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
				if (s1 != null && s1.length() > 0
						&& s1.equals(episode.getCurrentUri())) {
					String s7 = intent
							.getStringExtra("com.mivorio.dev84358.app115045.extra.STATUS");
					if (s7 != null) {
						CacheStatus trackstatus = CacheStatus.valueOf(s7);
						episode.showStatus(trackstatus);
						episode.updateMenuItems();
					}
				}
			}
		}

		public AudioCacheServiceReceiver(Podcast7408_Episode podcast7408_episode) {
			super();
			episode = podcast7408_episode;
		}
	}

	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Podcast7408_Episode episode;

		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(s)) {
				String s7 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
				int i = intent.getIntExtra(
						"com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
				AudioItem audioitem = (AudioItem) intent
						.getParcelableExtra("com.mivorio.dev84358.app115045.extra.CURRENT_ITEM");
				// Reacts only to player type 2, the type this activity sends, and only when the
				// shown track is the playlist's current one and the broadcast item matches it. Any
				// other state change resets the controls to not playing.
				if (i == 2 && episode.playlist != null && audioitem != null
						&& episode.playlist.getCurrentIndex() == episode.currentTrack
						&& audioitem.isSameAs(episode.playlist.getCurrentItem())) {
					PlaybackState playbackstate = PlaybackState.valueOf(s7);
					boolean flag;
					if (playbackstate == PlaybackState.Playing)
						flag = true;
					else
						flag = false;
					episode.updateControlButtons(flag);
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
							AudioItem audioitem1 = episode.playlist
									.getItem(episode.currentTrack);
							if (audioitem1 != null && audioitem1.isRemote()
									&& (episode.audioCache == null || !episode.audioCache
											.isCached(audioitem1.getUri())))
								episode.setStatusText(episode
										.getString(R.string.buffering));
						}
					}
					// The goto item is refreshed only on Playing, because only then can the
					// playlist's current index move away from the shown track.
					PlaybackState playbackstate1 = PlaybackState.valueOf(s7);
					PlaybackState playbackstate2 = PlaybackState.Playing;
					boolean flag1 = false;
					if (playbackstate1 == playbackstate2)
						flag1 = true;
					if (flag1)
						episode.updateGotoItem();
				} else {
					episode.resetProgress();
					episode.updateControlButtons(false);
					episode.showPreparingState();
				}
			} else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED"
					.equals(s)) {
				String s5 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FILE");
				// isCurrentFile rejects null and empty names, so a POSITION_CHANGED without FILE
				// is ignored.
				if (episode.isCurrentFile(s5)) {
					int j = intent.getIntExtra(
							"com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(j);
						episode.setCurrentTimeText(TimeFormatter.formatMillis(j));
					}
					if (episode.audioCache != null)
						episode.audioCache.setProgress(s5, j);
				}
			} else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(s)) {
				// Reloads only when the index differs, so a repeated TRACK_CHANGED for the shown
				// track does not redraw or log it again.
				int i = intent.getIntExtra(
						"com.mivorio.dev84358.app115045.extra.TRACK_INDEX", -1);
				if (i != episode.currentTrack)
					episode.loadTrack(i);
			} else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(s)
					&& episode.audioService != null)
				episode.showStatus(CacheStatus.ERROR);
		}

		public AudioServiceReceiver(Podcast7408_Episode podcast7408_episode) {
			super();
			episode = podcast7408_episode;
		}
	}

	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final Podcast7408_Episode episode;

		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS"
					.equals(s)) {
				String s5 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s5 != null && s5.length() > 0
						&& s5.equals(episode.getCurrentUri())) {
					long l = intent.getLongExtra(
							"com.mivorio.dev84358.app115045.extra.PROGRESS_BYTES",
							0L);
					long l1 = intent.getLongExtra(
							"com.mivorio.dev84358.app115045.extra.TOTAL_BYTES",
							0L);
					// A total of 0 means the size is unknown, so only the bytes received are shown
					// and the progress bar is left alone.
					if (l1 > 0L) {
						episode.setStatusText(TimeFormatter.formatByteProgress(context,
								l, l1, context.getString(R.string.downloading_x_of_y_bytesize)));
						int i = TimeFormatter.toProgressUnits(l);
						int j = TimeFormatter.toProgressUnits(l1);
						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar) episode
									.findViewById(R.id.download_progress);
						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(j);
							episode.downloadProgress.setProgress(i);
							// The bar hides itself once progress reaches the maximum, e.g. 500 of
							// 500 hides it and 499 of 500 keeps it shown.
							episode.downloadProgress
									.setVisibility(i < j ? 0
											: 8);
						}
					} else {
						episode.setStatusText(TimeFormatter.formatBytes(context, l, context
								.getString(R.string.downloading_x_bytesize)));
					}
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED"
					.equals(s)) {
				String s3 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s3 != null && s3.length() > 0
						&& s3.equals(episode.getCurrentUri())) {
					episode.showStatus(CacheStatus.CANCELLED);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(8);
					episode.updateMenuItems();
				}
			} else if ("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR"
					.equals(s)) {
				String s1 = intent
						.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
				if (s1 != null && s1.length() > 0
						&& s1.equals(episode.getCurrentUri())) {
					String s2 = intent
							.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
					if (s2 != null && s2.length() > 0)
						episode.setStatusText(context.getString(
								R.string.error_message, new Object[] { s2 }));
					else
						episode.showStatus(CacheStatus.ERROR);
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar) episode
								.findViewById(R.id.download_progress);
					if (episode.downloadProgress != null)
						episode.downloadProgress.setVisibility(8);
					episode.updateMenuItems();
				}
			}
		}

		public FileDownloaderReceiver(
				Podcast7408_Episode podcast7408_episode) {
			super();
			episode = podcast7408_episode;
		}
	}

}
