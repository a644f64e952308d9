/*
 * Activity showing one episode from the shared podcast playlist, with play and pause buttons, a
 * seek bar, status text, and download actions in both a context menu and an options menu. onStart
 * binds the audio and cache services and registers three broadcast receivers. Those receivers call
 * back into package-visible members such as showStatus, updateDownloadMenu and refreshProgress.
 * onStop saves the cache state, unbinds, unregisters and drops cached views, so each start
 * rebuilds them. Playback goes to AudioService as intents through startAndBind. Download and
 * delete use the bound cache service directly, or start it with an intent when unbound.
 * currentTrack indexes the playlist, and getCurrentUri derives the URI that every receiver
 * compares against.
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

public class Podcast7405_Episode extends SherlockActivity {

    /**
     * File the cache service is asked to save to in onStop. The cache receiver's LOADED branch
     * matches the same name.
     */
    private static final String SAVE_FILENAME = "Podcast7405_cache.dat";

    // Context menu item ids
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    /**
     * Context menu ids, added in onCreateContextMenu and dispatched in onContextItemSelected. They
     * must stay distinct from each other.
     */
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    /**
     * -1 means no track is shown. showTrack changes it only when the playlist has an item at the
     * index. It is saved as "Track" and restored in onCreate.
     */
    int currentTrack = -1;
    Playlist playlist;
    int podcastId = -1;

    /**
     * Decides whether onCreateOptionsMenu sets up the share provider or removes the share item.
     */
    private boolean shareEnabled = false;
    /**
     * Static, so all instances of this activity share it. It gates the download entries in the
     * context menu and in onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    /**
     * Options menu items captured in onCreateOptionsMenu. They are null until the menu exists, so
     * each update method checks for null.
     */
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Created with the activity on the thread that builds it. The cache receiver posts its delayed
     * task here.
     */
    final Handler handler = new Handler();

    /**
     * The same listener instances are swapped onto the buttons container by
     * updatePlayPauseButtons.
     */
    private PlayClickListener3 playClickListener = new PlayClickListener3(this);
    private PlayOrPauseClickListener pauseClickListener = new PlayOrPauseClickListener(this);

    private ImageView frostingView;

    /**
     * Starts as STREAM and is replaced by the saved preference in each onStart. playTrack consults
     * it for remote, uncached items.
     */
    PlayMode playerType = PlayMode.STREAM;

    boolean pendingRefresh;
    AudioService audioService;
    boolean audioServiceBound;
    /**
     * Set before bindService so a second onStart cannot bind again while a connection is pending.
     * onStop unbinds when either this or the bound flag is set.
     */
    private boolean audioServiceBinding;

    private ServiceConnection audioConnection = new EpisodePlaybackServiceConnection(this);

    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;

    private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection3(this);

    private static ThemeHelper themeHelper = new ThemeHelper();

    private Podcast7405_Episode$AudioServiceReceiver audioServiceReceiver;

    private Podcast7405_Episode$FileDownloaderReceiver fileDownloaderReceiver;

    private Podcast7405_Episode$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Download progress bar, looked up lazily by both download receivers.
     */
    ProgressBar downloadProgress;

    SeekBar seekBar;

    /**
     * Caches the seek bar lookup. Callers then use the seekBar field directly once this returns
     * non-null.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    private TextView statusText;
    TextView currentTimeText;
    private TextView totalTimeText;

    private View buttonsView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Returns the cached status when the cache service knows one. NONE, or an unbound service,
     * yields defaultStatus: DOWNLOADED stays DOWNLOADED, NONE becomes the given PLAYING or
     * STOPPED.
     */
    final CacheStatus statusOrDefault(String filename, CacheStatus defaultStatus) {
        CacheStatus status = CacheStatus.NONE;
        if (cacheService != null) {
            status = cacheService.getStatus(filename);
        }
        return status == CacheStatus.NONE ? defaultStatus : status;
    }

    /**
     * Does nothing when the playlist is null or has no item at the index. Otherwise it sets
     * currentTrack, fills the text views, restores status and saved position, sets duration,
     * refreshes both menu items, and mirrors the service's playback state.
     */
    void showTrack(int trackIndex) {
        if (playlist != null) {
            AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
                currentTrack = trackIndex;
                String title = audioItem.getTitle();
                String description = audioItem.getDescription();

                String publishDate = "";
                String date = audioItem.getDate();
                // A parsed date is shown relative to now with minute resolution (60000 ms). An
                // unparsable date is shown as the raw string.
                if (date != null && date.length() > 0) {
                    Date parsedDate = DateParser.parse(date);
                    Date currentDate = new Date();
                    if (parsedDate != null) {
                        publishDate = DateUtils.getRelativeTimeSpanString(
                                parsedDate.getTime(), currentDate.getTime(), 60000,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        publishDate = audioItem.getDate();
                    }
                }

                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null)
                    titleText.setText(title);

                TextView trackText = (TextView)findViewById(R.id.track_text);
                if (currentTrack != -1 && playlist != null) {
                    // The count is 1-based: index 0 of a 12-item playlist reads as 1 and 12.
                    String trackString =
                            getString(R.string.x_of_y, (currentTrack + 1), playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackString);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                TextView dateText = (TextView)findViewById(R.id.date_text);
                if (publishDate != null && publishDate.length() > 0) {
                    if (dateText != null) {
                        dateText.setText(publishDate);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null)
                        descriptionText.setText(description);
                    else
                        descriptionText.setText(getString(R.string.no_description));
                }

                TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
                View artistHeadingLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView)findViewById(R.id.artist_text);

                String artist = "";
                if (artist != null && artist.length() > 0) {

                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.VISIBLE);
                    }

                    if (artistHeadingLine != null) {
                        artistHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }

                } else {

                    if (artistHeadingText != null) {
                        artistHeadingText.setVisibility(View.GONE);
                    }

                    if (artistHeadingLine != null) {
                        artistHeadingLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Status and saved position come from the cache service, so both are skipped while
                // it is unbound.
                refreshStatus(audioItem.getUri());
                updateSavedPosition(audioItem.getUri());

                if (audioItem.getDuration() > 0) {

                    String durationText =
                            TimeFormatter.formatSeconds(audioItem.getDuration());
                    setTotalTime(durationText);
                    if (getSeekBar() != null) {
                        // Duration is in seconds but positions are handled in milliseconds, so 90
                        // seconds gives a max of 90000.
                        seekBar.setMax(audioItem.getDuration() * 1000);
                    }
                }

                updateGotoItem();
                updateDownloadMenu();

                // Same state dispatch as AudioServiceReceiver's STATE_CHANGED branch, read
                // directly from the bound service without the player-type or playlist-index
                // checks.
                if (audioService != null) {

                    updatePlayPauseButtons(audioService.isPlaying());

                    PlaybackState playbackState = audioService.getPlayerState();
                    if (playbackState == PlaybackState.Playing) {

                        refreshProgress();
                        startProgressTicker();
                        showStatus(statusOrDefault(getCurrentUri(), CacheStatus.PLAYING));

                    } else if (playbackState == PlaybackState.Paused) {

                        stopProgressTicker();
                        showStatus(CacheStatus.PAUSED);

                    } else if (playbackState == PlaybackState.Stopped) {

                        resetProgress();
                        startProgressTicker();
                        showStatus(statusOrDefault(getCurrentUri(), CacheStatus.STOPPED));

                    } else if (playbackState == PlaybackState.Preparing) {

                        startProgressTicker();

                        if (playlist != null) {
                            AudioItem playitem = playlist.getItem(currentTrack);
                            if (playitem != null &&
                                    (playitem.isRemote() && (cacheService == null || !cacheService.isCached(playitem.getUri())))) {
                                showStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // Reports the shown episode together with the activity title looked up by
                // podcastId.
                Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, podcastId) + ")", "Show Track", title);
            }
        }
    }

    /**
     * True when the service is bound, holds a playlist from the same source, and is on the
     * displayed track. It does not check whether audio is actually playing.
     */
    private boolean isCurrentTrackPlaying() {
        return (audioService != null &&
                playlist != null &&
                playlist.isSameSource(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == currentTrack);
    }

    /**
     * Like isCurrentTrackPlaying but without the track test. It guarantees audioService is
     * non-null for callers that then use it.
     */
    private boolean isServicePlayingPlaylist() {
        return (audioService != null &&
                playlist != null &&
                playlist.isSameSource(audioService.getPlaylist()));
    }

    /**
     * Null and empty values never match, so an unselected screen (current URI "") matches nothing.
     */
    final boolean isCurrentFile(String check) {
        return (check != null &&
                check.length() > 0 &&
                check.equals(getCurrentUri()));
    }

    /**
     * False while the cache service is unbound. Otherwise true for any status except QUEUED,
     * DOWNLOADING, DOWNLOADED and PLAYING, such as NONE, CANCELLED or ERROR.
     */
    private boolean canDownload(String address) {
        boolean ret = false;

        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(address);
            ret = status != CacheStatus.QUEUED &&
                    status != CacheStatus.DOWNLOADING &&
                    status != CacheStatus.DOWNLOADED &&
                    status != CacheStatus.PLAYING;
        }

        return ret;
    }

    /**
     * True only for QUEUED or DOWNLOADING, the states in which a cancel entry is offered in the
     * context menu.
     */
    private boolean isDownloadPending(String address) {
        boolean ret = false;

        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(address);
            ret = status == CacheStatus.QUEUED ||
                    status == CacheStatus.DOWNLOADING;
        }

        return ret;
    }

    /**
     * The intent is always delivered through startService. A bind is requested only when none
     * exists; otherwise the existing connection is reused and the progress display refreshed.
     * Starting the service also keeps it running after this activity unbinds.
     */
    void startAndBind(Intent playIntent) {

        startService(playIntent);

        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {

            refreshProgress();
        }
    }

    /**
     * Skips ids already present, so repeated calls cannot add duplicate entries.
     */
    private static void addMenuItem(ContextMenu menu, int menuId, int messageId) {
        if (menu.findItem(menuId) == null) {
            menu.add(0, menuId, 0, messageId);
        }
    }

    /**
     * Chooses how to play the shown track. Local files and assets play at once. Live streams and
     * other non-remote items do nothing. Remote items play if cached, stream when playerType is
     * STREAM, or else start a download. Each play path sends the seek bar position as SEEK_TO and
     * stores it as cached progress.
     */
    void playTrack(PlayMode playerType) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {

            // The service gets this playlist before the intent arrives, so TRACK_INDEX refers to
            // this playlist.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setManualControl(true);
            }

            AudioItem audioItem = playlist.getItem(currentTrack);
            if (audioItem != null) {

                String filename = audioItem.getUri();

                if (audioItem.isLocalFile() || audioItem.isAsset()) {

                    Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);

                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

                    int seekTo = getSeekPosition();
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
                    if (cacheService != null) {
                        cacheService.setProgress(audioItem.getUri(), seekTo);
                    }

                    showStatus(CacheStatus.PLAYING);

                    startAndBind(playIntent);

                } else if (audioItem.isLiveStream() || !audioItem.isRemote()) {

                    // nothing to play

                } else {

                    if (cacheService != null) {

                        if (cacheService.isCached(audioItem.getUri())) {

                            Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);

                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

                            int seekTo = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
                            cacheService.setProgress(audioItem.getUri(), seekTo);

                            // If the service is already streaming this same file, the STREAMING
                            // label is kept instead of PLAYING.
                            if (audioService != null &&
                                    isCurrentFile(audioService.getCurrentItem().getUri()) &&
                                    audioService.isStreaming()) {
                                showStatus(CacheStatus.STREAMING);
                            } else {
                                showStatus(CacheStatus.PLAYING);
                            }

                            startAndBind(playIntent);

                        } else if (playerType == PlayMode.STREAM) {

                            Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                    getApplicationContext(), AudioService.class);

                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

                            int seekTo = getSeekPosition();
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekTo);
                            cacheService.setProgress(audioItem.getUri(), seekTo);

                            // The reverse check: a service already playing this file from local
                            // storage keeps the PLAYING label.
                            if (audioService != null &&
                                    isCurrentFile(audioService.getCurrentItem().getUri()) &&
                                    audioService.isPlayingLocalFile()) {
                                showStatus(CacheStatus.PLAYING);
                            } else {
                                showStatus(CacheStatus.STREAMING);
                            }

                            startAndBind(playIntent);

                        } else if (canDownload(audioItem.getUri())) {

                            if (filename != null && filename.length() > 0) {

                                if (StorageUtils.isExternalStorageAvailable()) {
                                    cacheService.setProgress(audioItem.getUri(), getSeekPosition());
                                    // Arguments follow the download-and-play menu entry, whose
                                    // intent fallback sets AUTOPLAY true. A false return means the
                                    // download did not start.
                                    if (!cacheService.download(filename, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * STOPPED and READY clear the text. Every other status shows its label.
     */
    final void showStatus(CacheStatus cacheStatus) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            if (cacheStatus != CacheStatus.STOPPED && cacheStatus != CacheStatus.READY) {
                statusText.setText(cacheStatus.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    final void showStatusText(String statusMessage) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }

        if (statusText != null) {
            statusText.setText(statusMessage);
        }
    }

    /**
     * Falls back to 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        int seekTo = 0;
        if (getSeekBar() != null) {
            seekTo = seekBar.getProgress();
        }

        return seekTo;
    }

    /**
     * No-op while the cache service is unbound, leaving the previous status text.
     */
    final void refreshStatus(String filename) {

        if (cacheService != null) {

            CacheStatus status = cacheService.getStatus(filename);
            showStatus(status);
        }
    }

    /**
     * "" stands for no current item. Receivers require non-empty extras, so "" never matches.
     */
    final String getCurrentUri() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * Only a positive stored position moves the bar. Zero or a missing value leaves it as it is.
     */
    final void updateSavedPosition(String filename) {

        if (cacheService != null) {

            int position = cacheService.getProgress(filename);
            if (position > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
            }
        }
    }

    /**
     * The container's listener is swapped so a tap on it pauses while playing and plays otherwise.
     * Exactly one of the two buttons is visible.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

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
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(!isPlaying ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Acts only when the service is on this playlist source and track. PAUSED is stored in the
     * cache service before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (audioService != null &&
                playlist != null &&
                playlist.isSameSource(audioService.getPlaylist()) &&
                audioService.getTrackIndex() == currentTrack) {

            if (cacheService != null) {
                cacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }

            Intent pauseIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null,
                    getApplicationContext(), AudioService.class);
            startService(pauseIntent);
        }
    }

    /**
     * Zeroes the bar and time text, looking up the seek bar if onStop cleared it.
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

    /**
     * Always looks the seek bar up again. Does nothing unless the audio service is bound. When the
     * service is prepared and on this track, live duration and position are used; otherwise the
     * cache service's stored progress for the shown item is used. The listener and button state
     * are refreshed in both cases.
     */
    final void refreshProgress() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null) {

                boolean isCurrentTrack =
                        playlist != null &&
                        playlist.isSameSource(audioService.getPlaylist()) &&
                        audioService.getTrackIndex() == currentTrack;

                // The else branch covers a service still preparing or playing a different track.
                // Stored progress is shown so the bar reflects where this episode was left.
                if (audioService.isPrepared() && isCurrentTrack) {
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
                        // While playing, progressRunnable is posted one second later on the seek
                        // bar's queue.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(currentTrack);
                    }
                    if (cacheService != null && audioItem != null) {
                        int position = cacheService.getProgress(audioItem.getUri());
                        if (position > 0) {
                            seekBar.setProgress(position);
                            setCurrentTime(TimeFormatter.formatMillis(position));
                        } else {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    } else {
                        seekBar.setProgress(0);
                    }
                }

                // A new listener is attached on each refresh and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener7(this));

                // The pause button shows only when the service is playing this exact track.
                updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
            }
        }
    }

    /**
     * Recomputes visibility of the download, cancel and delete items and invalidates the menu only
     * when one of them changed. If the download item is visible and the file is now cached,
     * enabled becomes false, the item is hidden and the menu is invalidated.
     */
    final void updateDownloadMenu() {
        boolean menuChanged = false;

        if (cacheService != null && playlist != null) {

            String address = getCurrentUri();
            AudioItem audioItem = playlist.getItem(currentTrack);
            // Download and cancel need a remote item that is not yet cached.
            boolean enabled =
                    audioItem != null && audioItem.isRemote() && !cacheService.isCached(address);

            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                boolean download = enabled && canDownload(address);
                if (visible != download) {
                    downloadItem.setVisible(download);
                    menuChanged = true;
                }
            }

            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                // Cancel appears here only while the status is DOWNLOADING. onPrepareOptionsMenu
                // uses isDownloadPending, which also covers QUEUED.
                boolean can_cancel =
                        enabled &&
                        cacheService != null &&
                        cacheService.getStatus(address) == CacheStatus.DOWNLOADING;
                if (visible != can_cancel) {
                    cancelDownloadItem.setVisible(can_cancel);
                    menuChanged = true;
                }
            }

            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                boolean canDelete = audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentUri());
                if (visible != canDelete) {
                    deleteItem.setVisible(canDelete);
                    menuChanged = true;
                }
            }

        } else {

            if (downloadItem != null && downloadItem.isVisible()) {
                downloadItem.setVisible(false);
                menuChanged = true;
            }

            if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
                cancelDownloadItem.setVisible(false);
                menuChanged = true;
            }

            if (deleteItem != null && deleteItem.isVisible()) {
                deleteItem.setVisible(false);
                menuChanged = true;
            }
        }

        if (menuChanged) {
            // Invalidating makes the framework call onPrepareOptionsMenu again, which recomputes
            // the same items.
            invalidateOptionsMenu();
        }
    }

    /**
     * The goto item shows when the service plays this playlist and the playlist's current index
     * differs from the displayed track.
     */
    final void updateGotoItem() {

        if (gotoTrackItem != null) {

            boolean visible = gotoTrackItem.isVisible();
            boolean enabled =
                    audioService != null &&
                            currentTrack != -1 &&
                            isServicePlayingPlaylist() &&
                            (playlist == null ||
                                    (playlist.getCurrentIndex() != currentTrack));

            if (visible != enabled) {
                gotoTrackItem.setVisible(enabled);
                invalidateOptionsMenu();
            }
        }
    }

    final void stopProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    final void startProgressTicker() {
        if (progressTicker != null &&
                currentTimeText != null) {
            progressTicker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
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

    final void setCurrentTime(String currentTime) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(currentTime);
        }
    }

    /**
     * RepeatingTask around EpisodeToggleVisibilityRunnable. The two ticker methods above drive it,
     * and onDestroy stops it.
     */
    private RepeatingTask progressTicker = new RepeatingTask(new EpisodeToggleVisibilityRunnable(this));

    /**
     * Posted by refreshProgress one second ahead while the service is playing.
     */
    Runnable progressRunnable = new EpisodeProgressRunnable2(this);

    //
    // Super methods
    //

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Handled ids return true. Any other id goes to the superclass.
        switch (item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY: {

                // With the cache service bound the download is requested directly. Otherwise the
                // service is started with AUTOPLAY true, so its DOWNLOADED or ALREADY_IN_CACHE
                // broadcast leads the cache receiver to start playback.
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false, true);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast7405");
                break;
            }

            case MENU_DOWNLOAD: {

                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            }

            case MENU_CANCEL_DOWNLOAD: {

                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                break;
            }

            case MENU_STREAM: {
                playTrack(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast7405");
                break;
            }

            case MENU_PLAY: {
                // MENU_PLAY follows the stored play mode, while MENU_STREAM always forces STREAM.
                playTrack(playerType);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast7405");
                break;
            }

            case MENU_PAUSE: {

                if (isCurrentTrackPlaying()) {
                    pausePlayback();
                }

                break;
            }

            case MENU_STOP: {

                if (isServicePlayingPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }

                break;
            }

            case MENU_REWIND: {
                // isServicePlayingPlaylist ensures audioService is non-null below. The stored
                // progress reset is for the playlist's current item, which may not be the
                // displayed track. The bar is zeroed only when the displayed track is the one
                // playing.
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {

                        AudioItem audioitem = playlist.getCurrentItem();
                        if (audioitem != null) {
                            cacheService.setProgress(audioitem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }

                break;
            }

            case MENU_DELETE: {

                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }

                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        // The back press is reported to LifecycleTracker, then the activity closes.
        finish();
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        // The ticker is stopped before teardown so it does not keep running after destruction. The
        // frosting view's drawables are then released.
        progressTicker.stop();
        super.onDestroy();

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * setIntent lets a later onStart read the new TRACK_INDEX. The manager's playlist replaces the
     * current one only when it is non-null, and -1 keeps the shown track.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        if (intent != null) {
            setIntent(intent);

            Playlist newPlaylist = Podcast7405_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                playlist = newPlaylist;
            }

            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (newTrackIndex != -1) {
                showTrack(newTrackIndex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {

            case R.id.preferences:

                Intent preferences = new Intent(this, PodcastPreferences.class);
                startActivity(preferences);
                result = true;
                break;

            case R.id.stop: {
                if (isServicePlayingPlaylist()) {
                    Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
                            getApplicationContext(), AudioService.class);
                    startService(stopIntent);
                }
                result = true;
                break;
            }

            case R.id.download: {
                if (cacheService != null) {
                    cacheService.download(getCurrentUri(), false, false);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                result = true;
                break;
            }

            case R.id.cancel_download: {
                if (cacheService != null) {
                    cacheService.cancelDownload(getCurrentUri());
                }
                result = true;
                break;
            }

            // Jumps to the playlist's current index. -1 means nothing is current and shows a toast
            // instead.
            case R.id.goto_current_track: {
                if (playlist != null) {
                    int j = playlist.getCurrentIndex();
                    if (j!= -1) {
                        showTrack(j);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            }

            case R.id.rewind: {
                if (isServicePlayingPlaylist()) {
                    audioService.seekTo(0);

                    if (cacheService != null && playlist != null) {

                        AudioItem audioItem = playlist.getCurrentItem();
                        if (audioItem != null) {
                            cacheService.setProgress(audioItem.getUri(), 0);
                        }
                    }

                    if (getSeekBar() != null && isCurrentTrackPlaying()) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                result = true;
                break;
            }

            case R.id.delete: {
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentUri());
                } else {
                    Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
                    startService(deleteIntent);
                }
                result = true;
                break;
            }

            default: {
                // Items not handled here go to ActionBarHelper first, then to the superclass.
                result = ActionBarHelper.handleMenuItem(this, item);
                if (!result)
                    result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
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
        // Restored in onCreate. onStart then shows the restored track, because currentTrack is no
        // longer -1.
        outState.putInt("Track", currentTrack);
    }

    /**
     * Order matters: take the playlist, show a track, read the play mode, bind both services,
     * register the three receivers, then sync progress. The binding flags stop repeated binds, and
     * the null receiver fields stop repeated registration until onStop clears them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        if (playlist == null) {

            playlist = Podcast7405_PlaylistManager.getCurrentPlaylist();

            playlist = Podcast7405_PlaylistManager.getCurrentPlaylist();
        }

        if (playlist != null) {
            // A track kept from an earlier start or restored state wins over the intent's
            // TRACK_INDEX.
            if (currentTrack != -1) {
                showTrack(currentTrack);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        showTrack(trackIndex);
                    }
                }
            }
        }

        // Read on every start so a preference change takes effect on return from the preferences
        // screen.
        playerType = PodcastPreferences.getPlayMode(this);

        if (!audioServiceBound) {
            if (!audioServiceBinding) {
                audioServiceBinding = true;
                Intent startIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null,
                        getApplicationContext(), AudioService.class);
                // Uses the same player type 2 as the play intents.
                startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound) {
            if (!cacheServiceBinding) {
                cacheServiceBinding = true;
                Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null,
                        getApplicationContext(), AudioCacheService.class);
                bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // Actions here must match the branches in AudioServiceReceiver. An action missing from the
        // filter is never delivered.
        if (audioServiceReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast7405_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (fileDownloaderReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            fileDownloaderReceiver = new Podcast7405_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }


        if (cacheReceiver == null) {

            // The cache filter covers every action AudioCacheServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast7405_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        // Syncs the seek bar with the service; it has an effect only if audioService is already
        // set.
        refreshProgress();

        Analytics.startSession(this, "Podcast Episode");
    }

    /**
     * Saving is requested before the cache service is unbound, so the bound instance is used when
     * available. Then both services are unbound, receivers unregistered, and view references
     * dropped.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (cacheService != null) {
            cacheService.startSaving(SAVE_FILENAME);
        } else {
            // Unbound fallback: the cache service is started with SAVE_CACHE and the same file
            // name.
            Intent startIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, getApplicationContext(),
                    AudioCacheService.class);
            startIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", SAVE_FILENAME);
            startService(startIntent);
        }

        // Unbinding also covers a bind that is still pending, which is why binding counts as well
        // as bound.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }

        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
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

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cleared so the lazy lookups in showStatus and getSeekBar find the views again after the
        // next start.
        statusText = null;
        seekBar = null;

        LifecycleTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast7405);

        Analytics.init(this);

        // This local variable shadows the field, so only the text color is set here. The field is
        // filled later by showStatus or showStatusText.
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                // A color parse failure is swallowed and the layout's default color is kept.
                statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException ex) {
                // ignore
            }
        }

        // Both buttons get click listeners and are registered for the context menu, so a long
        // press opens the play options.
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

        // podcastId starts at -1, so each created instance looks up its index. A negative result
        // falls back to the app name as title.
        if (podcastId == -1) {
            podcastId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast7405");
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            ActionBarHelper.setHomeButton(actionBar, true,
                    themeHelper.getDrawableId(this, "button_grid"));
            if (podcastId >= 0) {
                ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, podcastId));
            } else {
                ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            }
        }

        View frostingLayer = findViewById(R.id.background_frosting);
        if (frostingLayer != null) {
            frostingLayer.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // Restores the saved track index, which onStart displays once the playlist is set.
            currentTrack = savedInstanceState.getInt("Track");

            if (playlist != null) {
                if (currentTrack != -1) {
                    showTrack(currentTrack);
                }
            }
        }

        if (playlist != null) {
            if (currentTrack == -1) {
                Intent startIntent = getIntent();
                if (startIntent != null) {
                    int trackId = startIntent.getIntExtra("TRACK_INDEX", -1);
                    playlist = Podcast7405_PlaylistManager.getCurrentPlaylist();
                    showTrack(trackId);
                }
            }
        }

        LifecycleTracker.onCreate(this);

        // Hardware volume keys control the music stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Rebuilt on each long press. Entries are added only while the cache service is bound and a
     * playlist exists. Remote, uncached items offer download, cancel, stream, pause and stop.
     * Local or cached items offer play, pause and stop. Rewind and delete are decided for both.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {

            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null && playlist != null) {

                AudioItem audioItem= playlist.getItem(currentTrack);
                if (audioItem != null && audioItem.isRemote() && !cacheService.isCached(getCurrentUri())) {

                    if (downloadEnabled && canDownload(getCurrentUri())) {
                        addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY,
                                R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENU_DOWNLOAD,
                                R.string.audio_context_menu_download);
                    }

                    if (isDownloadPending(getCurrentUri())) {
                        addMenuItem(menu, MENU_CANCEL_DOWNLOAD,
                                R.string.audio_context_menu_cancel_download);
                    }

                    String address = getCurrentUri();
                    CacheStatus status;
                    // status is assigned inside the expression so the cache is queried once.
                    // Streaming is offered unless the file is already streaming, downloading,
                    // downloaded, playing or paused.
                    boolean canStream =
                            cacheService != null &&
                                    ((status = cacheService.getStatus(address)) != CacheStatus.STREAMING &&
                                            status != CacheStatus.DOWNLOADING &&
                                            status != CacheStatus.DOWNLOADED &&
                                            status != CacheStatus.PLAYING &&
                                            status != CacheStatus.PAUSED);

                    if (canStream) {
                        addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                    }

                    // isCurrentTrackPlaying is true only with a bound service, so audioService is
                    // non-null whenever isPlaying is reached.
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    }

                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                    }

                } else {

                    if (audioService != null) {

                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }

                        if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                        }

                        if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                        }

                    } else {

                        // With audioService null, isCurrentTrackPlaying is false, the negation
                        // short-circuits, and isPlaying is never called.
                        if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                            addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                        }
                    }
                }

                // Reads the seekBar field, which is null after onStop until a lookup fills it
                // again. Rewind is offered only for a non-zero position.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
                }

                if (cacheService.isCached(getCurrentUri())) {
                    addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    /**
     * Dialog id 0 is built by DialogFactory; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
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
     * Stores the menu items for later visibility updates and builds the share text. Title "Ep"
     * with album "A", artist "B" and a parsable date gives "Ep (A, B, date) uri". With only an
     * unparsable date it gives "Ep () uri".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater =
                getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {

                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();

                // Share history for this provider is kept in share_history.xml.
                shareProvider.setShareHistoryFileName("share_history.xml");

                String trackDescription = "";
                String activityTitle = getTitle().toString();

                if (playlist != null) {
                    AudioItem audioItem= playlist.getItem(currentTrack);

                    if (audioItem != null) {
                        String title = audioItem.getTitle();
                        String album = audioItem.getAlbum();
                        String artist = audioItem.getArtist();
                        String publishDate = audioItem.getDate();

                        boolean hasAlbum =
                                album != null && album.length() > 0;
                        boolean hasArtist =
                                artist != null && artist.length() > 0;
                        boolean hasPublishDate =
                                publishDate != null && publishDate.length() > 0;

                        if (hasAlbum || hasArtist || hasPublishDate) {

                            title += " (";

                            if (hasAlbum) {
                                title += album;

                                if (hasArtist) {
                                    title += ", " + artist;
                                }

                                if (hasPublishDate) {
                                    Date publishDateDt = DateParser.parse(publishDate);
                                    if (publishDateDt != null) {
                                        title += ", " + DateUtils.formatDateTime(this,
                                                publishDateDt.getTime(), DateUtils.FORMAT_SHOW_DATE |
                                                        DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else {
                                if (hasArtist) {
                                    title += artist;

                                    if (hasPublishDate) {
                                        Date publishDateDt = DateParser.parse(publishDate);
                                        if (publishDateDt != null) {
                                            title += ", " + DateUtils.formatDateTime(this,
                                                    publishDateDt.getTime(), DateUtils.FORMAT_SHOW_DATE |
                                                            DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                }
                            }

                            // With only a publish date, the date follows the opening parenthesis
                            // without a comma.
                            if (hasPublishDate && !hasAlbum && !hasArtist) {
                                Date publishDateDt = DateParser.parse(publishDate);
                                if (publishDateDt != null) {
                                    title += DateUtils.formatDateTime(this,
                                            publishDateDt.getTime(), DateUtils.FORMAT_SHOW_DATE |
                                                    DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }

                            title += ")";
                        }

                        title += " ";

                        title += audioItem.getUri();

                        trackDescription = title;
                    }
                } else {
                    // Without a playlist the activity title is shared. A playlist with no item at
                    // the index shares an empty description.
                    trackDescription = activityTitle;
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, trackDescription));

                shareProvider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0: {
                DialogFactory.prepareDialog(dialog);
                break;
            }
        }
    }

    /**
     * Runs each time the menu is prepared. The goto item here requires a current playlist index
     * that differs from the shown track. Download items also need the static downloadEnabled flag,
     * which updateDownloadMenu does not check.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret;

        if (gotoTrackItem != null) {

            if (playlist != null && audioService != null) {

                boolean active = playlist.isSameSource(audioService.getPlaylist());
                int playTrack = playlist.getCurrentIndex();

                gotoTrackItem.setVisible(active && playTrack != -1 && playTrack != currentTrack);

            } else {
                gotoTrackItem.setVisible(false);
            }
        }

        // Same visibility rules as updateDownloadMenu, except that cancel uses isDownloadPending
        // and all three are set without comparing to their previous state.
        if (downloadEnabled && cacheService != null && playlist != null) {

            String address = getCurrentUri();
            AudioItem audioItem = playlist.getItem(currentTrack);
            boolean enabled =
                    audioItem != null && audioItem.isRemote() && !cacheService.isCached(address);

            if (downloadItem != null) {
                downloadItem.setVisible(enabled && canDownload(address));
            }

            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(
                        enabled && isDownloadPending(address));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(
                        audioItem != null && audioItem.isRemote() && cacheService.isCached(getCurrentUri()));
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

        ret = super.onPrepareOptionsMenu(menu);

        return ret;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
