/*
 * Shows one item of a playlist (title, date, description, cache status, seek position) and lets
 * the user play, stream, download, cancel or delete it. onStart loads the shared playlist from
 * Podcast375_PlaylistManager, shows the track held in currentTrack or named by the TRACK_INDEX
 * extra, binds AudioService and AudioCacheService and registers the three receiver classes. onStop
 * saves the cache, unbinds and unregisters. The receivers call back into package-private fields
 * and static helpers, while playTrack and the menu handlers send action intents to the services.
 * currentTrack, playlist, audioService and audioCache are the shared state that most methods read.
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

public class Podcast375_Episode extends SherlockActivity {
    /**
     * Used in onCreate to look up the "button_grid" drawable for the action bar home button.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Private and not reassigned in this class, so the download entries checked in
     * onCreateContextMenu and onPrepareOptionsMenu stay enabled.
     */
    private static boolean allowDownload = true;

    /**
     * Id handled by onCreateDialog and onPrepareDialog, which build and prepare the dialog through
     * DialogFactory.
     */
    private static final int DIALOG_CHOOSE_STREAM_OR_DOWNLOAD = 0;

    /**
     * Context menu ids added through addMenuItem in onCreateContextMenu and dispatched in
     * onContextItemSelected; they only need to be distinct within that menu.
     */
    private static final int MENU_PLAY_DOWNLOAD_FILE = 11;
    private static final int MENU_DOWNLOAD_FILE = 12;
    private static final int MENU_CANCEL_DOWNLOAD_FILE = 13;
    private static final int MENU_PLAY_FILE = 14;
    private static final int MENU_PLAY_PLAYLIST = 15;
    private static final int MENU_PAUSE_PLAYBACK = 16;
    private static final int MENU_STOP_PLAYBACK = 17;
    private static final int MENU_RESTART_PLAYBACK = 18;
    private static final int MENU_DELETE_DOWNLOAD_FILE = 19;

    /**
     * Options menu items captured in onCreateOptionsMenu. They stay null until the menu is first
     * created, which is why every method that uses them checks for null first.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * -1 means not yet looked up; onCreate fills it from the activity index, and a negative result
     * makes the action bar title fall back to app_name.
     */
    int themeId = -1;
    // Updated when showTrack() is called so that the menu updates know
    // which track to check.
    int currentTrack = -1;
    /**
     * Not reassigned in this class, so onCreateOptionsMenu takes the branch that removes the share
     * item.
     */
    private boolean shareEnabled = false;

    private MenuItem gotoTrackItem;
    private ImageView coverImage;
    /**
     * Cached seek bar whose max and progress are in milliseconds: positions are formatted with
     * formatMillis and showTrack sets the max to the duration times 1000. onStop clears it, and
     * the lookup methods find it again.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    boolean blinkVisible;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Filled lazily by setDownloadProgress and hideDownloadProgress.
     */
    ProgressBar downloadProgress;
    /**
     * Starts as STREAM and is replaced from PodcastPreferences in every onStart;
     * MENU_PLAY_PLAYLIST passes it to playTrack.
     */
    PlayMode playMode = PlayMode.STREAM;

    boolean serviceBound;
    /**
     * Set before bindService in onStart and startAudioService so that a second call does not bind
     * again while a connection is pending; onStop unbinds when either flag is set and clears both.
     */
    private boolean serviceBinding;

    /**
     * Null while the service is not bound; callers test it directly or go through
     * isPlayingPlaylistItem or isCurrentTrackPlaying, which test it.
     */
    AudioService audioService;

    boolean cacheServiceBound;
    /**
     * Same binding guard as serviceBinding, for the cache service.
     */
    private boolean cacheServiceBinding;
    /**
     * When this is null, the menu handlers and onStop send intents to AudioCacheService instead of
     * calling it directly.
     */
    AudioCacheService audioCache;

    boolean seeking;

    /**
     * The cache receiver posts its delayed status reset on this handler after a DELETED broadcast.
     */
    final Handler handler = new Handler();

    /**
     * updatePlayButtons swaps these two listeners onto the buttons container, depending on whether
     * playback is running.
     */
    private EpisodePlayClickListener3 playClickListener = new EpisodePlayClickListener3(this);
    private EpisodeControlClickListener2 pauseClickListener = new EpisodeControlClickListener2(this);

    // State variables
    Playlist playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private View buttonsView;

    /**
     * The same instances passed to bindService must be handed to unbindService in onStop, so they
     * are created once per activity.
     */
    private ServiceConnection audioConnection = new EpisodePlayerConnection(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection4(this);

    /**
     * Started when playback is paused, and stopped by stopStatusBlink and onDestroy.
     */
    private RepeatingTask statusBlinker = new RepeatingTask(new EpisodeBlinkRunnable3(this));

    /**
     * Posted on the seek bar 1000 ms after updateSeekBar finds the service playing this screen's
     * track.
     */
    Runnable progressRunnable = new EpisodeProgressUpdater2(this);

    /**
     * Null while unregistered; onStart creates and registers each one only when null, and onStop
     * unregisters and clears them, so each is registered at most once per start.
     */
    private Podcast375_Episode$AudioServiceReceiver audioReceiver;
    private Podcast375_Episode$FileDownloaderReceiver downloadReceiver;
    private Podcast375_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Returns null when the layout has no seek bar; otherwise the field is filled, so callers may
     * use seekBar directly after a non-null result.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * The cache's own status takes priority. activeStatus is used when no cache is bound or the
     * cache reports NONE. For example, a DOWNLOADED item that is playing shows DOWNLOADED, while
     * an item unknown to the cache shows PLAYING.
     */
    final CacheStatus getCacheStatus(String uri, CacheStatus activeStatus) {
        CacheStatus itemStatus = audioCache != null ? audioCache.getStatus(uri) : CacheStatus.NONE;
        if (itemStatus == CacheStatus.NONE) {
            return activeStatus;
        } else {
            return itemStatus;
        }
    }

    /**
     * Makes trackIndex the shown track and fills every view from its AudioItem. With no playlist,
     * or no item at that index, it returns before currentTrack changes. When the service is bound,
     * it also mirrors the player state the same way updatePlaybackState does.
     */
    private void showTrack(int trackIndex) {
        if (playlist == null) {
            return;
        }
        AudioItem currentItem = playlist.getItem(trackIndex);
        if (currentItem == null) {
            return;
        }
        // Set before the rest of the method, because getCurrentUri, the menu updates and the
        // status logic below all read currentTrack.
        currentTrack = trackIndex;
        String title = currentItem.getTitle();
        String description = currentItem.getDescription();

        String date = "";
        if (currentItem.getDate() != null && currentItem.getDate().length() > 0) {
            // A parsed date is shown relative to now at minute resolution with abbreviated units
            // and months; a date that does not parse is shown as raw text.
            Date parsedDate = DateParser.parse(currentItem.getDate());
            Date currentDate = new Date();
            if (parsedDate != null) {
                date = DateUtils
                        .getRelativeTimeSpanString(parsedDate.getTime(), currentDate.getTime(),
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH)
                        .toString();
            } else {
                // Fall back to the raw date text
                date = currentItem.getDate();
            }
        }

        TextView titleText = (TextView) findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }

        String trackText;
        TextView trackTextView = (TextView) findViewById(R.id.track_text);
        if (currentTrack != -1 && playlist != null) {
            // The x_of_y text is one-based: index 2 in a 10-item playlist gives 3 and 10.
            trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
            if (trackTextView != null) {
                trackTextView.setText(trackText);
                trackTextView.setVisibility(View.VISIBLE);
            }
        } else if (trackTextView != null) {
            trackTextView.setVisibility(View.GONE);
        }

        TextView dateTextView = (TextView) findViewById(R.id.date_text);
        if (date != null && date.length() > 0) {
            if (dateTextView != null) {
                dateTextView.setText(date);
                dateTextView.setVisibility(View.VISIBLE);
            }
        } else if (dateTextView != null) {
            dateTextView.setVisibility(View.GONE);
        }

        TextView descriptionText = (TextView) findViewById(R.id.description_text);
        if (descriptionText != null) {
            if (description != null) {
                descriptionText.setText(description);
            } else {
                descriptionText.setText(getString(R.string.no_description));
            }
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistText = (TextView) findViewById(R.id.artist_text);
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
        } else {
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

        // The cache status comes first, then the saved position, so a resumed episode shows where
        // it stopped.
        updateCacheStatus(currentItem.getUri());

        updateProgressFromCache(currentItem.getUri());

        // Durations here are in seconds, so a 90-second item gives a seek bar max of 90000,
        // matching the millisecond positions.
        if (currentItem.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatSeconds(currentItem.getDuration()));
            if (getSeekBar() != null) {
                seekBar.setMax(currentItem.getDuration() * 1000);
            }
        }

        // Both menus depend on currentTrack, so they are refreshed after it changes.
        updateGotoMenu();
        updateMenuItems();

        if (audioService != null) {
            boolean playing = audioService.isPlaying();
            updatePlayButtons(playing);

            PlaybackState state = audioService.getPlayerState();
            if (state == PlaybackState.Playing) {
                updateSeekBar();
                stopStatusBlink();
                setStatus(getCacheStatus(getCurrentUri(), CacheStatus.PLAYING));
            } else if (state == PlaybackState.Paused) {
                startStatusBlink();
                setStatus(CacheStatus.PAUSED);
            } else if (state == PlaybackState.Stopped) {
                resetProgress();
                stopStatusBlink();
                setStatus(getCacheStatus(getCurrentUri(), CacheStatus.STOPPED));
            } else if (state == PlaybackState.Preparing) {
                stopStatusBlink();
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(currentTrack);
                    if (audioItem != null && audioItem.isRemote()) {
                        if (audioCache == null || !audioCache.isCached(audioItem.getUri())) {
                            setStatusText(getString(R.string.buffering));
                        }
                    }
                }
            }
        }

        // The event category includes the activity title resolved through themeId.
        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, themeId) + ")", "Show Track", title);
    }

    private void startAudioService(Intent audioIntent) {
        // startService delivers the play command every time, but binding happens only on the first
        // call; once bound, the seek bar is refreshed straight away instead.
        startService(audioIntent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    private static void addMenuItem(ContextMenu menu, int itemId, int stringId) {
        // Make sure we only add a menu item once.
        if (menu.findItem(itemId) == null) {
            menu.add(0, itemId, 0, stringId);
        }
    }

    /**
     * Gives the receiver classes access to the private showTrack.
     */
    static void changeTrack(Podcast375_Episode episode, int trackIndex) {
        episode.showTrack(trackIndex);
    }

    /**
     * The bar is visible only while progress is below max: 300 of 1000 shows it, and 1000 of 1000
     * hides it.
     */
    static void setDownloadProgress(Podcast375_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Gives the receiver classes access to the private startAudioService.
     */
    static void startAudio(Podcast375_Episode episode, Intent audioIntent) {
        episode.startAudioService(audioIntent);
    }

    /**
     * Playing shows the pause button, refreshes the seek bar and prefers the cache status over
     * PLAYING. Paused starts the blink and shows PAUSED. Stopped resets to 0:00 and prefers the
     * cache status over STOPPED. Preparing shows buffering for uncached remote items. Any other
     * state only updates the buttons.
     */
    static void updatePlaybackState(Podcast375_Episode episode, PlaybackState state) {
        episode.updatePlayButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            episode.updateSeekBar();
            episode.stopStatusBlink();
            episode.setStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            episode.startStatusBlink();
            episode.setStatus(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            episode.resetProgress();
            episode.stopStatusBlink();
            episode.setStatus(episode.getCacheStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            episode.stopStatusBlink();
            if (episode.playlist != null) {
                AudioItem audioItem = episode.playlist.getItem(episode.currentTrack);
                if (audioItem != null && audioItem.isRemote()
                        && (episode.audioCache == null || !episode.audioCache.isCached(audioItem.getUri()))) {
                    episode.setStatusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    /**
     * Gives the receivers access to the private setStatus.
     */
    static void showStatus(Podcast375_Episode episode, CacheStatus cacheStatus) {
        episode.setStatus(cacheStatus);
    }

    static void startPlayback(Podcast375_Episode episode, PlayMode playMode) {
        episode.playTrack(playMode);
    }

    /**
     * Does nothing without a URI, a bound cache or a playlist. With no service bound the position
     * is -1, so only the status is stored and the saved position is left as it is.
     */
    static void saveCacheStatus(Podcast375_Episode episode, String uri, CacheStatus cacheStatus) {
        if (uri != null && episode.audioCache != null && episode.playlist != null) {
            int audioProgress;
            if (episode.audioService != null) {
                audioProgress = episode.audioService.getPosition();
            } else {
                audioProgress = -1;
            }
            // Prefer the position reported by the audio service when it is available
            if (audioProgress != -1) {
                episode.audioCache.setProgressAndStatus(uri, audioProgress, cacheStatus);
            } else {
                episode.audioCache.setStatus(uri, cacheStatus);
            }
        }
    }

    /**
     * STOPPED and READY are shown as empty text; every other status shows its label.
     */
    private void setStatus(CacheStatus cacheStatus) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if (cacheStatus == CacheStatus.STOPPED || cacheStatus == CacheStatus.READY) {
                statusText.setText("");
            } else {
                statusText.setText(cacheStatus.getLabel(this));
            }
        }
    }

    /**
     * Needs a valid currentTrack. The bound service is given this playlist and put under manual
     * control first, and then the item is routed by kind. Local files and assets play at once.
     * Remote non-live items play from the cache, stream, or start a download. Live streams, and
     * items that are neither local, asset nor remote, start nothing.
     */
    private void playTrack(PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setManualControl(true);
            }

            AudioItem audioItem = playlist.getItem(currentTrack);
            if (audioItem != null) {
                // The bar position in milliseconds is sent as SEEK_TO and also stored in the
                // cache, so playback resumes where the bar shows.
                if (audioItem.isLocalFile() || audioItem.isAsset()) {
                    Intent audioIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                    audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    int seekPosition = getSeekPosition();
                    audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
                    if (audioCache != null) {
                        audioCache.setProgress(audioItem.getUri(), seekPosition);
                    }
                    setStatus(CacheStatus.PLAYING);
                    startAudioService(audioIntent);
                } else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
                    if (audioCache != null) {
                        if (audioCache.isCached(audioItem.getUri())) {
                            Intent audioIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);
                            audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                            audioIntent
                                    .putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                            int seekPosition = getSeekPosition();
                            audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
                            audioCache.setProgress(audioItem.getUri(), seekPosition);
                            // A cached item shows STREAMING only when the service is already
                            // streaming this same file; otherwise it shows PLAYING.
                            if (audioService != null
                                    && isCurrentFile(audioService.getCurrentItem().getUri())
                                    && audioService.isStreaming()) {
                                setStatus(CacheStatus.STREAMING);
                            } else {
                                setStatus(CacheStatus.PLAYING);
                            }
                            startAudioService(audioIntent);
                        } else {
                            if (playMode == PlayMode.STREAM) {
                                Intent audioIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                        getApplicationContext(), AudioService.class);
                                audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                                audioIntent
                                        .putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                                int seekPosition = getSeekPosition();
                                audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekPosition);
                                audioCache.setProgress(audioItem.getUri(), seekPosition);
                                // An uncached item shows PLAYING only when the service is already
                                // playing this item from a local file; otherwise it shows
                                // STREAMING.
                                if (audioService != null
                                        && isCurrentFile(audioService.getCurrentItem().getUri())
                                        && audioService.isPlayingLocalFile()) {
                                    setStatus(CacheStatus.PLAYING);
                                } else {
                                    setStatus(CacheStatus.STREAMING);
                                }
                                startAudioService(audioIntent);
                            } else {
                                // Modes other than STREAM download instead. A download is not
                                // restarted when the item is already queued, downloading,
                                // downloaded or playing.
                                if (isDownloadable(audioItem.getUri())) {
                                    // Start the download and let it autoplay when the download is complete
                                    String downloadUri = audioItem.getUri();
                                    if (downloadUri != null && downloadUri.length() > 0) {
                                        if (StorageUtils.isExternalStorageAvailable()) {
                                            audioCache.setProgress(audioItem.getUri(), getSeekPosition());
                                            // The third argument true matches the AUTOPLAY extra
                                            // used in the fallback intent, so the cache receiver
                                            // starts playback when DOWNLOADED arrives.
                                            if (!audioCache.download(downloadUri, false, true)) {
                                                Toast.makeText(this,
                                                        R.string.error_unable_to_start_download, Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        } else {
                                            Toast.makeText(this, R.string.error_external_storage_not_available,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Cache not available.
                        Toast.makeText(this, R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Exactly one of play and pause is visible, and a tap on the container goes to the listener
     * matching the current state.
     */
    private void updatePlayButtons(boolean playing) {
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
     * False when no cache is bound. Otherwise it is true for any status other than QUEUED,
     * DOWNLOADING, DOWNLOADED or PLAYING; for example NONE, PAUSED, CANCELLED and ERROR all allow
     * a download.
     */
    private boolean isDownloadable(String uri) {
        boolean result = false;

        if (audioCache != null) {
            CacheStatus cacheStatus = audioCache.getStatus(uri);
            result = cacheStatus != CacheStatus.QUEUED
                    && cacheStatus != CacheStatus.DOWNLOADING
                    && cacheStatus != CacheStatus.DOWNLOADED
                    && cacheStatus != CacheStatus.PLAYING;
        }

        return result;
    }

    /**
     * True when the service holds this playlist, whatever track it is on and whether or not audio
     * is running; isCurrentTrackPlaying also requires the service's track to be the shown one.
     */
    private boolean isPlayingPlaylistItem() {
        boolean isPlaying = audioService != null && playlist != null
                && playlist.matchesId(audioService.getPlaylistId());
        return isPlaying;
    }

    /**
     * False when no cache is bound, which hides the cancel entry.
     */
    private boolean isQueuedOrDownloading(String uri) {
        if (audioCache != null) {
            CacheStatus uriStatus = audioCache.getStatus(uri);
            boolean isQueuedOrDownloading = uriStatus == CacheStatus.QUEUED
                    || uriStatus == CacheStatus.DOWNLOADING;
            return isQueuedOrDownloading;
        } else {
            return false;
        }
    }

    static void hideDownloadProgress(Podcast375_Episode episodePage) {
        if (episodePage.downloadProgress == null) {
            episodePage.downloadProgress = (ProgressBar) episodePage.findViewById(R.id.download_progress);
        }
        if (episodePage.downloadProgress != null) {
            episodePage.downloadProgress.setVisibility(View.GONE);
        }
    }

    private boolean isCurrentTrackPlaying() {
        return audioService != null && playlist != null
                && playlist.matchesId(audioService.getPlaylistId())
                && (audioService.getTrackIndex() == currentTrack);
    }

    /**
     * A null or empty URI never matches, so an empty extra cannot equal the "" that getCurrentUri
     * returns when nothing is shown.
     */
    final boolean isCurrentFile(String uri) {
        return uri != null && uri.length() > 0
                && uri.equals(getCurrentUri());
    }

    final void pausePlayback() {
        // Only pause when the track on this screen is the one being played
        if (audioService != null && playlist != null
                && playlist.matchesId(audioService.getPlaylistId())
                && audioService.getTrackIndex() == currentTrack) {
            // Immediately update the cache status to reflect the pause
            if (audioCache != null) {
                audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }
            // The pause is sent as an intent through startService rather than as a direct call on
            // the bound service.
            Intent audioIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(audioIntent);
        }
    }

    /**
     * Sets free text, unlike setStatus, which shows a CacheStatus label.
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
     * Milliseconds from the seek bar, or 0 when there is no bar.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }

    /**
     * Does nothing without a cache. A NONE status still goes through setStatus and shows its
     * label, because only STOPPED and READY are blanked.
     */
    final void updateCacheStatus(String uri) {
        if (audioCache != null) {
            CacheStatus cacheStatus = audioCache.getStatus(uri);
            setStatus(cacheStatus);
        }
    }

    /**
     * Empty string when there is no playlist or no item at the current index.
     */
    final String getCurrentUri() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        String uriText = item != null ? item.getUri() : "";
        return uriText;
    }

    /**
     * Only a positive saved position is applied; 0 leaves the seek bar as it is. The bar's max is
     * raised to the position when needed, since play sends the bar's position as SEEK_TO.
     */
    final void updateProgressFromCache(String uri) {
        if (audioCache != null) {
            int uriProgress = audioCache.getProgress(uri);
            if (uriProgress > 0 && getSeekBar() != null) {
                // For example, a saved 120000 ms on a bar with max 90000 raises the max to 120000
                // before the progress is set.
                seekBar.setMax(Math.max(seekBar.getMax(), uriProgress));
                seekBar.setProgress(uriProgress);
                setCurrentTime(TimeFormatter.formatMillis(uriProgress));
            }
        }
    }

    final void updateGotoMenu() {
        if (gotoTrackItem != null) {
            boolean wasVisible = gotoTrackItem.isVisible();
            // Visible when the service holds this playlist and the playlist's current index
            // differs from the shown track; showing track 2 while track 5 plays shows it. The menu
            // is invalidated only when visibility changes.
            boolean shouldBeVisible = audioService != null
                    && currentTrack != -1
                    && isPlayingPlaylistItem()
                    && !(this.playlist != null && this.playlist
                            .getCurrentIndex() == currentTrack);
            if (wasVisible != shouldBeVisible) {
                gotoTrackItem.setVisible(shouldBeVisible);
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

    final void updateMenuItems() {
        boolean menusNeedUpdating = false;

        if (audioCache != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem currentItem = (playlist != null) ? playlist.getItem(currentTrack) : null;
            // Stand-alone means remote and not yet in the cache; only such items get download or
            // cancel entries.
            boolean isStandAlone = currentItem != null && currentItem.isRemote() && !audioCache.isCached(currentUri);
            if (downloadItem != null) {
                boolean wasDownloadWasItemVisible = downloadItem.isVisible();
                // If the file is already cached, we don't provide a download menu item
                boolean shouldDownloadItemBeVisible = isStandAlone && isDownloadable(currentUri);
                if (wasDownloadWasItemVisible != shouldDownloadItemBeVisible) {
                    downloadItem.setVisible(shouldDownloadItemBeVisible);
                    menusNeedUpdating = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean wasCancelDownloadItemVisible = cancelDownloadItem.isVisible();
                // Cancel is shown only for DOWNLOADING here, while onPrepareOptionsMenu also shows
                // it for QUEUED.
                boolean shouldCancelDownloadItemBeVisible = isStandAlone && audioCache != null
                        && audioCache.getStatus(currentUri) == CacheStatus.DOWNLOADING;
                if (wasCancelDownloadItemVisible != shouldCancelDownloadItemBeVisible) {
                    cancelDownloadItem.setVisible(shouldCancelDownloadItemBeVisible);
                    menusNeedUpdating = true;
                }
            }
            if (deleteItem != null) {
                boolean wasDeleteItemVisible = deleteItem.isVisible();
                boolean shouldDeleteItemBeVisible = currentItem != null && currentItem.isRemote()
                        && audioCache.isCached(getCurrentUri());
                if (wasDeleteItemVisible != shouldDeleteItemBeVisible) {
                    deleteItem.setVisible(shouldDeleteItemBeVisible);
                    menusNeedUpdating = true;
                }
            }
        } else {
            // With no cache or no playlist, all three entries are hidden.
            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menusNeedUpdating = true;
            }
            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menusNeedUpdating = true;
            }
            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menusNeedUpdating = true;
            }
        }
        // Invalidation happens only on a real change, which keeps this cheap to call on every
        // broadcast.
        if (menusNeedUpdating) {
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
     * Puts the bar at 0 and the time at "0:00"; the bar's max is left unchanged.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void updateSeekBar() {
        // The view is looked up again on every call, replacing whatever the field held.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
            // The service counts as started for this screen only when it holds this playlist and
            // is on the shown track.
            boolean isAudioServiceStarted = playlist != null
                    && playlist.matchesId(audioService.getPlaylistId())
                    && (audioService.getTrackIndex() == currentTrack);
            // With a prepared service on this track, the max and position come from the service;
            // otherwise the position saved in the cache is shown, and the max is raised to it if
            // needed.
            if (audioService.isPrepared() && isAudioServiceStarted) {
                int max = audioService.getDuration();
                seekBar.setMax(max);
                int position = audioService.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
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
                    // The progress runnable is posted only while audio is playing, so a paused or
                    // stopped track leaves the bar still.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                // Display the progress from the cache
                AudioItem currentItem = playlist != null ? playlist.getItem(currentTrack)
                        : null;
                if (audioCache != null && currentItem != null) {
                    int uriProgress = audioCache.getProgress(currentItem.getUri());
                    if (uriProgress > 0) {
                        seekBar.setMax(Math.max(seekBar.getMax(), uriProgress));
                        seekBar.setProgress(uriProgress);
                        setCurrentTime(TimeFormatter.formatMillis(uriProgress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);
                }
            }

            // A new listener is attached on every call, which replaces any earlier one.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(this));

            // The pause button shows only when the service is playing this screen's track.
            updatePlayButtons(audioService.isPlaying()
                    && isAudioServiceStarted);
        }
    }

    final void startStatusBlink() {
        if (statusBlinker != null) {
            statusBlinker.start();
        }
    }

    final void stopStatusBlink() {
        if (statusBlinker != null) {
            // The blinker is stopped only once currentTimeText has been looked up, and the time
            // text is then made visible again.
            if (currentTimeText != null) {
                statusBlinker.stop();
                currentTimeText.setVisibility(View.VISIBLE);
            }
        }
    }

    static void showPlayButton(Podcast375_Episode episode) {
        episode.updatePlayButtons(false);
    }

    @Override
    public void onBackPressed() {
        // Finishes directly after recording the event, instead of calling super.onBackPressed.
        LifecycleTracker.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        // With a bound cache the download is requested directly; otherwise a DOWNLOAD intent with
        // AUTOPLAY true starts the cache service.
        case MENU_PLAY_DOWNLOAD_FILE:
            if (audioCache != null) {
                audioCache.download(getCurrentUri(), false, true);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                startService(downloadIntent);
            }
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast375");
            result = true;
            break;
        // Same as the entry above, but with autoplay off, so the item is only marked downloaded
        // when it finishes.
        case MENU_DOWNLOAD_FILE:
            if (audioCache != null) {
                audioCache.download(getCurrentUri(), false, false);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            result = true;
            break;
        case MENU_CANCEL_DOWNLOAD_FILE:
            if (audioCache != null) {
                audioCache.cancelDownload(getCurrentUri());
            }
            result = true;
            break;
        case MENU_PLAY_FILE:
            playTrack(PlayMode.STREAM);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast375");
            result = true;
            break;
        case MENU_PLAY_PLAYLIST:
            playTrack(playMode);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast375");
            result = true;
            break;
        case MENU_PAUSE_PLAYBACK:
            // Checked here as well as inside pausePlayback; both tests need the service on this
            // playlist and on the shown track.
            if (isCurrentTrackPlaying()) {
                pausePlayback();
            }
            result = true;
            break;
        case MENU_STOP_PLAYBACK:
            if (isPlayingPlaylistItem()) {
                Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            result = true;
            break;
        case MENU_RESTART_PLAYBACK:
            // Restart clears the saved progress of the playlist's current item, the one the
            // service plays, which can differ from the shown track. The bar is reset only when the
            // shown track is that item.
            if (isPlayingPlaylistItem()) {
                audioService.seekTo(0);
                if (audioCache != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        audioCache.setProgress(currentItem.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackPlaying()) {
                    getSeekBar().setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            result = true;
            break;
        case MENU_DELETE_DOWNLOAD_FILE:
            // Deletion is reported back through the cache receiver's DELETED branch, which shows
            // the deleted status and a toast.
            if (audioCache != null) {
                audioCache.deleteItem(getCurrentUri());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                startService(deleteIntent);
            }
            result = true;
            break;
        default:
            // Ids not listed above are passed to the superclass.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.podcast_episode_podcast375);

        Analytics.init(this);

        TextView textView = (TextView) findViewById(R.id.status_text);
        if (textView != null) {
            try {
                // If the colour string cannot be parsed, the IllegalArgumentException is caught
                // and the default text colour stays.
                int color = ColorParser.parseColor("#bebebe");
                textView.setTextColor(color);
            } catch (IllegalArgumentException iae) {
                // Keep the default status text colour
            }
        }

        // Attach click listener to play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // The play, pause and container views are all registered, so a long press on any of
            // them opens the same context menu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if(pauseButton != null) {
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
            // The activity index is resolved once and reused for the title here and for the
            // analytics label in showTrack.
            themeId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast375");
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, true, themeHelper.getDrawableId(this, "button_grid"));
            if (themeId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, themeId));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        final View frostedBackgroundView = findViewById(R.id.background_frosting);
        if (frostedBackgroundView != null) {
            frostedBackgroundView.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // The index saved under "Track" by onSaveInstanceState is restored here, and onStart
            // shows it once the playlist has been loaded.
            currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
        }

        if (playlist != null && currentTrack == -1) {
            Intent startingIntent = getIntent();
            if (startingIntent != null) {
                int trackIndex = startingIntent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast375_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }

        LifecycleTracker.onCreate(this);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu == null) {
            return;
        }

        // The header is set before the early return, so the menu has a title even when no cache or
        // playlist is available.
        menu.setHeaderTitle(R.string.audio_context_menu_title);

        if (audioCache == null || playlist == null) {
            return;
        }

        AudioItem currentItem = playlist.getItem(currentTrack);
        // Local or already cached items get play, pause and stop entries; uncached remote items
        // get download, cancel and stream entries instead.
        if (currentItem == null || !currentItem.isRemote() || audioCache.isCached(getCurrentUri())) {
            if (audioService != null) {
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PLAY_PLAYLIST, R.string.audio_context_menu_play);
                }
                if(isCurrentTrackPlaying() && audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PAUSE_PLAYBACK, R.string.audio_context_menu_pause);
                }
                if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused()))
                 {
                    addMenuItem(menu, MENU_STOP_PLAYBACK, R.string.audio_context_menu_stop);
                }
            } else {
                // With no service bound, isCurrentTrackPlaying returns false, so the condition is
                // true and the play entry is offered.
                if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, MENU_PLAY_PLAYLIST, R.string.audio_context_menu_play);
                }
            }
        } else {
            if (allowDownload) {
                if (isDownloadable(getCurrentUri())) {
                    addMenuItem(menu, MENU_PLAY_DOWNLOAD_FILE, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_DOWNLOAD_FILE, R.string.audio_context_menu_download);
                }
            }
            if (isQueuedOrDownloading(getCurrentUri())) {
                addMenuItem(menu, MENU_CANCEL_DOWNLOAD_FILE, R.string.audio_context_menu_cancel_download);
            }
            if (isStreamable(getCurrentUri())) {
                addMenuItem(menu, MENU_PLAY_FILE, R.string.audio_context_menu_stream);
            }
            if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                addMenuItem(menu, MENU_PAUSE_PLAYBACK, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                addMenuItem(menu, MENU_STOP_PLAYBACK, R.string.audio_context_menu_stop);
            }
        }
        // Rewind is offered whenever the bar is past 0, whether or not the shown track is playing.
        if (seekBar != null && seekBar.getProgress() > 0) {
            addMenuItem(menu, MENU_RESTART_PLAYBACK, R.string.audio_context_menu_rewind);
        }

        // audioCache is non-null here, because the method returned earlier when it was null.
        if (audioCache.isCached(getCurrentUri())) {
            addMenuItem(menu, MENU_DELETE_DOWNLOAD_FILE, R.string.audio_context_menu_delete);
        }
    }

    // Streaming is offered only while the item is not already streaming, downloading, downloaded or playing
    private boolean isStreamable(String uri) {
        // PAUSED also blocks streaming, and with no cache bound the result is false, which hides
        // the stream entry.
        boolean result;

        if (audioCache != null) {
            CacheStatus cacheStatus = audioCache.getStatus(uri);
            result = cacheStatus != CacheStatus.STREAMING
                    && cacheStatus != CacheStatus.DOWNLOADING
                    && cacheStatus != CacheStatus.DOWNLOADED
                    && cacheStatus != CacheStatus.PLAYING
                    && cacheStatus != CacheStatus.PAUSED;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
        case DIALOG_CHOOSE_STREAM_OR_DOWNLOAD:
            // DialogFactory builds the stream-or-download dialog, and onPrepareDialog refreshes it
            // each time it is shown.
            result = DialogFactory.createDialog(this);
            break;
        default:
            result = super.onCreateDialog(id);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keep the menu items in fields so onPrepareOptionsMenu() and updateGotoMenu() can control them
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        
        // The share text is built once, when the menu is created; it is not rebuilt when the track
        // changes.
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");

                String currentNowPlaying = "";
                String defaultAppTitle = getTitle().toString();

                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(currentTrack);
                    if (currentItem != null) {
                        String currentTitle = currentItem.getTitle();
                        String currentArtist = currentItem.getArtist();
                        String currentAlbum = currentItem.getAlbum();
                        String currentDate = currentItem.getDate();

                        // Represents whether or not to include the artist in the file title
                        boolean shouldIncludeArtist = currentArtist != null && currentArtist.length() > 0;
                        // Represents whether or not to include the album in the file title
                        boolean shouldIncludeAlbum = currentAlbum != null && currentAlbum.length() > 0;
                        // Represents whether or not to include the date in the file title
                        boolean shouldIncludeDate = currentDate != null && currentDate.length() > 0;
                        String titleOutput = currentTitle;

                        // Artist, album and parsed date are joined in that order inside brackets.
                        // For example, title "Talk", artist "Ann" and album "Shows" give "Talk
                        // (Ann, Shows)". A date that does not parse is left out.
                        if (shouldIncludeArtist || shouldIncludeAlbum || shouldIncludeDate) {
                            titleOutput += " (";
                            // Format: Artist, Album, Date
                            if (shouldIncludeArtist) {
                                titleOutput += currentArtist;
                                if (shouldIncludeAlbum) {
                                    titleOutput += ", " + currentAlbum;
                                }
                                if (shouldIncludeDate) {
                                    Date parsedDate = DateParser.parse(currentDate);
                                    if (parsedDate != null) {
                                        int FLAGS = DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL;
                                        titleOutput += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), FLAGS);
                                    }
                                }
                            } else if (shouldIncludeAlbum) {
                                titleOutput += currentAlbum;
                                if (shouldIncludeDate) {
                                    Date parsedDate = DateParser.parse(currentDate);
                                    if (parsedDate != null) {
                                        int FLAGS = DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL;
                                        titleOutput += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), FLAGS);
                                    }
                                }
                            } else if (shouldIncludeDate) {
                                Date parsedDate = DateParser.parse(currentDate);
                                if (parsedDate != null) {
                                    int FLAGS = DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL;
                                    titleOutput += DateUtils.formatDateTime(this, parsedDate.getTime(), FLAGS);
                                }
                            }
                            titleOutput += ")";
                        }
                        // The item URI follows the title after a space; with a playlist but no
                        // item at the index, the text stays empty.
                        currentNowPlaying = titleOutput + " ";
                        currentNowPlaying += currentItem.getUri();
                    }
                } else {
                    // Without a playlist, the activity title is shared instead.
                    currentNowPlaying = defaultAppTitle;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.listening_to, currentNowPlaying));

                shareActionProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Extra action bar items are added after this screen's own items.
        ActionBarHelper.addMenuItems(menuInflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        LifecycleTracker.onDestroy(this);

        // The blinker is stopped before teardown.
        if (statusBlinker != null) {
            statusBlinker.stop();
        }

        super.onDestroy();

        // The cover image's drawables are cleared and the reference released after
        // super.onDestroy.
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundDrawable(null);
            coverImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);

            // The playlist is replaced only when the manager has one; a TRACK_INDEX of -1 leaves
            // the shown track as it is.
            Playlist currentPlaylist = Podcast375_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                playlist = currentPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                showTrack(trackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.stop:
            // Stop is sent only when the service holds this playlist, even if it is on another
            // track.
            if (isPlayingPlaylistItem()) {
                Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
                        getApplicationContext(), AudioService.class);
                startService(stopIntent);
            }
            handled = true;
            break;

        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
            break;
        // The action bar download never autoplays, unlike the context menu's download-and-play
        // entry.
        case R.id.download:
            if (audioCache != null) {
                audioCache.download(getCurrentUri(), false, false);
            } else {
                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                startService(downloadIntent);
            }
            handled = true;
            break;
        case R.id.cancel_download:
            if (audioCache != null) {
                audioCache.cancelDownload(getCurrentUri());
            }
            handled = true;
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                int currentTrackIndex = playlist.getCurrentIndex();
                // -1 means the playlist has no current track, which is reported with a toast
                // instead.
                if (currentTrackIndex != -1) {
                    showTrack(currentTrackIndex);
                } else {
                    Toast.makeText(this,
                            R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        case R.id.rewind:
            // Same steps as the MENU_RESTART_PLAYBACK context entry.
            if (isPlayingPlaylistItem()) {
                audioService.seekTo(0);
                if (audioCache != null && playlist != null) {
                    AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        audioCache.setProgress(currentItem.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackPlaying()) {
                    getSeekBar().setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            handled = true;
            break;
        case R.id.delete:
            if (audioCache != null) {
                audioCache.deleteItem(getCurrentUri());
            } else {
                Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
                        getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                startService(deleteIntent);
            }
            handled = true;
            break;
        default:
            // Let the action bar helper, then the parent, handle the item
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
            break;
        }

        return handled;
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
        case DIALOG_CHOOSE_STREAM_OR_DOWNLOAD:
            DialogFactory.prepareDialog(dialog);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = false;

        if (gotoTrackItem != null) {
            if (playlist != null && audioService != null) {
                // Goto is shown when the service holds this playlist, the playlist has a current
                // index, and that index differs from the shown track.
                boolean showMenuItem = playlist.matchesId(audioService.getPlaylistId());
                int currentTrackIndex = playlist.getCurrentIndex();
                showMenuItem = showMenuItem && (currentTrackIndex != -1) && (currentTrackIndex != currentTrack);
                gotoTrackItem.setVisible(showMenuItem);
            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        // Download/Cached support
        if (allowDownload && audioCache != null && playlist != null) {
            String currentUri = getCurrentUri();
            boolean isDownloadable = false;
            AudioItem currentItem = (playlist != null) ? playlist.getItem(currentTrack) : null;
            // Only remote items that are not yet cached can be downloaded or cancelled; for those,
            // cancel covers both QUEUED and DOWNLOADING.
            if (currentItem == null || !currentItem.isRemote() || audioCache.isCached(currentUri)) {
                isDownloadable = false;
            } else {
                    isDownloadable = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && isDownloadable(currentUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(currentUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(currentItem != null && currentItem.isRemote()
                        && audioCache.isCached(currentUri));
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
        result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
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
        // Saved under "Track" so that onCreate can restore the shown index after the activity is
        // recreated.
        outState.putInt("Track", currentTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        // The shared playlist is loaded here on every start while the field is still null, so
        // showTrack below has items to read.
        if (playlist == null) {
            playlist = Podcast375_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast375_PlaylistManager.getCurrentPlaylist();
            Playlist currentPlaylist = playlist;
        }
        if (playlist != null) {
            // A restored or earlier index takes priority over the starting intent's TRACK_INDEX.
            if (currentTrack != -1) {
                showTrack(currentTrack);
            } else {
                Intent startingIntent = getIntent();
                if (startingIntent != null) {
                    int trackIndex = startingIntent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        // Re-read on each start, so a change made in PodcastPreferences applies when the user
        // returns.
        playMode = PodcastPreferences.getPlayMode(this);

        // The START action binds without playing; player type 2 is the type the audio receiver
        // accepts for this screen.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null,
                    getApplicationContext(), AudioService.class);
            audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null,
                    getApplicationContext(), AudioCacheService.class);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            // The category is added to every filter, and the three receivers cover the audio,
            // downloader and cache broadcasts that the receiver classes handle.
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast375_Episode$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (downloadReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloadReceiver = new Podcast375_Episode$FileDownloaderReceiver(this);
            if (downloadReceiver != null) {
                registerReceiver(downloadReceiver, downloaderFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast375_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
               registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        // Called once the bindings are requested; while audioService is still null it returns
        // without changes.
        updateSeekBar();

        Analytics.startSession(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cache is saved before unbinding, because audioCache is cleared further down; the
        // file name matches the LOADED check in the cache receiver.
        if (audioCache != null) {
            audioCache.startSaving("Podcast375_cache.dat");
        } else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null,
                    getApplicationContext(), AudioCacheService.class);
            saveCacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME",
                    "Podcast375_cache.dat");
            startService(saveCacheIntent);
        }

        // A pending bind is also undone, so a connection that arrives later does not remain bound
        // after stop.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCache = null;
        }

        // Unregister for broadcasts
        if (audioReceiver != null) {
            // Unregistering and clearing each receiver lets onStart register a fresh one, and
            // keeps broadcasts from reaching a stopped screen.
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared view references are looked up again on the next start.
        statusText = null;
        seekBar = null;

        LifecycleTracker.onStop(this);

        Analytics.endSession(this);
    }
}
