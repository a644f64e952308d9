/*
 * Runs the detail screen for one track of the current podcast playlist. It shows the track's
 * details, offers play, pause, stop, rewind, download, cancel and delete through context and
 * options menus, and keeps a seek bar and status line in step with playback. onStart loads the
 * playlist, shows a track, binds the audio and cache services and registers three receivers;
 * onStop saves the cache and undoes all of that. Because the receivers and connections call into
 * package-private members here, audioService and audioCache are null whenever a service is
 * unbound, and most methods check for that.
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

@SuppressWarnings("deprecation")
public class Podcast377_Episode extends SherlockActivity {
    /**
     * Static and fixed at true; it gates the download entries in both the context menu and
     * onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

	/**
	 * Options menu items found in onCreateOptionsMenu. They are null until the menu exists, so
	 * every method that updates them checks for null first.
	 */
	private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Package-private so the broadcast receivers can look up the progress bar lazily and keep it
     * here.
     */
    ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView totalTimeText;
    private TextView statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private static ThemeHelper themeHelper = new ThemeHelper();
	AudioService audioService;
    AudioCacheService audioCache;
	Playlist playlist;
	SeekBar seekBar;
	/**
	 * -1 means no track is shown. showTrack sets it only after the playlist yields an item. It is
	 * saved under the key Track and read back in onCreate.
	 */
	int trackIndex = -1;
    /**
     * Stays -1 until onCreate looks up the activity index. A negative index makes the action bar
     * use the app name as the title.
     */
    int titleId = -1;
	/**
	 * The bound flags are cleared in onStop.
	 */
	boolean audioBound;
    boolean cacheBound;
    boolean serviceConnected;
	/**
	 * The binding flags mark a bind request that is still pending, so onStart does not bind twice
	 * before the connection reports.
	 */
	private boolean audioBinding;
    private boolean cacheServiceBinding;
    private boolean shareEnabled = false;

	private Podcast377_Episode$AudioServiceReceiver audioServiceReceiver;
	private Podcast377_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast377_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	/**
	 * Defaults to STREAM and is reloaded from the preferences on each onStart; PLAY_MENU_ITEM
	 * plays with this mode.
	 */
	PlayMode playerMode = PlayMode.STREAM;
	/**
	 * Final and created with the activity, so the cache receiver's null check on it always passes.
	 */
	final Handler handler = new Handler();
	/**
	 * updatePlayButtons puts one of these two listeners on the buttons container, depending on
	 * whether playback is running.
	 */
	private PlayButtonListener2 playClickListener = new PlayButtonListener2(this, (byte) 0);
	private ActionClickListener pauseClickListener = new ActionClickListener(this, (byte) 0);
	private ServiceConnection audioConnection = new EpisodeAudioServiceConnection(
			this);

    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection(this);

	/**
	 * Started by showPaused and stopped by showPlayingProgress and onDestroy.
	 */
	private RepeatingTask progressBlinker = new RepeatingTask(
			new EpisodeBlinkRunnable4(this));

	/**
	 * setupSeekBar posts this on the seek bar one second later when the service is playing this
	 * screen's track.
	 */
	Runnable progressTicker = new ProgressUpdateRunnable4(this);

	/**
	 * Looks up the seek bar once and keeps it. onStop clears the field, so the next call finds the
	 * view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

        return seekBar;
	}

	/**
	 * Returns the cache's status for uri, or defaultStatus when that status is NONE or no cache is
	 * bound. For example, a downloaded episode stays DOWNLOADED while playing, and an unknown one
	 * shows the default.
	 */
	final CacheStatus getStatusOrDefault(String uri, CacheStatus defaultStatus) {
		CacheStatus status;
		if (audioCache != null) {
			status = audioCache.getStatus(uri);
		} else {
			status = CacheStatus.NONE;
		}

		return status == CacheStatus.NONE ? defaultStatus : status;
	}

	/**
	 * Renders the playlist item at trackIndex and makes it the shown track. It returns without
	 * changes when there is no playlist or no item at that index, so this method never sets
	 * trackIndex to an index without an item.
	 */
	final void showTrack(int trackIndex) {
		if (playlist == null) {
			return;
		}

        AudioItem item = playlist.getItem(trackIndex);
        if (item == null) {
            return;
        }

		this.trackIndex = trackIndex;

		String title = item.getTitle();
		String description = item.getDescription();

		String publicationDate;
		// A parsable date becomes a time relative to now, with minute resolution and abbreviated
		// words. An unparsable date is shown as stored, and a missing or empty one hides the date
		// view.
		if (item.getDate() != null && item.getDate().length() > 0) {
			Date d = DateParser.parse(item.getDate());
			Date now = new Date();
			if (d != null) {
				CharSequence relative = DateUtils.getRelativeTimeSpanString(
						d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
						DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH);
				publicationDate = relative.toString();
			} else {
				publicationDate = item.getDate();
			}
		} else {
			publicationDate = "";
		}

		final StringBuilder artists = new StringBuilder();

		// Update title text
		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
		}

		// Update track text
		TextView trackText = (TextView) findViewById(R.id.track_text);
		// The position is 1-based: trackIndex 0 in a 12-item playlist passes 1 and 12 to the
		// x_of_y string.
		if (this.trackIndex != -1 && playlist != null) {
			String trackStr = getString(R.string.x_of_y,
					this.trackIndex + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackStr);
				trackText.setVisibility(View.VISIBLE);
			}
		} else {
			if (trackText != null) {
				trackText.setVisibility(View.GONE);
			}
		}

		// Update publication date text, if available
		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (publicationDate != null && publicationDate.length() > 0) {
			if (dateText != null) {
				dateText.setText(publicationDate);
				dateText.setVisibility(View.VISIBLE);
			}
		} else {
			if (dateText != null) {
				dateText.setVisibility(View.GONE);
			}
		}

		// Update description text
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null) {
			// A null description shows the no_description text instead of an empty view.
			if (description != null) {
				descriptionText.setText(description);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}

		// Check to see if we should show author text info.
		TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		if (artists.length() > 0) {
			// There should be an artist text element
			if (artistHeading != null) {
				artistHeading.setVisibility(View.VISIBLE);
			}

			if (artistLine != null) {
				artistLine.setVisibility(View.VISIBLE);
			}

			if (artistText != null) {
				artistText.setText(artists.toString());
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			// There should not be an artist text element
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

        // Set status text
        updateCacheStatus(item.getUri());
        // The status from the cache is applied before the saved position, so the seek bar reflects
        // where this episode was left.
        updateProgressFromCache(item.getUri());

		// Set the duration of the track if it is available.
        int duration = item.getDuration();
		// The duration is in seconds while the seek bar works in milliseconds, so 95 seconds gives
		// a max of 95000. A duration of zero or less leaves the previous total time and max in
		// place.
		if (duration > 0) {
			setTotalTime(TimeFormatter.formatSeconds(duration));
			SeekBar sb = getSeekBar();
			if (sb != null) {
				// sb and the field are the same object here, because getSeekBar assigns the field.
				seekBar.setMax(duration * 1000);
			}
		}

		updateGotoMenuItem();

        updateDownloadMenuItems();

		// If the audio service is active, reflect its playback state.
		if (audioService != null) {
			updatePlayButtons(audioService.isPlaying());

			// Mirrors the STATE_CHANGED handling in AudioServiceReceiver, so the screen matches
			// the bound service without waiting for a broadcast.
			PlaybackState playbackState = audioService.getPlayerState();
			if (playbackState == PlaybackState.Playing) {
				setupSeekBar();
				showPlayingProgress();
                setStatusState(getStatusOrDefault(getCurrentUri(), CacheStatus.PLAYING));
			} else if (playbackState == PlaybackState.Paused) {
				showPaused();
                setStatusState(CacheStatus.PAUSED);
			} else if (playbackState == PlaybackState.Stopped) {
				resetProgress();
				showPlayingProgress();
                setStatusState(getStatusOrDefault(getCurrentUri(), CacheStatus.STOPPED));
			} else if (playbackState == PlaybackState.Preparing) {
                showPlayingProgress();

                if (playlist != null) {
                    AudioItem playlistItem = playlist.getItem(this.trackIndex);
                    if (playlistItem != null && playlistItem.isRemote()
                            && (audioCache == null || !audioCache.isCached(playlistItem.getUri()))) {
                        // Buffering is shown only for a remote item the cache does not hold; with
                        // no cache bound, the item counts as uncached.
                        setStatusText(getString(R.string.buffering));
                    }
                }
			}
		}

		// Add a track viewed event to analytics.
		Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleId) + ")", "Show Track",
				title);
	}

	/**
	 * Starts AudioService with the intent, so the service keeps running after onStop unbinds. On
	 * first use it also binds with the same intent, and audioBinding marks that request as
	 * pending. When already bound, the seek bar is refreshed at once.
	 */
	final void startAudioIntent(Intent i) {
		startService(i);
		if (!audioBound) {
			audioBinding = true;
			bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			setupSeekBar();
		}
	}

    /**
     * Adds the entry only if the id is absent, so the overlapping adds in onCreateContextMenu
     * cannot create duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resourceId) {
        if (menu.findItem(id) == null) {
            menu.add(Menu.NONE, id, Menu.NONE, resourceId);
        }
    }

    /**
     * STOPPED and READY clear the status line; every other status shows its label.
     */
    final void setStatusState(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

	/**
	 * Chooses how to play the shown track. Local files and assets play directly, and cached remote
	 * files play from the cache. Uncached remote files stream in STREAM mode and are downloaded in
	 * any other mode. Items that match none of these, such as live streams, are not started.
	 * Without a playlist or a valid trackIndex nothing happens.
	 */
	final void playWithMode(PlayMode mode) {
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}

		// The service receives this screen's playlist before the PLAY intent below names a
		// TRACK_INDEX in it.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setManualControl(true);
		}

		final AudioItem playlistItem = playlist.getItem(trackIndex);
        if (playlistItem == null) {
            return;
        }

        if (playlistItem.isLocalFile() || playlistItem.isAsset()) {
            // Playing audio directly, we aren't caching it anyway
			Intent i = new Intent(
					"com.mivorio.dev84358.app115045.audio.action.PLAY",
					null,
					getApplicationContext(),
					AudioService.class);
			
			i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
			i.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			// The seek bar position in milliseconds goes out as SEEK_TO and is also stored as the
			// item's cache progress, so playback starts where the bar shows.
			int seekPosition = getSeekProgress();
			i.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
			
			if (audioCache != null) {
				audioCache.setProgress(playlistItem.getUri(), seekPosition);
			}
            setStatusState(CacheStatus.PLAYING);
    		startAudioIntent(i);
		} else if (!playlistItem.isLiveStream() && playlistItem.isRemote()) {
            // Get the cache for this file.
            if (audioCache != null) {
                if (audioCache.isCached(playlistItem.getUri())) {
                    Intent i = new Intent(
                            "com.mivorio.dev84358.app115045.audio.action.PLAY",
                            null,
                            getApplicationContext(),
                            AudioService.class);

                    i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
                    i.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekProgress();
                    i.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);

                    audioCache.setProgress(playlistItem.getUri(), seekPosition);

                    // Determine the correct cache status to use.
                    if (audioService != null
                            && isCurrentUri(audioService.getCurrentItem().getUri())
                            && audioService.isStreaming()) {
                        setStatusState(CacheStatus.STREAMING);
                    } else {
                        setStatusState(CacheStatus.PLAYING);
                    }

                    startAudioIntent(i);
                } else {
                    // Streaming leaves the cache untouched apart from the stored position; the
                    // label turns to PLAYING only if the service is already playing this item from
                    // a local file.
                    if (mode == PlayMode.STREAM) {
                        // Stream the file
                        Intent i = new Intent(
                                "com.mivorio.dev84358.app115045.audio.action.PLAY",
                                null,
                                getApplicationContext(),
                                AudioService.class);

                        i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
                        i.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        int seekPosition = getSeekProgress();
                        i.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
                        audioCache.setProgress(playlistItem.getUri(), seekPosition);

                        // Determine the correct cache status to use
                        if (audioService != null
                                && isCurrentUri(audioService.getCurrentItem().getUri())
                                && audioService.isPlayingLocalFile()) {
                            setStatusState(CacheStatus.PLAYING);
                        } else {
                            setStatusState(CacheStatus.STREAMING);
                        }

                        startAudioIntent(i);
                    } else if (canDownload(playlistItem.getUri())) {
                        // Download the file
                        String uri = playlistItem.getUri();
                        // An empty URI is skipped silently. The seek position is stored before the
                        // download starts, and a false return from download is reported with a
                        // toast.
                        if (uri != null && uri.length() > 0) {
                            if (StorageUtils.isExternalStorageAvailable()) {
                                audioCache.setProgress(playlistItem.getUri(), getSeekProgress());
                                if (!audioCache.download(uri, false, true)) {
                                    Toast.makeText(this,
                                            R.string.error_unable_to_start_download,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            } else {
                // This toast covers only remote, non-live items while no cache service is bound.
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
            }
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons. Taps on the buttons container go to the
	 * listener for the opposite action: pause while playing, play otherwise.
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
     * Returns false when no cache is bound. QUEUED, DOWNLOADING, DOWNLOADED and PLAYING return
     * false; for example, NONE, CANCELLED or ERROR return true.
     */
    private boolean canDownload(String uri) {
        if (audioCache != null) {
            CacheStatus cacheStatus = audioCache.getStatus(uri);

            // Can generally download any file, but it can only be downloaded if it is
            // not already being downloaded.
            return !((cacheStatus == CacheStatus.QUEUED)
                    || (cacheStatus == CacheStatus.DOWNLOADING)
                    || (cacheStatus == CacheStatus.DOWNLOADED)
                    || (cacheStatus == CacheStatus.PLAYING));
        } else {
            return false;
        }
    }

    /**
     * True when the service holds this playlist, whatever track it is on and whether or not it is
     * playing. isCurrentTrackActive also requires the same track index.
     */
    private boolean isTrackPlaying() {
        return (audioService != null)
                && (playlist != null)
                && (playlist.matchesId(audioService.getPlaylistId()));
    }

    /**
     * Used for the cancel entries. It returns false with no cache bound.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(uri);
            return ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING));
        } else {
            return false;
        }
    }

    /**
     * Ids for context menu entries that are added in code; onContextItemSelected switches on them.
     */
    private static final int DOWNLOAD_AND_PLAY_MENU_ITEM = 11;
    private static final int DOWNLOAD_MENU_ITEM = 12;
    private static final int CANCEL_DOWNLOAD_MENU_ITEM = 13;
	private static final int PLAY_STREAMING_MENU_ITEM = 14;
    private static final int PLAY_MENU_ITEM = 15;
	private static final int PAUSE_MENU_ITEM = 16;
	private static final int STOP_MENU_ITEM = 17;
	private static final int REWIND_MENU_ITEM = 18;
    private static final int DELETE_MENU_ITEM = 19;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // super runs before the null check; only the header and the entries below depend on a
        // menu.
        if (menu == null) {
            return;
        }

		// Set the title for the menu
		menu.setHeaderTitle(R.string.audio_context_menu_title);

        // Nothing beyond the header is added unless both a cache and a playlist are available.
        if (audioCache != null && playlist != null) {
            AudioItem playlistItem = playlist.getItem(trackIndex);
            // A remote item not yet cached gets download, cancel, stream, pause and stop entries.
            // Any other item gets play, pause and stop based on the service state.
            if (playlistItem != null && playlistItem.isRemote() && !audioCache.isCached(getCurrentUri())) {
                if (downloadEnabled && canDownload(getCurrentUri())) {
                    addMenuItem(menu, DOWNLOAD_AND_PLAY_MENU_ITEM, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, DOWNLOAD_MENU_ITEM, R.string.audio_context_menu_download);
                }

                if (isQueuedOrDownloading(getCurrentUri())) {
                    addMenuItem(menu, CANCEL_DOWNLOAD_MENU_ITEM, R.string.audio_context_menu_cancel_download);
                }

                boolean canStream = false;
                String uri = getCurrentUri();
                if (audioCache != null) {
                    CacheStatus cacheStatus = audioCache.getStatus(uri);
                    // Streaming is offered unless the item is already streaming, downloading,
                    // downloaded, playing or paused; NONE or QUEUED, for example, still allow it.
                    canStream = !((cacheStatus == CacheStatus.STREAMING)
                            || (cacheStatus == CacheStatus.DOWNLOADING)
                            || (cacheStatus == CacheStatus.DOWNLOADED)
                            || (cacheStatus == CacheStatus.PLAYING)
                            || (cacheStatus == CacheStatus.PAUSED));
                }

                if (canStream) {
                    addMenuItem(menu, PLAY_STREAMING_MENU_ITEM, R.string.audio_context_menu_stream);
                }

                // isCurrentTrackActive is true only with a non-null audioService, so the service
                // calls below always have a service to call.
                if (isCurrentTrackActive()) {
                    // Pause is only an option while the current track is playing
                    if (audioService.isPlaying()) {
                        addMenuItem(menu, PAUSE_MENU_ITEM, R.string.audio_context_menu_pause);
                    }
                    if (audioService.isPlaying() || audioService.isPaused()) {
                        addMenuItem(menu, STOP_MENU_ITEM, R.string.audio_context_menu_stop);
                    }
                }
            } else if (audioService != null) {
                // Play is offered unless the service is playing this very track.
                if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                    addMenuItem(menu, PLAY_MENU_ITEM, R.string.audio_context_menu_play);
                }

                if (isCurrentTrackActive() && audioService.isPlaying()) {
                    addMenuItem(menu, PAUSE_MENU_ITEM, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                    addMenuItem(menu, STOP_MENU_ITEM, R.string.audio_context_menu_stop);
                }
            } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                addMenuItem(menu, PLAY_MENU_ITEM, R.string.audio_context_menu_play);
            }

			// Uses the field rather than getSeekBar. After onStop the field is null until the view
			// is looked up again, and until then rewind is not offered.
			if (seekBar != null && seekBar.getProgress() > 0) {
                addMenuItem(menu, REWIND_MENU_ITEM, R.string.audio_context_menu_rewind);
			}

            // Delete is offered for any cached item, whichever branch above was taken.
            if (audioCache.isCached(getCurrentUri())) {
                addMenuItem(menu, DELETE_MENU_ITEM, R.string.audio_context_menu_delete);
            }
		}
	}

    /**
     * A null or empty uri never matches, even though getCurrentUri returns an empty string when
     * there is no item.
     */
    final boolean isCurrentUri(String uri) {
        return (uri != null && uri.length() > 0) && uri.equals(getCurrentUri());
    }

    /**
     * Acts only when the service holds this playlist at this track. The cache is marked PAUSED
     * before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (audioService != null && playlist != null
                && (playlist.matchesId(audioService.getPlaylistId()))
                && audioService.getTrackIndex() == trackIndex) {
            if (audioCache != null) {
                audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }

            Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE",
                    null, getApplicationContext(), AudioService.class);
            startService(stopIntent);
        }
    }

    /**
     * Finds the status view on first use; onStop clears it, so it is looked up again later.
     */
    final void setStatusText(String state) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(state);
        }
    }

    /**
     * The seek bar position in milliseconds, or 0 when no bar is found.
     */
    private int getSeekProgress() {
        return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }

    /**
     * With no cache bound, the status line keeps its current text.
     */
    final void updateCacheStatus(String uri) {
        // Get the status of the file and show it.
        if (audioCache != null) {
            CacheStatus cacheStatus = audioCache.getStatus(uri);
            setStatusState(cacheStatus);
        }
    }

    /**
     * Returns an empty string, never null, when there is no playlist or no item at trackIndex.
     */
    final String getCurrentUri() {
        AudioItem item = (playlist != null) ? playlist.getItem(trackIndex) : null;
        return (item != null) ? item.getUri() : "";
    }

    /**
     * Only a positive saved position is applied, so zero or a missing position keeps whatever the
     * seek bar already shows. The bar's max is raised to the position when needed, since play
     * sends the bar's position as SEEK_TO.
     */
    final void updateProgressFromCache(String uri) {
        if (audioCache != null) {
            int position = audioCache.getProgress(uri);
            if (position > 0 && getSeekBar() != null) {
                // For example, a max of 60000 and a saved 90000 raise the max to 90000, since
                // ProgressBar would otherwise clamp the progress to its max.
                seekBar.setMax(Math.max(seekBar.getMax(), position));
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.formatMillis(position));
            }
        }
    }

	/**
	 * Visible only while the service is bound and holds this playlist, and the playlist's current
	 * index is a track other than the one shown. The menu is invalidated only when the visibility
	 * actually changes.
	 */
	final void updateGotoMenuItem() {
		if (gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean gotoTrackVisible = (audioService != null)
										&& (trackIndex != -1)
										&& (isTrackPlaying())
										&& !(playlist != null && playlist.getCurrentIndex() == trackIndex);
			
			if (visible != gotoTrackVisible) {
				gotoTrackItem.setVisible(gotoTrackVisible);
				invalidateOptionsMenu();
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
	 * Recomputes whether the download, cancel and delete entries are visible and invalidates the
	 * menu only if at least one changed. Without a cache or playlist all three are hidden.
	 */
	final void updateDownloadMenuItems() {
        boolean itemsChanged = false;
        if ((audioCache != null) && (playlist != null)) {
            final String uri = getCurrentUri();
            AudioItem playlistItem = playlist.getItem(trackIndex);

            // Only a remote item the cache does not hold can show the download or cancel entries.
            final boolean canDownloadFile = (playlistItem != null)
                    && playlistItem.isRemote()
                    && !audioCache.isCached(uri);

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean downloadVisible = canDownloadFile && canDownload(uri);
                if (visible != downloadVisible) {
                    itemsChanged = true;
                    downloadItem.setVisible(downloadVisible);
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // The cancel entry here needs the cache status DOWNLOADING.
                boolean cancelVisible = canDownloadFile
                        && ((audioCache != null)
                                && (audioCache.getStatus(uri) == CacheStatus.DOWNLOADING));

                if (visible != cancelVisible) {
                    itemsChanged = true;
                    cancelDownloadItem.setVisible(cancelVisible);
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete needs a remote item that is cached; local files never show it.
                boolean deleteVisible = (playlistItem != null) && playlistItem.isRemote()
                        && audioCache.isCached(getCurrentUri());

                if (visible != deleteVisible) {
                    itemsChanged = true;
                    deleteItem.setVisible(deleteVisible);
                }
            }
        } else {
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                itemsChanged = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                itemsChanged = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                itemsChanged = true;
            }
        }

        if (itemsChanged) {
            invalidateOptionsMenu();
        }
	}

	/**
	 * Looks up the time view on first use; showPlayingProgress depends on this having happened.
	 */
	final void setCurrentTime(String currentTime) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeText != null) {
			currentTimeText.setText(currentTime);
		}
	}

	/**
	 * Resets the seek bar and the current time to zero.
	 */
	final void resetProgress() {
			if (seekBar == null) {
				seekBar = (SeekBar) findViewById(R.id.seekbar);
			}

			if (seekBar != null) {
				seekBar.setProgress(0);
			}
			// The time text is reset even when no seek bar exists.
			setCurrentTime("0:00");
	}

	/**
	 * Sets up the seek bar to be used for the current playing file.
	 */
	final void setupSeekBar() {
		// Finds the bar again on each call. It returns early when no audio service is bound, so
		// the play buttons are then left unchanged too.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar == null || audioService == null) {
			return;
		}

		boolean currentTrack = (playlist != null)
								&& playlist.matchesId(audioService.getPlaylistId())
								&& (audioService.getTrackIndex() == trackIndex);
		
		// For the service's prepared current track, the bar takes the service's duration and
		// position in milliseconds. Otherwise it shows the position saved in the cache, or 0.
		if (audioService.isPrepared() && currentTrack) {
			// This is the active track, set up
			// the progress bar for it.
			seekBar.setMax(audioService.getDuration());
			int seekPosition = audioService.getPosition();
			if (seekPosition > 0) {
				seekBar.setProgress(seekPosition);
				setCurrentTime(TimeFormatter.formatMillis(seekPosition));
			} else {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}

            int duration = audioService.getDuration();
            if (duration > 0) {
                setTotalTime(TimeFormatter.formatMillis(duration));
            } else {
                setTotalTime("0:00");
            }

			if (audioService.isPlaying()) {
				// Run the progress ticker
				seekBar.postDelayed(progressTicker, 1000);
			}
		} else {
			// Check the cache to see if the item has a saved position,
			// and if so, show that position.
			AudioItem item = null;
			if (playlist != null) {
				item = playlist.getItem(trackIndex);
			}

			if (audioCache != null && item != null) {
				int cachePosition = audioCache.getProgress(item.getUri());
				if (cachePosition > 0) {
					// Raises the max so the saved position is not clamped; for example, a max of 0
					// and a saved 30000 become max 30000 and progress 30000.
					seekBar.setMax(Math.max(seekBar.getMax(), cachePosition));
					seekBar.setProgress(cachePosition);
					setCurrentTime(TimeFormatter
							.formatMillis(cachePosition));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			} else {
				seekBar.setProgress(0);
			}
		}

		// The listener is attached in every case that reaches here, so dragging the bar works for
		// inactive tracks as well.
		seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener5(
				this));

		// Shows pause only when the service is playing this screen's own track.
		boolean isPlaying = audioService.isPlaying() && currentTrack;
		updatePlayButtons(isPlaying);
	}

	final void showPaused() {
		if (progressBlinker != null) {
			progressBlinker.start();
		}
	}

	/**
	 * Works only once currentTimeText has been found through setCurrentTime; before that the
	 * blinker is neither stopped nor the text shown.
	 */
	final void showPlayingProgress() {
		if (progressBlinker != null && currentTimeText != null) {
			progressBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        finish();
    }

    /**
     * Every handled id returns true; unknown ids go to the superclass.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case PLAY_MENU_ITEM:
			// PLAY uses the mode from preferences, while PLAY_STREAMING always streams.
			playWithMode(playerMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast377");
			break;

		case PLAY_STREAMING_MENU_ITEM:
			playWithMode(PlayMode.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast377");
			break;

		case PAUSE_MENU_ITEM:
			// Pause also requires the service to hold this track, which pausePlayback checks
			// again.
			if (isCurrentTrackActive()) {
                pausePlayback();
			}
			break;

		case STOP_MENU_ITEM:
			if (isTrackPlaying()) {
				Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			break;

		case REWIND_MENU_ITEM:
			// Seeks the service to 0 and clears the stored progress of the playlist's current
			// item, which can be a track other than the one shown. The seek bar resets only when
			// this screen shows the active track.
			if (isTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setProgress(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;

        // With a bound cache, download is called directly. Otherwise the request goes to the cache
        // service as an intent with FROM_URI and AUTOPLAY true, which the cache receiver's
        // DOWNLOADED branch turns into playback.
        case DOWNLOAD_AND_PLAY_MENU_ITEM:
            if (audioCache != null) {
                audioCache.download(getCurrentUri(), false, true);
            } else {
                Intent i = new Intent(
                        "com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);

                i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                i.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                startService(i);
            }
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast377");
            break;

        case DOWNLOAD_MENU_ITEM:
            if (audioCache != null) {
                audioCache.download(getCurrentUri(), false, false);
            } else {
                Intent i = new Intent(
                        "com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);

                i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                i.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                startService(i);
            }
            break;

        // Cancelling has no intent fallback, so it does nothing while the cache service is
        // unbound.
        case CANCEL_DOWNLOAD_MENU_ITEM:
            if (audioCache != null) {
                audioCache.cancelDownload(getCurrentUri());
            }
            break;

        case DELETE_MENU_ITEM:
            // Without a bound cache, the delete request goes to the cache service as a DELETE
            // intent with FROM_URI.
            if (audioCache != null) {
                audioCache.deleteItem(getCurrentUri());
            } else {
                Intent i = new Intent(
                        "com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);

                i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());

                startService(i);
            }
            break;

		default:
            result = super.onContextItemSelected(item);
			break;
		}

		return result;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast377);

        // Add analytics tracking
        Analytics.init(this);
		
		// Setup audio seek status message
		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// An IllegalArgumentException from the color parser is ignored, leaving the
				// layout's color.
				status.setTextColor(ColorParser.parseColor("#bebebe"));
			} catch (IllegalArgumentException ignore) {
			}
		}

		if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// A long press on the play button, the pause button or the buttons container opens the
			// context menu built in onCreateContextMenu.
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

        if (titleId == -1) {
            // The index is looked up only if it is still -1; a negative result makes the title
            // fall back to the app name below.
            titleId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast377");
        }

		// ActionBar
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeButton(bar, true,
					themeHelper.getDrawableId(this, "button_grid"));

            if (titleId >= 0) {
                ActionBarHelper.setTitle(bar,
						ActionBarHelper.getActivityTitle(this, titleId));
            } else {
                ActionBarHelper.setTitle(bar, getString(R.string.app_name));
            }
        }

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
           	frosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 when the key is missing. The track is shown only once a
            // playlist is available; otherwise onStart shows it.
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null && trackIndex != -1) {
                showTrack(this.trackIndex);
            }
        }

		// Determine track index, if any
        if (playlist != null && trackIndex == -1) {
            Intent i = getIntent();
            if (i != null) {
                int trackIndex = i.getIntExtra(
                        "TRACK_INDEX",
                        -1);

                // The playlist is fetched from the manager before the requested index is shown.
                playlist = Podcast377_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

		LifecycleTracker.onCreate(this);

		// Set the play stream to music.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Replaces the stored intent so later getIntent calls in onStart see the new
			// TRACK_INDEX.
			setIntent(intent);

			// If a new playlist has been set, use that.
			Playlist playlistTemp = Podcast377_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager keeps the current one.
			if (playlistTemp != null) {
				playlist = playlistTemp;
			}

			final int trackIndex = intent.getIntExtra(
					"TRACK_INDEX", -1);

			// -1 means no track was requested, and the screen stays as it is.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		
		// Keeps the menu items so updateGotoMenuItem and updateDownloadMenuItems can change them
		// later without the menu at hand.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);	
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
	        // Add the share item, if it is enabled.
			MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	        	ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	        	// The share history is kept in the named file.
	        	provider.setShareHistoryFileName("share_history.xml");
	        	
				String shareText = "";
				String title = getTitle().toString();
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						String trackTitle = trackItem.getTitle();
						String artist = trackItem.getArtist();
						String album = trackItem.getAlbum();
						String date = trackItem.getDate();

						boolean artistSet = (artist != null && artist.length() > 0);
						boolean albumSet = (album != null && album.length() > 0);
						boolean dateSet = (date != null && date.length() > 0);
						
						// Builds, for example, Title (Artist, Album, date); with no artist, Title
						// (Album, date); with only a date, Title (date). An unparsable date is
						// left out, but the parentheses stay, giving Title ().
						if (artistSet || albumSet || dateSet) {
							trackTitle += " (";
							if (artistSet) {
								trackTitle += artist;
								if (albumSet) {
									trackTitle += ", " + album;
								}
								
								if (dateSet) {
									Date atDate = DateParser.parse(date);
									if (atDate != null) {
										trackTitle += ", " + DateUtils.formatDateTime(this, atDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							} else if (albumSet) {
								trackTitle += album;
								if (dateSet) {
									Date atDate = DateParser.parse(date);
									if (atDate != null) {
										trackTitle += ", " + DateUtils.formatDateTime(this, atDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
							}

							if (dateSet && !artistSet && !albumSet) {
								Date atDate = DateParser.parse(date);
								if (atDate != null) {
									trackTitle += DateUtils.formatDateTime(this, atDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
								}
							}
								
							trackTitle += ")";
						}
						
                        // The shared text is the decorated title, a space and the item's URI. If
                        // the playlist has no item at trackIndex, shareText stays empty.
                        shareText = trackTitle + " " + trackItem.getUri();
					}
				} else {
					shareText = title;
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));

	        	provider.setShareIntent(intent);
	        }
		} else {
			// When sharing is off, the share item is removed from the inflated menu.
			menu.removeItem(R.id.share);
		}
		
		// Inflate additional buttons.
		ActionBarHelper.addMenuItems(inflater, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog result;
		switch (id) {
		case 0:
			// Dialog id 0 is built and prepared by DialogFactory; other ids go to the superclass.
			result = DialogFactory.createDialog(this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

    @Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		// The blinker is stopped before super.onDestroy, so no blink step runs against a destroyed
		// screen.
		progressBlinker.stop();

		super.onDestroy();

		// Remove references to drawables
		if (backgroundImage != null) {
			// Drawables are detached from the background image and the field is cleared.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);

		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		switch (id) {
		case 0:
			DialogFactory.prepareDialog(d);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the enabled state of the menu items
		if (gotoTrackItem != null) {
			// Goto is visible when the service holds this playlist and its current index is set
			// and differs from the shown track.
			if (playlist != null && audioService != null) {
				boolean trackPlaying = playlist.matchesId(audioService.getPlaylistId());
				int currentTrack = playlist.getCurrentIndex();
				gotoTrackItem.setVisible((trackPlaying)
						&& (currentTrack != -1) && (currentTrack != trackIndex));
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

        // Unlike updateDownloadMenuItems, this also checks downloadEnabled, and its cancel entry
        // allows QUEUED as well as DOWNLOADING.
        if (downloadEnabled && (audioCache != null) && (playlist != null)) {
            final String uri = getCurrentUri();
            AudioItem playlistItem = playlist.getItem(trackIndex);

            final boolean canDownloadFile = (playlistItem != null) && playlistItem.isRemote() && !audioCache.isCached(uri);

            if (downloadItem != null) {
                downloadItem.setVisible(canDownloadFile && canDownload(uri));
            }

            if (cancelDownloadItem != null) {
            	cancelDownloadItem.setVisible(canDownloadFile && isQueuedOrDownloading(uri));
            }

            if (deleteItem != null) {
                deleteItem.setVisible((playlistItem != null) && playlistItem.isRemote() && audioCache.isCached(getCurrentUri()));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;

		case R.id.goto_current_track:
			// Shows the playlist's current track on this screen, or a toast when there is none or
			// no playlist.
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				if (currentTrack != -1) {
					showTrack(currentTrack);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.download:
            // With a bound cache, download is called directly; otherwise a DOWNLOAD intent with
            // AUTOPLAY false goes to the cache service.
            if (audioCache != null) {
                audioCache.download(getCurrentUri(), false, false);
            } else {
                Intent i = new Intent(
                        "com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);

                i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                i.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                startService(i);
            }
            break;

        case R.id.cancel_download:
            if (audioCache != null) {
                audioCache.cancelDownload(getCurrentUri());
            }
            break;

        case R.id.delete:
            if (audioCache != null) {
                audioCache.deleteItem(getCurrentUri());
            } else {
                Intent i = new Intent(
                        "com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);

                i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());

                startService(i);
            }
            break;

		case R.id.rewind:
			// Same as REWIND_MENU_ITEM: the service seeks to 0, the playlist's current item has
			// its progress cleared, and the bar resets only for the active track.
			if (isTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						audioCache.setProgress(currentItem.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;

		case R.id.stop:
			// STOP is sent whenever the service holds this playlist, even if it is on another
			// track.
			if (isTrackPlaying()) {
				Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
						getApplicationContext(), AudioService.class);
				startService(stopIntent);
			}
			break;

		default:
			// ActionBarHelper gets the item first, then the superclass; false is returned only if
			// neither handles it.
			if (!ActionBarHelper.handleMenuItem(this, item)
					&& !super.onOptionsItemSelected(item)) {
				result = false;
			}
			break;
		}

		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under Track and read back in onCreate.
		outState.putInt("Track", trackIndex);
	}

    /**
     * Requires a bound service holding this playlist at exactly the shown track.
     */
    private boolean isCurrentTrackActive() {
        return (audioService != null)
                && (playlist != null)
                && (playlist.matchesId(audioService.getPlaylistId()))
                && (audioService.getTrackIndex() == trackIndex);
    }

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		// Attempt to load playlist if we don't yet have one
		if (playlist == null) {
			// Load the current playlist
			playlist = Podcast377_PlaylistManager.getCurrentPlaylist();
			
			// Both calls read the current playlist from the manager; the second result is the one
			// kept.
			playlist = Podcast377_PlaylistManager.getCurrentPlaylist();
		}

        // Attempt to show the track if the playlist is available
        if (playlist != null) {
            // A trackIndex restored from saved state wins over the TRACK_INDEX extra of the
            // intent.
            if (trackIndex != -1) {
                // Show using track index specified in saved state
                showTrack(this.trackIndex);
            } else {
                Intent i = getIntent();
                if (i != null) {
                    int trackIndex = i.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

		// Reloaded on every start, so changes made in PodcastPreferences apply when the screen
		// returns.
		playerMode = PodcastPreferences.getPlayMode(this);

		// Bind the audio service
		if (!audioBound && !audioBinding) {
			// Binds without starting the service; the START intent carries player type 2 like the
			// PLAY intents. audioBinding stays set until the connection reports or onStop unbinds.
			audioBinding = true;
			Intent intent = new Intent(
					"com.mivorio.dev84358.app115045.audio.action.START",
					null,
					getApplicationContext(),
					AudioService.class);
			
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			
			bindService(intent,
					audioConnection, Context.BIND_AUTO_CREATE);
		}

        if (!cacheBound && !cacheServiceBinding) {
            // Binds the cache service the same way; cacheServiceBinding blocks a second request
            // while this one is pending.
            cacheServiceBinding = true;
            Intent i = new Intent(
                    "com.mivorio.dev84358.app115045.AudioCache.action.START",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

            bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
        }

		// Listen for audio state updates
		if (audioServiceReceiver == null) {
			// The receivers are created and registered at most once per start and are set back to
			// null in onStop, so each start registers exactly one of each.
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast377_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
			// The downloader filter also lists DOWNLOADED, though the receiver acts only on
			// PROGRESS, CANCELLED and ERROR.
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new Podcast377_Episode$FileDownloaderReceiver(this);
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

            audioCacheReceiver = new Podcast377_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

		// Until the audio service connection sets audioService, setupSeekBar returns without
		// making changes.
		setupSeekBar();

		Analytics.startSession(this, "Podcast Episode");
	}

    @Override
	protected void onStop() {
		super.onStop();

        // The file name saved here is the one the cache receiver's LOADED branch checks for.
        // Without a bound cache, the save goes to the service as a SAVE_CACHE intent.
        if (audioCache != null) {
            audioCache.startSaving("Podcast377_cache.dat");
        } else {
            Intent saveIntent = new Intent(
                    "com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast377_cache.dat");
            startService(saveIntent);
        }

        // Unbind connections
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            audioService = null;
        }

        // Clears the cache reference too, so the menu and play code fall back to their unbound
        // paths until the next onStart.
        if (cacheBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheServiceBinding = false;
            audioCache = null;
        }

        // Unregister broadcast receivers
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

        // Null out objects that are no longer needed
		statusText = null;
		// Clearing the stored views makes setStatusState, setStatusText and getSeekBar look them
		// up again on next use.
		seekBar = null;

		LifecycleTracker.onStop(this);

        // Add analytics tracking
        Analytics.endSession(this);
	}
}
