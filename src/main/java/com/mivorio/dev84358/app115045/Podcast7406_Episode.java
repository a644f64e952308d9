/*
 * Shows one episode of a podcast playlist with play and pause controls, a seek bar, status text
 * and menus to download, stream, delete, stop and rewind it. onStart takes the shared playlist,
 * shows the track given by saved state or the TRACK_INDEX extra, binds the audio playback service
 * and the audio cache service, and registers three broadcast receivers. onStop saves the cache to
 * Podcast7406_cache.dat and undoes every binding and registration. The receivers, click and
 * seek-bar listeners and service connections call back through package-private fields and the
 * static bridge methods. The shown track (currentTrackIndex) can differ from the one the service
 * plays, so most actions first compare playlist id and track index.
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

public class Podcast7406_Episode extends SherlockActivity {
	/**
	 * Shared by all instances and only read here: when true, the context menu can offer download
	 * items, and onPrepareOptionsMenu shows the download, cancel and delete items only while it is
	 * true.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * The shared playlist from Podcast7406_PlaylistManager; it is null until onStart or
	 * onNewIntent fetches it, and every use checks for that.
	 */
	Playlist playlist;
	int currentTrackIndex = -1;		// Current Playlist Position.
	/**
	 * -1 means not looked up yet. onCreate resolves it once through ActionBarHelper.getActivityIndex, and
	 * a negative result makes the title fall back to app_name.
	 */
	int titleResId = -1;
	private ImageView backgroundFrosting;
	TextView currentTimeText;

	/**
	 * The four option items are looked up in onCreateOptionsMenu and stay null before it runs, so
	 * the visibility updates skip them until then.
	 */
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private Podcast7406_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast7406_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageButton playButton;
	private View buttonsView;
	private ImageButton pauseButton;
	private Podcast7406_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Found lazily through getSeekBar or updatePlaybackUi and cleared in onStop, so after a
	 * restart it is looked up again in the current layout.
	 */
	SeekBar seekBar;
	ProgressBar downloadProgress;

	boolean audioCacheBound;
	/**
	 * Checked by startAudioService, onStart and onStop; onStop clears it together with
	 * audioServiceBinding.
	 */
	boolean audioServiceBound;
	private boolean shareMenuEnabled = false;
	/**
	 * Reloaded from PodcastPreferences in every onStart; context-menu item 15 plays in this mode.
	 */
	PlayMode playMode = PlayMode.STREAM;
	/**
	 * The screen's handler; the cache receiver uses it to post a delayed task after a delete.
	 */
	final Handler handler = new Handler();
	/**
	 * updatePlaybackUi posts this on the seek bar one second later while the service is playing
	 * the shown track.
	 */
	Runnable positionUpdater = new EpisodeProgressRunnable3(this);
	private PlayClickListener4 playClickListener = new PlayClickListener4(this, (byte) 0);
	private ControlClickListener2 pauseClickListener = new ControlClickListener2(this, (byte) 0);
	/**
	 * Set before bindService so that onStart does not bind a second time while a connection is
	 * still pending; onStop unbinds when either this or audioServiceBound is set.
	 */
	private boolean audioServiceBinding;
	private ServiceConnection audioServiceConnection = new EpisodeServiceConnection4(this);
	private ServiceConnection audioCacheConnection = new EpisodeCacheConnection6(this);
	private RepeatingTask progressTimer = new RepeatingTask(new EpisodeBlinkRunnable6(this));
	/**
	 * onStart binds the cache service only when neither of these two flags is set. onStop unbinds
	 * and clears both when either is set.
	 */
	private boolean audioCacheBindingPending;
	boolean audioCacheBinding;
	/**
	 * The bound cache service, null until connected and again after onStop; the download, delete
	 * and save actions fall back to intents for AudioCacheService while it is null.
	 */
	AudioCacheService audioCache;
	/**
	 * The bound playback service, null while unbound; onStop sets it back to null after unbinding.
	 */
	AudioService audioService;

	// Will update the seekBar pointer and return a reference
	// to it.
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		return seekBar;
	}

	/**
	 * Falls back to the caller's default when no cache is bound or the cache reports NONE.
	 * Example: for a track the cache has as DOWNLOADED, the Playing path shows DOWNLOADED; for an
	 * unknown track it shows the default PLAYING.
	 */
	final CacheStatus getCacheStatus(String uri, CacheStatus defaultStatus) {
		CacheStatus status;

		if (audioCache != null) {
			status = audioCache.getStatus(uri);
		} else {
			status = CacheStatus.NONE;
		}

		if (status == CacheStatus.NONE) {
			status = defaultStatus;
		}

		return status;
	}

	// Shows the details and playback state of the indexed track in the current playlist.
	private void playTrack(int trackIndex) {
		TextView textView;
		SeekBar seekBar;

		if (playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				CharSequence dateText;
				String title;
				String description;
				String artist;

				// The index is stored before the views are filled, so getCurrentUri and the cache
				// and menu calls below already see the new track.
				currentTrackIndex = trackIndex;

				title = track.getTitle();
				description = track.getDescription();
				artist = "";

				if ((track.getDate() != null) && (track.getDate().length() > 0)) {
					Date dateValue = DateParser.parse(track.getDate());
					Date current = new Date();

					if (dateValue != null) {
						// A parsable date becomes an abbreviated relative span to the nearest
						// minute; a date that DateParser cannot read is shown as the raw text.
						dateText = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), current.getTime(),
								DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						dateText = track.getDate();
					}
				} else {
					dateText = "";
				}
				
				textView = (TextView)findViewById(R.id.title_text);
				if (textView != null) {
					textView.setText(title);
				}

				textView = (TextView)findViewById(R.id.track_text);
				if ((currentTrackIndex != -1) && (playlist != null)) {
					String trackDescription;

					// Shown one-based: index 0 in a playlist of 12 becomes the x_of_y string
					// filled with 1 and 12.
					trackDescription = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());

					if (textView != null) {
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				textView = (TextView)findViewById(R.id.date_text);
				if ((dateText != null) && (dateText.length() > 0)) {
					if (textView != null) {
						textView.setText(dateText);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				textView = (TextView)findViewById(R.id.description_text);
				if (textView != null) {
					if (description != null) {
						textView.setText(description);
					} else {
						textView.setText(getString(R.string.no_description));
					}
				}

				TextView artistLabel = (TextView)findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				textView = (TextView)findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(artist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				// The cache status is shown first, then any saved position is put on the seek bar.
				showCacheStatus(track.getUri());

				showCachedProgress(track.getUri());

				// The track duration is in seconds while the seek bar works in milliseconds like
				// the service and cache positions: 1800 s gives a maximum of 1,800,000.
				if (track.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));

					seekBar = getSeekBar();
					if (seekBar != null) {
						seekBar.setMax(track.getDuration() * 1000);
					}
				}

				updateGotoItem();
				updateDownloadMenu();

				// Follows the same per-state steps as applyPlaybackState, but takes the state
				// straight from the bound service.
				if (audioService != null) {
					updateButtons(audioService.isPlaying());

					PlaybackState playbackState;

					playbackState = audioService.getPlayerState();
					if (playbackState == PlaybackState.Playing) {
						updatePlaybackUi();
						startProgressTimer();
						setStatus(getCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
					} else if (playbackState == PlaybackState.Paused) {
						pauseProgressTimer();
						setStatus(CacheStatus.PAUSED);
					} else if (playbackState == PlaybackState.Stopped) {
						resetSeekBar();
						startProgressTimer();
						setStatus(getCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
					} else if (playbackState == PlaybackState.Preparing) {
						startProgressTimer();
						if (playlist != null) {
							track = playlist.getItem(currentTrackIndex);
							if (track != null) {
								if (track.isRemote()) {
									// The buffering text is shown only for a remote track that is
									// not yet in the cache, or when no cache is bound to tell.
									if ((audioCache == null) || (!audioCache.isCached(track.getUri()))) {
										String message = getString(R.string.buffering);
										setStatusText(message);
									}
								}
							}
						}
					}
				}

				// Analytics
				Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleResId) + ")", "Show Track", title);

			}
		}
	}

	/**
	 * startService keeps the service running apart from this screen's binding. An unbound screen
	 * also binds and marks the bind as pending, while an already bound one refreshes the seek bar
	 * and buttons at once.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);

		if (!audioServiceBound) {
			audioServiceBinding = true;

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updatePlaybackUi();
		}
	}

	/**
	 * Adds the item only when no item with that id is in the menu yet, so no id appears twice.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int textId) {
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, textId);
		}
	}

	// Bridges used by the receivers and listeners of this screen.
	static void displayTrack(Podcast7406_Episode episode, int trackIndex) {
		episode.playTrack(trackIndex);
	}

	/**
	 * The bar is visible only while progress is below max: 50 of 100 shows it, 100 of 100 hides
	 * it.
	 */
	static void updateDownloadProgress(Podcast7406_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void launchAudioService(Podcast7406_Episode episode, Intent intent) {
		episode.startAudioService(intent);
	}

	/**
	 * Shows the play or pause button for the given state, and for Playing, Paused, Stopped and
	 * Preparing also sets the progress timer and status text; any other state changes only the
	 * buttons.
	 */
	static void applyPlaybackState(Podcast7406_Episode episode, PlaybackState playbackState) {
		episode.updateButtons(playbackState == PlaybackState.Playing);
		if (playbackState == PlaybackState.Playing) {
			episode.updatePlaybackUi();
			episode.startProgressTimer();
			// The cache's own status wins over PLAYING, so a cached or streaming track keeps its
			// cache label.
			episode.setStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
		} else if (playbackState == PlaybackState.Paused) {
			episode.pauseProgressTimer();
			episode.setStatus(CacheStatus.PAUSED);
		} else if (playbackState == PlaybackState.Stopped) {
			episode.resetSeekBar();
			episode.startProgressTimer();
			episode.setStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
		} else if (playbackState == PlaybackState.Preparing) {
			episode.startProgressTimer();
			if (episode.playlist != null) {
				AudioItem track = episode.playlist.getItem(episode.currentTrackIndex);
				if (track != null && track.isRemote()
						&& (episode.audioCache == null || !episode.audioCache.isCached(track.getUri()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showStatus(Podcast7406_Episode episode, CacheStatus status) {
		episode.setStatus(status);
	}

	static void playInMode(Podcast7406_Episode episode, PlayMode mode) {
		episode.playWithMode(mode);
	}

	/**
	 * Does nothing without a URI, a bound cache or a playlist. With the playback service bound it
	 * saves position and status together; without it the position is -1 and only the status is
	 * saved.
	 */
	static void saveCacheStatus(Podcast7406_Episode episode, String uri, CacheStatus status) {
		if (uri != null && episode.audioCache != null && episode.playlist != null) {
			int progress;
			if (episode.audioService != null) {
				progress = episode.audioService.getPosition();
			} else {
				progress = -1;
			}

			if (progress != -1) {
				episode.audioCache.setProgressAndStatus(uri, progress, status);
			} else {
				episode.audioCache.setStatus(uri, status);
			}
		}
	}

	static void hideDownloadProgress(Podcast7406_Episode episode) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	static void showPlayButton(Podcast7406_Episode episode) {
		episode.updateButtons(false);
	}

	// Updates the status text to match the given cache status.
	private void setStatus(CacheStatus status) {
		String message;

		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
				message = "";
			} else {
				message = status.getLabel(this);
			}

			statusText.setText(message);
		}
	}

	/**
	 * Plays the shown track according to its source: local files and assets play at once, and
	 * remote non-live tracks play from the cache when cached. An uncached remote track is streamed
	 * in STREAM mode, or else downloaded when its status allows. Each play path sends PLAY with
	 * TRACK_INDEX, PLAYER_TYPE 2 and the seek bar position as SEEK_TO, and saves that position in
	 * the cache first.
	 */
	private void playWithMode(PlayMode mode) {
		AudioItem track;

		if (playlist != null) {
			if (playlist.isValidIndex(currentTrackIndex)) {
				if (audioService != null) {
					// The service gets this screen's playlist before the play intent, so
					// TRACK_INDEX refers to the same list.
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					audioService.setManualControl(true);
				}

				track = playlist.getItem(currentTrackIndex);
				if (track != null) {
					if (track.isLocalFile() || track.isAsset()) {
						Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
						// The seek bar holds milliseconds, so playback resumes where the bar
						// points, or at 0 when no bar is found.
						int progress = getSeekPosition();
						intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);

						if (audioCache != null) {
							audioCache.setProgress(track.getUri(), progress);
						}

						setStatus(CacheStatus.PLAYING);
						startAudioService(intent);
					} else if (!track.isLiveStream()) {
						if (track.isRemote()) {
							if (audioCache != null) {
								if (audioCache.isCached(track.getUri())) {
									Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
									intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
									intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
									int progress = getSeekPosition();
									intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);

									audioCache.setProgress(track.getUri(), progress);

									CacheStatus status = CacheStatus.NONE;

									if (audioService != null) {
										// A cached track still shows STREAMING when the service is
										// already streaming this same track.
										String uri = audioService.getCurrentItem().getUri();

										if (isCurrentTrack(uri)) {
											if (audioService.isStreaming()) {
												status = CacheStatus.STREAMING;
											}
										}
									}

									if (status == CacheStatus.NONE) {
										status = CacheStatus.PLAYING;
									}

									setStatus(status);
									startAudioService(intent);
								} else {
									if (mode == PlayMode.STREAM) {
										Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
										intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
	
										intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
	
										int progress = getSeekPosition();
										intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
	
										audioCache.setProgress(track.getUri(), progress);
	
										CacheStatus status = CacheStatus.NONE;
	
										if (audioService != null) {
											String uri = audioService.getCurrentItem().getUri();
	
											if (isCurrentTrack(uri)) {
												// Here the reverse applies: the label stays PLAYING
												// when the service is already playing this track
												// from a local file.
												if (audioService.isPlayingLocalFile()) {
													status = CacheStatus.PLAYING;
												}
											}
										}
	
										if (status == CacheStatus.NONE) {
											status = CacheStatus.STREAMING;
										}
	
										setStatus(status);
										startAudioService(intent);
									} else if (isDownloadable(track.getUri())) {
										String uri = track.getUri();
	
										if (uri != null && uri.length() > 0) {
											// A download needs external storage; without it only a
											// toast is shown.
											if (StorageUtils.isExternalStorageAvailable()) {
												audioCache.setProgress(track.getUri(), getSeekPosition());
												// A false return from download means it could not
												// start, so the user sees a toast instead.
												if (!audioCache.download(uri, false, true)) {
													Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
												}
											} else {
												Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							} else {
								// A remote track that is neither played nor downloaded here
								// because no cache service is bound only gets a toast.
								Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible, and the buttons container gets the
	 * matching click listener, so a tap on it pauses while playing and plays otherwise.
	 */
	private void updateButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			if (isPlaying) {
				buttonsView.setOnClickListener(pauseClickListener);
			} else {
				buttonsView.setOnClickListener(playClickListener);
			}
		}
		
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}

		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False without a bound cache, or when the status is QUEUED, DOWNLOADING, DOWNLOADED or
	 * PLAYING; any other status, NONE included, allows a download.
	 */
	private boolean isDownloadable(String uri) {
		boolean downloadable = false;

		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			if (status != CacheStatus.QUEUED) {
				if (status != CacheStatus.DOWNLOADING) {
					if (status != CacheStatus.DOWNLOADED) {
						if (status != CacheStatus.PLAYING) {
							downloadable = true;
						}
					}
				}
			}
		}

		return downloadable;
	}
	
	/**
	 * True when the bound service's playlist id matches this playlist; neither the track index nor
	 * whether anything is playing is checked.
	 */
	private boolean isCurrentTrackPlaying() {
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matchesId(audioService.getPlaylistId())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * True only for QUEUED or DOWNLOADING; without a bound cache it is false.
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean queuedOrDownloading = false;

		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);

			if (status == CacheStatus.QUEUED) {
				queuedOrDownloading = true;
			} else if (status == CacheStatus.DOWNLOADING) {
				queuedOrDownloading = true;
			}
		}

		return queuedOrDownloading;
	}

	/**
	 * Stricter than isCurrentTrackPlaying: the service's track index must also equal the shown
	 * index, and it is false whenever no service is bound.
	 */
	private boolean isCurrentTrackActive() {
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matchesId(audioService.getPlaylistId())) {
					int track = audioService.getTrackIndex();
					if (track == currentTrackIndex) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Compares with getCurrentUri; since a null or empty URI returns false first, an empty current
	 * URI is never matched.
	 */
	final boolean isCurrentTrack(String uri) {
		if (uri != null && uri.length() > 0) {
			String currentFile = getCurrentUri();
			if (uri.equals(currentFile)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Acts only when the service is on this playlist and on the shown track; the cache is marked
	 * PAUSED before the PAUSE intent is sent.
	 */
	final void pausePlayback() {
		boolean isCurrent;

		isCurrent = false;
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.matchesId(audioService.getPlaylistId())) {
					int track = audioService.getTrackIndex();
					if (track == currentTrackIndex) {
						isCurrent = true;
					}
				}
			}
		}

		if (isCurrent) {
			if (audioCache != null) {
				String uri = getCurrentUri();
				audioCache.setStatus(uri, CacheStatus.PAUSED);
			}

			Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);

			startService(intent);
		}
	}

	final void setStatusText(String status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}

		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Returns the seek bar position in milliseconds, or 0 when the bar is not found.
	 */
	private int getSeekPosition() {
		int progress = 0;

		SeekBar seekBar;
		seekBar = getSeekBar();
		if (seekBar != null) {
			progress = seekBar.getProgress();
		}
		return progress;
	}

	final void showCacheStatus(String uri) {
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(uri);
			setStatus(status);
		}
	}

	/**
	 * Returns an empty string when there is no playlist or no item at the shown index; callers
	 * compare with it but never treat it as a real URI.
	 */
	final String getCurrentUri() {
		String uri = "";

		if (playlist != null) {
			AudioItem item;
			item = playlist.getItem(currentTrackIndex);
			if (item != null) {
				uri = item.getUri();
			}
		}

		return uri;
	}

	/**
	 * Only a positive saved position moves the bar; 0 leaves the bar and time text as they are.
	 */
	final void showCachedProgress(String uri) {
		if (audioCache != null) {
			int progress = audioCache.getProgress(uri);
			if (progress > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormatter.formatMillis(progress));
				}
			}
		}
	}

	/**
	 * The item shows when the service plays this playlist and the playlist's current index differs
	 * from the shown one. The menu is invalidated only when the visibility actually changes.
	 */
	final void updateGotoItem() {
		boolean currentVisible;

		if (gotoTrackItem != null) {
			currentVisible = gotoTrackItem.isVisible();
			boolean show = false;

			if ((audioService != null) && (currentTrackIndex != -1)) {
				if (isCurrentTrackPlaying()) {
					boolean isCurrent = false;

					if (playlist != null) {
						int activeTrack = playlist.getCurrentIndex();
						if (activeTrack == currentTrackIndex) {
							isCurrent = true;
						}
					}

					if (!isCurrent) {
						show = true;
					}
				}
			}

			if (currentVisible != show) {
				gotoTrackItem.setVisible(show);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String duration) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeText != null) {
			totalTimeText.setText(duration);
		}
	}

	/**
	 * A track counts as online when it is remote and not cached. Download shows when online and
	 * downloadable, cancel when online and DOWNLOADING, and delete when remote and cached. Without
	 * a cache or playlist all three are hidden, and the menu is redrawn only if some item changed.
	 */
	final void updateDownloadMenu() {
		boolean menuItemsUpdated = false;

		if (audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			boolean isOnline = false;
			boolean isActive;

			AudioItem track = playlist.getItem(currentTrackIndex);
			if (track != null && track.isRemote()) {
				if (!audioCache.isCached(uri)) {
					isOnline = true;
				}
			}

			if (downloadItem != null) {
				isActive = downloadItem.isVisible();
	
				boolean shouldBeActive = false;
				if (isOnline) {
					if (isDownloadable(uri)) {
						shouldBeActive = true;
					}
				}
	
				if (isActive != shouldBeActive) {
	
					downloadItem.setVisible(shouldBeActive);
	
					menuItemsUpdated = true;
				}
			}

			if (cancelDownloadItem != null) {
				isActive = cancelDownloadItem.isVisible();
				boolean shouldBeActive = false;

				if (isOnline) {
					if (audioCache != null) {
						if (audioCache.getStatus(uri) == CacheStatus.DOWNLOADING) {
							shouldBeActive = true;
						}
					}
				}

				if (isActive != shouldBeActive) {
					cancelDownloadItem.setVisible(shouldBeActive);

					menuItemsUpdated = true;
				}
			}

			if (deleteItem != null) {
				isActive = deleteItem.isVisible();
				boolean shouldBeActive = false;

				if (track != null && track.isRemote()) {
					if (audioCache.isCached(getCurrentUri())) {
						shouldBeActive = true;
					}
				}

				if (isActive != shouldBeActive) {
					deleteItem.setVisible(shouldBeActive);

					menuItemsUpdated = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);

					menuItemsUpdated = true;
				}
			}

			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);

					menuItemsUpdated = true;
				}
			}

			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);

					menuItemsUpdated = true;
				}
			}
		}

		if (menuItemsUpdated) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTime(String progress) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(progress);
		}
	}

	/**
	 * Puts the seek bar back to 0 and the current time to "0:00", looking up the bar first if
	 * needed.
	 */
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		String s = "0:00";
		setCurrentTime(s);
	}

	/**
	 * Looks up the seek bar again on each call and does nothing without it or without a bound
	 * service. The shown track is current only when the service has this playlist id and the shown
	 * index. A prepared current track takes duration and position from the service; otherwise the
	 * position saved in the cache is shown.
	 */
	final void updatePlaybackUi() {
		boolean isCurrent;

		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if ((seekBar != null)) {
			if (audioService != null) {
				isCurrent = false;
				if (playlist != null) {
					if (playlist.matchesId(audioService.getPlaylistId())) {
						isCurrent = true;
					}
				}

				if (isCurrent) {
					int serviceTrack = audioService.getTrackIndex();
					if (serviceTrack != currentTrackIndex) {
						isCurrent = false;
					}
				}

				if (audioService.isPrepared() && isCurrent) {
					int max = audioService.getDuration();
					seekBar.setMax(max);

					int currentPosition;
					currentPosition = audioService.getPosition();

					if (currentPosition > 0) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.formatMillis(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration;
					duration = audioService.getDuration();

					if (duration > 0) {
						setTotalTime(TimeFormatter.formatMillis(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// While playing, positionUpdater runs on the seek bar one second later.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					AudioItem track;
					if (playlist != null) {
						track = playlist.getItem(currentTrackIndex);
					} else {
						track = null;
					}

					if (audioCache != null && track != null) {
						int progress = audioCache.getProgress(track.getUri());
						if (progress > 0) {
							seekBar.setProgress(progress);
							setCurrentTime(TimeFormatter.formatMillis(progress));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						seekBar.setProgress(0);
					}
				}

				// A new seek-bar listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener8(this));

				boolean isPlaying = audioService.isPlaying();

				// The pause button shows only when the service plays the shown track, not merely
				// something from another track.
				if (isPlaying && isCurrent) {
					isPlaying = true;
				} else {
					isPlaying = false;
				}

				updateButtons(isPlaying);
			}
		}
	}

	final void pauseProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Acts only when currentTimeText has already been found by setCurrentTime; before that this
	 * call does nothing.
	 */
	final void startProgressTimer() {
		if (progressTimer != null) {
			if (currentTimeText != null) {
				progressTimer.stop();
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		finish();
	}

	//----- Context Menus -----//

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 11 to 19 here must match the cases in onContextItemSelected.
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if ((audioCache != null) && (playlist != null)) {
				AudioItem item = playlist.getItem(currentTrackIndex);

				// Remote tracks that are not cached get the download, cancel and stream items;
				// cached or local tracks go to the play, pause and stop branches below.
				if ((item != null) && item.isRemote() && !audioCache.isCached(getCurrentUri())) {
					if (downloadsEnabled && isDownloadable(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}

					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}

					boolean canStream = false;

					String uri = getCurrentUri();
					// Streaming is offered unless the cache already reports STREAMING,
					// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED for the track.
					if (audioCache != null) {
						canStream = true;
						CacheStatus status = audioCache.getStatus(uri);
						if (status == CacheStatus.STREAMING) {
							canStream = false;
						} else if (status == CacheStatus.DOWNLOADING) {
							canStream = false;
						} else if (status == CacheStatus.DOWNLOADED) {
							canStream = false;
						} else if (status == CacheStatus.PLAYING) {
							canStream = false;
						} else if (status == CacheStatus.PAUSED) {
							canStream = false;
						}
					}

					if (canStream) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}

					// isCurrentTrackActive is false without a bound service, so the isPlaying call
					// after && only runs with one.
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					// Here audioService is null, so isCurrentTrackActive is false and the || never
					// reaches isPlaying; play is always added.
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}

				// Rewind is offered only once the seek bar has moved past 0.
				if ((seekBar != null) && (seekBar.getProgress() > 0)) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			// Download and play: without a bound cache, the DOWNLOAD intent carries AUTOPLAY true,
			// which the cache receiver reads to start playback once the file is in.
			case 11: {
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, true);
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);

					startService(intent);
				}
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7406");
				handled = true;
			}
			break;
			case 14:
			{
				playWithMode(PlayMode.STREAM);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7406");
				handled = true;
			}
			break;
			// Download only, with AUTOPLAY false on the intent path.
			case 12: {
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);

					startService(intent);
				}

				handled = true;
			}
			break;
			case 13: {
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
				handled = true;
			}
			break;
			// Plays in the mode read from preferences in onStart.
			case 15: {
				playWithMode(playMode);
				Analytics.trackEvent("Podcast Episode", "Play", "Podcast7406");
				handled = true;
			}
			break;
			case 17: {
				// Stop is sent only when the service is on this playlist, whatever track it plays.
				boolean isCurrent = isCurrentTrackPlaying();

				if (isCurrent) {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(intent);
				}
			}
				handled = true;
				break;
			case 16: {
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
			}
				handled = true;
				break;
			case 18: {
				boolean isCurrent = isCurrentTrackPlaying();

				if (isCurrent) {
					// Rewind resets the service and the saved progress of the playlist's current
					// item, but the seek bar only when that item is the shown track.
					audioService.seekTo(0);

					if (audioCache != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							audioCache.setProgress(track.getUri(), 0);
						}
					}

					if (getSeekBar() != null) {
						if (isCurrentTrackActive()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
			}
				handled = true;
				break;
			case 19: {
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());

					startService(intent);
				}
			}

				handled = true;
				break;
		}

		// Ids not listed here go to the superclass.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent;
		Playlist currentPlaylist = null;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast7406);

		Analytics.init((Context) this);

		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				statusText.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ex) {
				// Keep the default text colour.
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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

		if (titleResId == -1) {
			String owner = "com.mivorio.dev84358.app115045.Podcast7406";
			// The title lookup runs once per instance, since titleResId stays -1 only until this
			// call.
			titleResId = ActionBarHelper.getActivityIndex(this, owner);
		}

		ActionBar actionBar;
		actionBar = getSupportActionBar();

		if (actionBar != null)
		{
			ActionBarHelper.setHomeButton(actionBar, true, themeHelper.getDrawableId(this, "button_grid"));
			String title;

			if (titleResId >= 0) {
				title = ActionBarHelper.getActivityTitle(this, titleResId);
				ActionBarHelper.setTitle(actionBar, title);
			} else {
				title = getString(R.string.app_name);
				ActionBarHelper.setTitle(actionBar, title);
			}
		}

		View frosting;
		frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		int trackIndex = -1;

		if (savedInstanceState != null) {
			// Bundle.getInt returns 0 when the key is absent; onSaveInstanceState always writes
			// it, with -1 when no track is shown.
			trackIndex = savedInstanceState.getInt("Track");
			currentTrackIndex = trackIndex;

			if (playlist != null) {
				if (trackIndex != -1) {
					playTrack(trackIndex);
				}
			}
		}

		if (playlist != null) {
			if (currentTrackIndex == -1) {
				intent = getIntent();

				if (intent != null) {
					trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					currentPlaylist = Podcast7406_PlaylistManager.getCurrentPlaylist();
					playlist = currentPlaylist;
					playTrack(trackIndex);
				}
			}
		}

		LifecycleTracker.onCreate(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	//----- Options Menu -----//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();

				shareActionProvider.setShareHistoryFileName("share_history.xml");
				String shareText = "";

				String title= getTitle().toString();

				if (playlist != null) {
					AudioItem playlistItem = playlist.getItem(currentTrackIndex);

					if (playlistItem != null) {
						String trackTitle = playlistItem.getTitle();
						String trackArtist = playlistItem.getArtist();
						String trackAlbum = playlistItem.getAlbum();
						String trackDate = playlistItem.getDate();

						boolean hasArtist = trackArtist != null ? trackArtist.length() > 0 : false;
						boolean hasAlbum = trackAlbum != null ? trackAlbum.length() > 0 : false;
						boolean hasDate = trackDate != null ? trackDate.length() > 0 : false;

						// Metadata goes in parentheses after the title, e.g. "Title (Artist,
						// Album, date)", followed by a space and the track URI.
						if (hasArtist || hasAlbum || hasDate) {
							trackTitle += " (";
							if (hasArtist) {
								trackTitle += trackArtist;
								if (hasAlbum) {
									trackTitle += ", " + trackAlbum;
								}
								if (hasDate) {
									Date date = DateParser.parse(trackDate);
									if (date != null) {
											CharSequence dateText;

											int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;
											dateText = DateUtils.formatDateTime(this, date.getTime(), flags);
											trackTitle += ", " + dateText;
									}
								}
							} else if (hasAlbum) {
								trackTitle += trackAlbum;
								if (hasDate) {
									Date date = DateParser.parse(trackDate);
									if (date != null) {
										CharSequence dateText;

										int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;
										dateText = DateUtils.formatDateTime(this, date.getTime(), flags);
										trackTitle += ", " + dateText;
									}
								}
							} else if (hasDate) {
								Date date = DateParser.parse(trackDate);
								if (date != null) {
										CharSequence dateText;

										int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;
										dateText = DateUtils.formatDateTime(this, date.getTime(), flags);
										trackTitle += dateText;
								}
							}
							trackTitle += ")";
						}

						trackTitle += " ";

						trackTitle += playlistItem.getUri();
						shareText = trackTitle;
					}
				} else {
					shareText = title;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				shareIntent.setType("text/plain");
				// The share text is wrapped in the listening_to string before it goes out as plain
				// text.
				String shareMessage = getString(R.string.listening_to, shareText);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

				shareActionProvider.setShareIntent(shareIntent);

			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		// The progress timer is stopped before the activity is torn down.
		progressTimer.stop();

		super.onDestroy();
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		int trackIndex;
		Playlist currentPlaylist;

		if (newIntent != null) {
			// Replacing the intent means later getIntent calls in onStart see this TRACK_INDEX.
			setIntent(newIntent);

			currentPlaylist = Podcast7406_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager keeps the current one.
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}

			trackIndex = newIntent.getIntExtra("TRACK_INDEX", -1);

			// Without a TRACK_INDEX extra the shown track does not change.
			if (trackIndex != -1) {
				playTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isMenuHandled = false;

		switch (item.getItemId()) {
			case R.id.stop: {
				boolean isCurrent = isCurrentTrackPlaying();

				if (isCurrent) {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);

					startService(intent);
				}
			}
				isMenuHandled = true;
				break;
			case R.id.goto_current_track: {
				// Jumps to the playlist's current item; an index of -1 means nothing is current
				// and only a toast is shown.
				if (playlist != null) {
					int currentIndex = playlist.getCurrentIndex();
					if (currentIndex != -1) {
						playTrack(currentIndex);
						isMenuHandled = true;
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

				// The item counts as handled even when only a toast was shown.
				isMenuHandled = true;
			}
				break;
			case R.id.preferences: {
				Context thisContext;
				Intent intent;
				thisContext = this;
				intent = new Intent(thisContext, PodcastPreferences.class);
				startActivity(intent);
			}
				isMenuHandled = true;
				break;
			case R.id.download: {
				if (audioCache != null) {
					audioCache.download(getCurrentUri(), false, false);
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);

					startService(intent);
				}
			}

				isMenuHandled = true;
				break;
			case R.id.cancel_download: {
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUri());
				}
			}
				isMenuHandled = true;
				break;
			// Same rewind rules as context item 18.
			case R.id.rewind: {
				boolean isCurrent = isCurrentTrackPlaying();

				if (isCurrent) {
					audioService.seekTo(0);

					if (audioCache != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if (track != null) {
							audioCache.setProgress(track.getUri(), 0);
						}
					}

					if (getSeekBar() != null) {
						if (isCurrentTrackActive()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					}
				}
			}
				isMenuHandled = true;
				break;
			case R.id.delete:
				if (audioCache != null) {
					audioCache.deleteItem(getCurrentUri());
				} else {
					Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

					intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());

					startService(intent);
				}

				isMenuHandled = true;
				break;
			default:
				// Items not handled above go first to ActionBarHelper, then to the superclass.
				if (!isMenuHandled) {
					if (ActionBarHelper.handleMenuItem(this, item)) {
						isMenuHandled = true;
					} else {
						isMenuHandled = super.onOptionsItemSelected(item);
					}
				}
				break;
		}

		return isMenuHandled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();
	}

	//----- Dialogs -----//

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;

		switch (dialogId) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;

			default:
				dialog = super.onCreateDialog(dialogId);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		switch (dialogId) {
			case 0:
				DialogFactory.prepareDialog(dialog);
				break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean isCurrent;
				isCurrent = playlist.matchesId(audioService.getPlaylistId());

				int currentIndex;
				currentIndex = playlist.getCurrentIndex();

				// Go-to shows when the service plays this playlist, the playlist has a current
				// index, and that index is not the shown one.
				if (isCurrent && (currentIndex != -1)
					&& (currentIndex != currentTrackIndex)) {
					gotoTrackItem.setVisible(true);
				} else {
					gotoTrackItem.setVisible(false);
				}
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && audioCache != null && playlist != null) {
			String uri = getCurrentUri();
			boolean isOnline = false;

			AudioItem track = playlist.getItem(currentTrackIndex);
			if (track != null && track.isRemote()) {
				if (!audioCache.isCached(uri)) {
					isOnline = true;
				}
			}

			if (downloadItem != null) {
				if (isOnline && (isDownloadable(uri))) {
					downloadItem.setVisible(true);
				} else {
					downloadItem.setVisible(false);
				}
			}
			if (cancelDownloadItem != null) {
				// Here cancel is shown for QUEUED as well as DOWNLOADING.
				if (isOnline && (isQueuedOrDownloading(uri))) {
					cancelDownloadItem.setVisible(true);
				} else {
					cancelDownloadItem.setVisible(false);
				}
			}

			if (deleteItem != null) {
				if (track != null && track.isRemote() && audioCache.isCached(getCurrentUri())) {
					deleteItem.setVisible(true);
				} else {
					deleteItem.setVisible(false);
				}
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved as -1 when no track is shown; onCreate reads it back under the same key.
		outState.putInt("Track", currentTrackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		if (playlist == null) {
			playlist = Podcast7406_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast7406_PlaylistManager.getCurrentPlaylist();
		}

		// An index kept from saved state wins; otherwise the TRACK_INDEX extra of the current
		// intent is used.
		if (playlist != null) {
			if (currentTrackIndex != -1) {
				playTrack(currentTrackIndex);
			} else {
				Intent activityIntent;
				int trackNumber;

				activityIntent = getIntent();
				if (activityIntent != null) {
					trackNumber = activityIntent.getIntExtra("TRACK_INDEX", -1);
					if (trackNumber != -1) {
						playTrack(trackNumber);
					}
				}
			}
		}

		playMode = PodcastPreferences.getPlayMode(this);

		// Binds with a START action and player type 2, and only when no binding exists or is in
		// flight.
		if (!audioServiceBound && !audioServiceBinding) {
			Context applicationContext;
			Intent intent;
			applicationContext = getApplicationContext();
			audioServiceBinding = true;

			intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, applicationContext, AudioService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!audioCacheBinding && !audioCacheBindingPending) {
			Context applicationContext;
			Intent intent;
			applicationContext = getApplicationContext();
			audioCacheBindingPending = true;

			intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, applicationContext, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and nulls the field, so there is one registration per start.
		if (audioServiceReceiver == null) {
			IntentFilter filter;

			filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast7406_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast7406_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast7406_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		updatePlaybackUi();

		// Analytics
		Analytics.startSession(this, "Podcast Episode");
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (audioCache != null) {
			String filename = "Podcast7406_cache.dat";
			audioCache.startSaving(filename);
		} else {
			Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast7406_cache.dat");
			startService(intent);
		}

		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;

			audioService = null;
		}

		// Unbinds when the cache connection is established or pending, matching the flags onStart
		// checks before binding.
		if (audioCacheBinding || audioCacheBindingPending) {
			unbindService(audioCacheConnection);
			audioCacheBinding = false;
			audioCacheBindingPending = false;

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

		// These views are looked up again after the next start, because setStatusText and
		// getSeekBar refill them when null.
		statusText = null;
		seekBar = null;

		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}
}
