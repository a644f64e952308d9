/*
 * Episode screen for one podcast playlist. It shows the selected track's metadata, drives playback
 * through a bound audio service and downloads through a bound audio cache service, and keeps the
 * play/pause buttons, seek bar, status line and menus in step with both. currentTrack indexes the
 * playlist taken from Podcast380_PlaylistManager, and showTrack is the central repaint, called
 * from onCreate, onStart, onNewIntent, the track-change broadcast and the go-to menu item. onStart
 * binds both services and registers three broadcast receivers; onStop saves the cache, unbinds,
 * unregisters and forgets cached views. Between those calls the service references can be null,
 * which is why most methods test them first.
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

public class Podcast380_Episode extends SherlockActivity {
    // Context menu item ids
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_STREAM = 14;
    private static final int MENU_PLAY = 15;
    private static final int MENU_PAUSE = 16;
    private static final int MENU_STOP = 17;
    private static final int MENU_REWIND = 18;
    private static final int MENU_DELETE = 19;

    /**
     * View references found lazily with findViewById and then kept. onStop clears seekBar and
     * statusText so they are looked up again after a restart.
     */
    SeekBar seekBar;
    TextView currentTimeText;
    ProgressBar downloadProgress;
    private TextView statusText;
    /**
     * Playlist from Podcast380_PlaylistManager. currentTrack is an index into it, and -1 means no
     * track is shown.
     */
    Playlist playlist;
    AudioService audioService;
    /**
     * Saved under the key Track in onSaveInstanceState and read back in onCreate.
     */
    int currentTrack = -1;
    boolean audioServiceBound;
    /**
     * Marks a bind request that has been sent but not yet completed, so onStart does not issue a
     * second bindService. onStop clears it together with audioServiceBound.
     */
    private boolean audioServiceBinding;

    /**
     * Null until the cache connection supplies it, and set back to null in onStop. Menu and status
     * code treats null as unbound.
     */
    AudioCacheService audioCache;
    boolean audioCacheBound;
    /**
     * Same in-flight marker as audioServiceBinding, here for the cache service.
     */
    private boolean audioCacheBinding;
    
    /**
     * Options menu item captured in onCreateOptionsMenu. It stays null until the menu is created,
     * so updateGotoItem checks it first.
     */
    private MenuItem gotoTrackItem;
    
    /**
     * Download-related options items, also captured in onCreateOptionsMenu. updateDownloadItems
     * and onPrepareOptionsMenu change their visibility.
     */
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;

    /**
     * Starts as STREAM and is replaced in onStart from PodcastPreferences. MENU_PLAY passes it to
     * startPlayback.
     */
    PlayMode playMode = PlayMode.STREAM;
    
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean audioCacheFlag;
    private View buttonsView;

    private Podcast380_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast380_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast380_Episode$AudioCacheServiceReceiver audioCacheReceiver;

    private TextView totalTimeText;

    /**
     * Click listeners and service connections are created once per activity and given this
     * activity. setPlayingState switches the buttons container between the two listeners.
     */
    private Podcast380PlayClickListener playClickListener = new Podcast380PlayClickListener(this);
    private Podcast380ToggleClickListener pauseClickListener = new Podcast380ToggleClickListener(this);
    private ServiceConnection audioConnection = new Podcast380AudioConnection(this);
    private ServiceConnection audioCacheConnection = new Podcast380CacheConnection(this);

    /**
     * Finds the seek bar on the first call and keeps it. It returns null if the layout has none,
     * which is why callers test the result before using the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        return seekBar;
    }

    /**
     * Asks the cache for the URL's status and falls back to defaultState when the cache is unbound
     * or reports NONE. For example, a stopped track whose cache status is DOWNLOADED shows
     * DOWNLOADED, while one with NONE shows STOPPED.
     */
    final CacheStatus resolveState(String url, CacheStatus defaultState) {
        CacheStatus status;
        AudioCacheService audioCacheService = audioCache;
        
        if (audioCacheService != null) status = audioCacheService.getStatus(url);
        else status = CacheStatus.NONE;
        
        return status == CacheStatus.NONE ? defaultState : status;
    }

    void showTrack(int trackIndex) {
        Playlist playlistToUse = this.playlist;
        // With no playlist, or no item at the index, nothing changes, so currentTrack keeps
        // pointing at a valid item.
        if (playlistToUse == null) return;
        
        AudioItem item = playlistToUse.getItem(trackIndex);
        if (item == null) return;
        
        // currentTrack must be set before the getCurrentUrl calls further down, which read it.
        currentTrack = trackIndex;
        String title = item.getTitle();
        String description = item.getDescription();
        String date;
        // A date that parses is shown relative to now, with minute resolution and abbreviated
        // units. A date that does not parse is shown as it is. A missing date hides the date view.
        if ((item.getDate() != null) && (item.getDate().length() > 0)) {
            Date parsedDate = DateParser.parse(item.getDate());
            Date now = new Date();
            if (parsedDate != null) date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
            else date = item.getDate();
        }
        else {
            date = ""; 
        }
        TextView txt = null;
        
        txt = (TextView) findViewById(R.id.title_text);
        if (txt != null) txt.setText(title);
        
        txt = (TextView) findViewById(R.id.track_text);
        int totalTracks = 0;
        if ((currentTrack != -1) && (playlistToUse != null)) {
            totalTracks = playlistToUse.size();
            // The label is 1-based: index 0 in a playlist of 5 tracks passes 1 and 5 to the format
            // string.
            String trackLabel = getString(R.string.x_of_y, currentTrack + 1, totalTracks);
            if (txt != null) {
                txt.setText(trackLabel);
                txt.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (txt != null) txt.setVisibility(View.GONE);
        }

        txt = (TextView) findViewById(R.id.date_text);
        if ((date == null) || (date.length() <= 0)) {
            if (txt != null) txt.setVisibility(View.GONE);
        }
        else {
            if (txt != null) {
                txt.setText(date);
                txt.setVisibility(View.VISIBLE);
            }
        }
        
        txt = (TextView) findViewById(R.id.description_text);
        if (txt != null) {
            if (description != null) txt.setText(description);
            else txt.setText(getString(R.string.no_description));
        }

        TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistName = (TextView) findViewById(R.id.artist_text);
        String artistText = "";
        
        // With artistText empty, the else branch runs and the artist heading, separator line and
        // name are all hidden.
        if (artistText.length() > 0) {
            if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
            if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            if (artistName != null) {
                artistName.setText(artistText);
                artistName.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (artistHeading != null) artistHeading.setVisibility(View.GONE);
            if (artistLine != null) artistLine.setVisibility(View.GONE);
            if (artistName != null) artistName.setVisibility(View.GONE);
        }
        
        // The cache status and saved position are applied first. The live player state below may
        // then overwrite them when the audio service is bound.
        refreshStatus(item.getUri());
        restoreSavedPosition(item.getUri());
        
        // Item durations are in seconds, while the seek bar works in milliseconds: 1800 s gives a
        // maximum of 1800000. A duration of 0 or less leaves the previous total time and maximum
        // in place.
        if (item.getDuration() > 0) {
            setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
            if (getSeekBar() != null) seekBar.setMax(item.getDuration() * 1000);
        }
        
        updateGotoItem();
        updateDownloadItems();
        
        // Handles each player state the same way as applyPlaybackState, using the service's
        // current state. With the service unbound, the cache-based status set above is what
        // remains on screen.
        if (audioService != null) {
            setPlayingState(audioService.isPlaying());
            PlaybackState playbackState = audioService.getPlayerState();
            if (playbackState == PlaybackState.Playing) {
                updateSeekBar();
                stopStatusBlink();
                setStatus(resolveState(getCurrentUrl(), CacheStatus.PLAYING));
            }
            else if (playbackState == PlaybackState.Paused) {
                startStatusBlink();
                setStatus(CacheStatus.PAUSED);
            }
            else if (playbackState == PlaybackState.Stopped) {
                resetProgress();
                stopStatusBlink();
                setStatus(resolveState(getCurrentUrl(), CacheStatus.STOPPED));
            }
            else if (playbackState == PlaybackState.Preparing) {
                stopStatusBlink();
                AudioItem trackToShow;
                if (playlistToUse != null) {
                    trackToShow = playlistToUse.getItem(currentTrack);
                    // The buffering text appears only for a remote track that the cache does not
                    // already hold.
                    if ((trackToShow != null) && trackToShow.isRemote()) {
                        AudioCacheService cache = audioCache;
                        if ((cache == null) || (!cache.isCached(trackToShow.getUri()))) {
                            String status = getString(R.string.buffering);
                            setStatusText(status);
                        }
                    }
                }
            }
        }
        // The analytics event is labelled with the activity title found through titleId and
        // carries the track title.
        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, titleId) + ")", "Show Track", title);
    }

    /**
     * The service is started, not only bound, so it keeps running after onStop unbinds it. When
     * the service is already bound, the seek bar is refreshed straight from the player instead of
     * waiting for a connection.
     */
    void startAudioService(Intent intent) {
        startService(intent);
        if (!audioServiceBound) {
            audioServiceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        else updateSeekBar();
    }
    /**
     * Adds an item only when the id is not already in the menu, so repeated calls do not create
     * duplicates.
     */
    private static void addMenuItem(ContextMenu menu, int id, int stringResId) {
        if (menu.findItem(id) == null) {
            menu.add(ContextMenu.NONE, id, ContextMenu.NONE, stringResId);
        }
    }
    /**
     * The bar is visible only while progress is below max. For example, 40 of 100 shows it and 100
     * of 100 hides it.
     */
    void setDownloadProgress(int progress, int max) {
        if (downloadProgress == null) downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null) {
            downloadProgress.setMax(max);
            downloadProgress.setProgress(progress);
            downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Playing refreshes the seek bar, stops the blink and shows the cache status or PLAYING.
     * Paused blinks and shows PAUSED. Stopped zeroes the progress and shows the cache status or
     * STOPPED. Preparing may show the buffering text. Any other state only updates the play and
     * pause buttons.
     */
    void applyPlaybackState(PlaybackState playbackState) {
        setPlayingState(playbackState == PlaybackState.Playing);
        if (playbackState == PlaybackState.Playing) {
            updateSeekBar();
            stopStatusBlink();
            setStatus(resolveState(getCurrentUrl(), CacheStatus.PLAYING));
        }
        else if (playbackState == PlaybackState.Paused) {
            startStatusBlink();
            setStatus(CacheStatus.PAUSED);
        }
        else if (playbackState == PlaybackState.Stopped) {
            resetProgress();
            stopStatusBlink();
            setStatus(resolveState(getCurrentUrl(), CacheStatus.STOPPED));
        }
        else if (playbackState == PlaybackState.Preparing) {
            stopStatusBlink();
            Playlist playlistToUse = playlist;
            AudioItem trackToShow;
            if (playlistToUse != null) {
                trackToShow = playlistToUse.getItem(currentTrack);
                if ((trackToShow != null) && trackToShow.isRemote()) {
                    AudioCacheService cache = audioCache;
                    if ((cache == null) || (!cache.isCached(trackToShow.getUri()))) setStatusText(getString(R.string.buffering));
                }
            }
        }
    }

    void setStatus(CacheStatus status) {
        if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the status line. Every other status shows its own label.
            if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) statusText.setText("");
            else {
                statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Plays the shown track. Local items and live streams are sent straight to the audio service.
     * Remote items play from the cache when it holds them, stream when playMode is STREAM, and
     * otherwise start the same cache download that the download-and-play menu item uses. Each play
     * intent carries the track index, player type 2 and the seek bar position. That position is
     * also written to the cache as the item's progress.
     */
    void startPlayback(PlayMode playMode) {
        Playlist playlistToUse = this.playlist;
        if ((playlistToUse == null) || (!playlistToUse.isValidIndex(currentTrack))) return;
        
        // The service is given this playlist and manual control before the intent is sent, so the
        // track index in the intent refers to this playlist's order.
        if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);
        }
        
        AudioItem item = playlistToUse.getItem(currentTrack);
        if (item == null) return;

        if (item.isLocal() || item.isLiveStream()) {
            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
            intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            // Playback resumes from the seek bar position in milliseconds, and the same value is
            // stored in the cache so the saved progress matches the request.
            int pos = getPlaybackPosition();
            intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", pos);
            if (audioCache != null) audioCache.setProgress(item.getUri(), pos);
            setStatus(CacheStatus.PLAYING);
            startAudioService(intent);
        }
        else {
            // Only remote items that are not live streams continue past this point.
            if (item.isLiveStream() || ((!item.isLiveStream() && (!item.isRemote())))) return;

            AudioCacheService cache = audioCache;
            // Without a bound cache, the code cannot tell whether a remote item is cached, so it
            // shows a toast and stops.
            if (cache == null) {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                return;                
            }
            
            if (cache.isCached(item.getUri())) {
                // Item is in local cache
                Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                int pos = getPlaybackPosition();
                intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", pos);
                audioCache.setProgress(item.getUri(), pos);
                // If the service is already streaming this same file, the label says STREAMING
                // rather than PLAYING.
                if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) 
                    setStatus(CacheStatus.STREAMING);
                else 
                    setStatus(CacheStatus.PLAYING);
                startAudioService(intent);
            }
            else {
                if (playMode == PlayMode.STREAM) {
                    Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    int pos = getPlaybackPosition();
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", pos);
                    audioCache.setProgress(item.getUri(), pos);
                    // In the opposite case, when the service is playing a local copy of this same
                    // file, the label says PLAYING rather than STREAMING.
                    if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) 
                        setStatus(CacheStatus.PLAYING);
                    else 
                        setStatus(CacheStatus.STREAMING);
                    startAudioService(intent);
                }
                else {
                    // Download mode starts a download only when the cache status is not queued,
                    // downloading, downloaded or playing, the URL is non-empty and external
                    // storage is available. A refused download and missing storage each show a
                    // toast.
                    if (isDownloadable(item.getUri())) {
                        String url = item.getUri();
                        if ((url == null) || (url.length() <= 0)) return;
                        
                        if (StorageUtils.isExternalStorageAvailable()) {
                            audioCache.setProgress(item.getUri(), getPlaybackPosition());
                            boolean downloadStarted = cache.download(url, false, true);
                            if (!downloadStarted) Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show(); 
                        }
                        else
                            Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
    
    /**
     * While playing, the pause button is visible and clicks on the container go to the toggle
     * listener. Otherwise the play button is visible and clicks go to the play listener.
     */
    void setPlayingState(boolean playing) {
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        
        if (buttonsView != null) buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
        if (playButton != null) playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseButton != null) pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Returns false while the cache is unbound. With a bound cache it is true for every status
     * other than queued, downloading, downloaded and playing.
     */
    private boolean isDownloadable(String url) {
        boolean downloadable = false; 
        AudioCacheService cache = audioCache;
        if (cache != null) {
            CacheStatus status = cache.getStatus(url);
            downloadable = (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
        }
        return downloadable;
    }
    /**
     * True when the service's current item belongs to this playlist, whichever track is on screen.
     */
    private boolean isPlaylistPlaying() {
        AudioService player = audioService;
        return (player != null) && (playlist != null) && (playlist.containsUri(player.getCurrentItem().getUri()));
    }

    /**
     * True only for QUEUED or DOWNLOADING, and false while the cache is unbound.
     */
    private boolean isDownloading(String url) {
        boolean downloading = false;
        AudioCacheService cache = audioCache;
        if (cache != null) {
            CacheStatus status = cache.getStatus(url);
            downloading = (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
        }
        return downloading;
    }
    /**
     * Stricter than isPlaylistPlaying: the service must also be on the index shown here.
     */
    private boolean isCurrentTrackActive() {
        AudioService player = audioService;
        return (player != null) && (playlist != null) && (playlist.containsUri(player.getCurrentItem().getUri())) && (player.getTrackIndex() == currentTrack);
    }
    final boolean isCurrentFile(String url) {
        // A null or empty URL never matches. Since getCurrentUrl returns an empty string when no
        // track is shown, no file matches then either.
        return (url != null) && (url.length() > 0) && (url.equals(getCurrentUrl()));
    }
    final void pausePlayback() {
        AudioService player = audioService;
        // Pauses only when the service is on the shown track. The cache status is set to PAUSED
        // before the pause intent is sent.
        if ((player != null) && (playlist != null) && (playlist.containsUri(player.getCurrentItem().getUri())) && (player.getTrackIndex() == currentTrack)) {
            AudioCacheService cache = audioCache;
            if (cache != null) cache.setStatus(getCurrentUrl(), CacheStatus.PAUSED);
            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }
    final void setStatusText(String status) {
        if (statusText == null) statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) statusText.setText(status);
    }
    
    /**
     * Seek bar progress in milliseconds, or 0 when there is no seek bar.
     */
    private int getPlaybackPosition() {
        int position = 0;
        if (getSeekBar() != null) position = seekBar.getProgress();
        return position;
    }
    final void refreshStatus(String url) {
        AudioCacheService cache = audioCache;
        // Does nothing while the cache is unbound, leaving the previous status text in place.
        if (cache != null) setStatus(cache.getStatus(url));
    }
    final String getCurrentUrl() {
        AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
        // Returns an empty string, never null, when there is no playlist or no item at
        // currentTrack, so callers can compare the result directly.
        return item != null ? item.getUri() : "";
    }
    final void restoreSavedPosition(String url) {
        AudioCacheService cache = audioCache;
        if (cache != null) {
            int savedProgress = cache.getProgress(url);
            // Only a positive saved position is applied. Zero, meaning no saved progress, leaves
            // the seek bar as it was.
            if (savedProgress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(savedProgress);
                    setCurrentTime(TimeFormatter.formatMillis(savedProgress));
                }
            }
        }
    }
    final void updateGotoItem() {
        if (gotoTrackItem != null) {
            boolean itemVisible = gotoTrackItem.isVisible();
            // The go-to item is shown only when the service is playing this playlist at an index
            // other than the one shown. The options menu is invalidated only when the visibility
            // actually changes.
            boolean canShowItem = (audioService != null) && (currentTrack != -1) && (isPlaylistPlaying()) && ((playlist == null) || (playlist.getCurrentIndex() != currentTrack));
            if (itemVisible != canShowItem) {
                gotoTrackItem.setVisible(canShowItem);
                invalidateOptionsMenu();
            }
        }
    }
    private void setTotalTime(String timeText) {
        if (totalTimeText == null) totalTimeText = (TextView) findViewById(R.id.time_total);
        if (totalTimeText != null) totalTimeText.setText(timeText);
    }
    /**
     * Recomputes the visibility of the download, cancel and delete items from the cache and the
     * shown track, and invalidates the options menu only if one of them changed. Without a bound
     * cache or a playlist, all three are hidden.
     */
    final void updateDownloadItems() {
        boolean changed = false;
        boolean newStatus = false;
        AudioCacheService cache = audioCache;
        Playlist playlistToUse = playlist;
        if ((cache != null) && (playlistToUse != null)) {
            String url = getCurrentUrl();
            AudioItem trackToShow = playlistToUse.getItem(currentTrack);
            // Download and cancel apply only to remote items that are not yet cached.
            boolean canDownload = (trackToShow != null) && (trackToShow.isRemote()) && (!cache.isCached(url));
            if (downloadItem != null) {
                boolean visible = downloadItem.isVisible();
                newStatus = canDownload && (isDownloadable(url));
                if (visible != newStatus) {
                    downloadItem.setVisible(newStatus);
                    changed = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean visible = cancelDownloadItem.isVisible();
                newStatus = canDownload && ((cache != null) && (cache.getStatus(url) == CacheStatus.DOWNLOADING));
                if (visible != newStatus) {
                    cancelDownloadItem.setVisible(newStatus);
                    changed = true;
                }
            }
            if (deleteItem != null) {
                boolean visible = deleteItem.isVisible();
                // Delete applies only to remote items that are already cached.
                newStatus = (trackToShow != null) && (trackToShow.isRemote()) && (cache.isCached(getCurrentUrl()));
                if (visible != newStatus) {
                    deleteItem.setVisible(newStatus);
                    changed = true;
                }
            }
        }
        else {
            if ((downloadItem != null) && (downloadItem.isVisible())) {
                downloadItem.setVisible(false);
                changed = true;
            }
            if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible())) {
                cancelDownloadItem.setVisible(false);
                changed = true;
            }
            if ((deleteItem != null) && (deleteItem.isVisible())) {
                deleteItem.setVisible(false);
                changed = true;
            }
        }

        if (changed) invalidateOptionsMenu();        
    }
    final void setCurrentTime(String timeText) {
        if (currentTimeText == null) currentTimeText = (TextView) findViewById(R.id.time_current);
        if (currentTimeText != null) currentTimeText.setText(timeText);
    }
    final void resetProgress() {
        // Zeroes the bar and the time label without touching the player or the cached progress.
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");        
    }
    /**
     * Looks up the seek bar again on every call. When the service is prepared on the shown track,
     * the maximum, position and total time come from the player. Otherwise the shown track's
     * cached position is used, or 0 when there is none. Nothing happens while the service is
     * unbound.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        AudioService player = audioService;
        if ((seekBar != null) && (player != null)) {
            boolean currentFile = (playlist != null) && (playlist.containsUri(player.getCurrentItem().getUri())) && (player.getTrackIndex() == currentTrack); 
            if ((player.isPrepared()) && (currentFile)) {
                seekBar.setMax(player.getDuration());
                int position = player.getPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatMillis(position));
                }
                else {
                    seekBar.setProgress(0);                   
                    setCurrentTime("0:00");
                }
            
                int duration = player.getDuration();
                if (duration > 0) setTotalTime(TimeFormatter.formatMillis(duration));
                else setTotalTime("0:00");
            
                // While the player is playing, progressUpdater is posted to run after 1000 ms on
                // the seek bar's thread.
                if (player.isPlaying()) seekBar.postDelayed(progressUpdater, 1000);
            }
            else {
                AudioItem item;
                if (playlist != null) item = playlist.getItem(currentTrack);
                else item = null;
                AudioCacheService cache = audioCache;
                if ((cache != null) && (item != null)) {
                    int cachedPosition = cache.getProgress(item.getUri());
                    if (cachedPosition > 0) {
                        seekBar.setProgress(cachedPosition);
                        setCurrentTime(TimeFormatter.formatMillis(cachedPosition));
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
            // A new seek listener is attached on each call and replaces the previous one.
            seekBar.setOnSeekBarChangeListener(new Podcast380SeekListener(this));
            // The pause button appears only when the player is playing and is on the shown track.
            setPlayingState(player.isPlaying() && currentFile);
        }
    }
    Runnable progressUpdater = new Podcast380ProgressUpdater(this);
    final void startStatusBlink() {
        if (statusBlinker != null) statusBlinker.start();
    }
    final void stopStatusBlink() {
        // Also makes the current-time text visible again. Until that view has been looked up, this
        // call does nothing at all.
        if ((statusBlinker != null) && (currentTimeText != null)) {
            statusBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the activity on the main thread, so tasks posted to it, such as the cache
     * receiver's delayed updater, run on that thread.
     */
    final Handler handler = new Handler();
    private RepeatingTask statusBlinker = new RepeatingTask(new Podcast380Blinker(this));
    /**
     * -1 until onCreate looks up this screen's index. A negative value there makes the title fall
     * back to the app name.
     */
    int titleId = -1;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its share
     * intent.
     */
    private boolean shareEnabled = false;
    /**
     * Static, so it is shared by every instance. It gates the download entries in the context menu
     * and all three download items in onPrepareOptionsMenu.
     */
    private static boolean downloadsEnabled = true;

    private static ThemeHelper styleHelper = new ThemeHelper();
    
    void hideDownloadProgress() {
        if (downloadProgress == null) downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        if (downloadProgress != null) downloadProgress.setVisibility(View.GONE);
    }
    /**
     * Stores the status together with the player's current position when the audio service is
     * bound, and the status alone otherwise. For example, a player at 65000 ms leads to
     * setProgressAndStatus with 65000. The call does nothing without a URL, a bound cache or a
     * playlist.
     */
    void updateCacheStatus(String url, CacheStatus newStatus) {
        if ((url == null) || (audioCache == null) || (playlist == null)) return;
        int seekPos;
        AudioService player = audioService;
        if (player != null) seekPos = player.getPosition();
        else seekPos = -1;
        if (seekPos != -1) audioCache.setProgressAndStatus(url, seekPos, newStatus);
        else audioCache.setStatus(url, newStatus);
    }
    
    @Override 
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        finish();
    }

    /**
     * Download and delete items call the bound cache directly. When the cache is unbound, they
     * start the cache service with an intent carrying the current URL and, for downloads, the
     * auto-play flag.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        switch(item.getItemId()) {
            case MENU_DOWNLOAD_AND_PLAY:
                if (audioCache != null) audioCache.download(getCurrentUrl(), false, true);
                else {
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                    startService(downloadIntent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast380");
                break;
            case MENU_DOWNLOAD:
                if (audioCache != null) audioCache.download(getCurrentUrl(), false, false);
                else {
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            // Cancelling needs the bound cache; while it is unbound this item does nothing.
            case MENU_CANCEL_DOWNLOAD:
                if (audioCache != null) audioCache.cancelDownload(getCurrentUrl());
                break;
            case MENU_STREAM:
                startPlayback(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast380");
                break;
            case MENU_PLAY:
                startPlayback(playMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast380");
                break;
            case MENU_PAUSE:
                // Pausing applies only when the service is on the shown track.
                if (isCurrentTrackActive()) pausePlayback();
                break;
            case MENU_STOP:
                // Stop is sent whenever the service is playing any track of this playlist, not
                // only the one shown.
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case MENU_REWIND:
                // Rewinds the player to 0 and clears the saved position of the playlist's current
                // item. The seek bar is reset only if the player is on the shown track.
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if ((audioCache != null) && (playlist != null)) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) audioCache.setProgress(currentItem.getUri(), 0);
                    }
                    if ((getSeekBar() != null) && (isCurrentTrackActive())) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case MENU_DELETE:
                if (audioCache != null) audioCache.deleteItem(getCurrentUrl());
                else {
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
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.podcast_episode_podcast380);
        Analytics.init(this);
        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                // If the color string is rejected, the exception is caught and the view keeps its
                // default color.
                statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
                // keep the default text color
            }
        }
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsView == null) buttonsView = findViewById(R.id.buttons);
        if (buttonsView != null) registerForContextMenu(buttonsView);
        
        // The title index is looked up only once per instance, while titleId is still -1.
        if (titleId == -1) titleId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast380");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, true, styleHelper.getDrawableId(this, "button_grid"));
            if (this.titleId >= 0) ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, titleId));
            else ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) backgroundFrosting.setBackgroundColor(0x7f333333);
        
        Bundle extras = null;
        // A restored track index is kept in currentTrack even when it cannot be shown yet, because
        // onStart shows it once the playlist is loaded.
        if (savedInstanceState != null) {
            extras = savedInstanceState;            
            currentTrack = extras.getInt("Track");
            if ((playlist != null) && (currentTrack != -1)) showTrack(currentTrack);
        }
        if ((playlist != null) && (currentTrack == -1)) {
            Intent intent = getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                playlist = Podcast380_PlaylistManager.getCurrentPlaylist();
                showTrack(trackIndex);
            }
        }
        LifecycleTracker.onCreate(this);
        
        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Rebuilds the context menu for the shown track each time it opens. A remote track that is not
     * cached gets download, cancel, stream, pause and stop entries according to its cache status
     * and the player. Any other track gets play, pause and stop. Rewind is added when the seek bar
     * is past 0, and delete when the track is cached. Without a bound cache and a playlist, only
     * the header is set.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu == null) return;

        menu.setHeaderTitle(R.string.audio_context_menu_title);
        AudioCacheService cache = audioCache;
        Playlist playlistToUse = playlist;
        if ((cache != null) && (playlistToUse != null)) {
            AudioItem trackToShow = playlistToUse.getItem(currentTrack);
            if ((trackToShow != null) &&
                (trackToShow.isRemote()) && 
                (!cache.isCached(getCurrentUrl()))) {
                if (downloadsEnabled && isDownloadable(getCurrentUrl())) {
                    addMenuItem(menu, MENU_DOWNLOAD_AND_PLAY, R.string.audio_context_menu_download_and_play);
                    addMenuItem(menu, MENU_DOWNLOAD, R.string.audio_context_menu_download);
                }
                if (isDownloading(getCurrentUrl())) 
                    addMenuItem(menu, MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
                boolean canStream; {
                    CacheStatus status = cache != null ? cache.getStatus(getCurrentUrl()) : null;
                    // Stream is offered only when the cache status is none of streaming,
                    // downloading, downloaded, playing or paused.
                    canStream = (cache != null) && (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING) && (status != CacheStatus.PAUSED);
                }
                if (canStream) addMenuItem(menu, MENU_STREAM, R.string.audio_context_menu_stream);
                if ((isCurrentTrackActive()) && (audioService.isPlaying())) 
                        addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                if ((isCurrentTrackActive()) && ((audioService.isPlaying()) || (audioService.isPaused()))) 
                        addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
            }
            else {
                AudioService player = audioService;
                if (player != null) {
                    // Play is offered unless the shown track is already playing. Pause needs it to
                    // be playing, and stop needs it to be playing or paused.
                    if (!(isCurrentTrackActive() && player.isPlaying())) addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                    if ((isCurrentTrackActive()) && (player.isPlaying())) addMenuItem(menu, MENU_PAUSE, R.string.audio_context_menu_pause);
                    if ((isCurrentTrackActive()) && ((player.isPlaying()) || (player.isPaused()))) addMenuItem(menu, MENU_STOP, R.string.audio_context_menu_stop);
                }
                else {
                    if (!(isCurrentTrackActive() && player.isPlaying())) addMenuItem(menu, MENU_PLAY, R.string.audio_context_menu_play);
                }
            }
            if ((seekBar != null) && (seekBar.getProgress() > 0)) addMenuItem(menu, MENU_REWIND, R.string.audio_context_menu_rewind);
            if (cache.isCached(getCurrentUrl())) addMenuItem(menu, MENU_DELETE, R.string.audio_context_menu_delete);
        }
    }

    /**
     * Dialog 0 is built and prepared by DialogFactory. Every other id goes to the superclass.
     */
    @Override protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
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

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        // These item references are kept for updateGotoItem, updateDownloadItems and
        // onPrepareOptionsMenu, which all handle null because the menu may not exist yet.
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                String message = "";
                String activityTitle = getTitle().toString();
                Playlist playlistToUse = playlist;
                if (playlistToUse != null) {
                    AudioItem trackToShow = playlistToUse.getItem(currentTrack);
                    if (trackToShow != null) {
                        String title = trackToShow.getTitle();
                        String artist = trackToShow.getArtist();
                        String album = trackToShow.getAlbum();
                        String date = trackToShow.getDate();
                        boolean hasArtist = (artist != null) && (artist.length() > 0);
                        boolean hasAlbum = (album != null) && (album.length() > 0);
                        boolean hasDate = (date != null) && (date.length() > 0);
                        // The share text is the title, an optional bracketed part with the artist,
                        // album and date that are present, then a space and the URI. For example,
                        // title Ep 1 with album Show and no artist or date gives Ep 1 (Show)
                        // followed by the URI. A date that does not parse is left out.
                        if (hasArtist || hasAlbum || hasDate) {
                            title += " (";
                            if (hasArtist) {
                                title += artist;
                                if (hasAlbum) title += ", " + album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }
                            }
                            else if (hasAlbum) {
                                title += album;
                                if (hasDate) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                                }                                    
                            }
                            else if (hasDate) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) title += DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                            title += ")";
                        }
                        title += " ";
                        title += trackToShow.getUri();
                        message = title;
                    }
                }
                else message = activityTitle;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, message));
                provider.setShareIntent(sendIntent);
            }
        }
        else menu.removeItem(R.id.share);
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        // The blinker is stopped so it does not keep running after the activity is destroyed.
        statusBlinker.stop();
        super.onDestroy();
        
        // The background image's drawables are cleared and the reference dropped, so the view no
        // longer holds them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }        
    }

    @Override
    protected void onNewIntent(Intent intent) {
       // The new intent replaces the stored one. The playlist is replaced only when the manager
       // currently has one, and a track is shown only when the intent carries an index.
       if (intent != null) {
           setIntent(intent);
           Playlist currentPlaylist = Podcast380_PlaylistManager.getCurrentPlaylist();
           if (currentPlaylist != null) playlist = currentPlaylist;
           int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
           if (trackIndex != -1) showTrack(trackIndex);
       }
    }
    
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        switch(id) {
            case R.id.download:
                if (audioCache != null) audioCache.download(getCurrentUrl(), false, false);
                else {
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                    startService(downloadIntent);
                }
                break;
            case R.id.cancel_download:
                if (audioCache != null) audioCache.cancelDownload(getCurrentUrl());
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    int index = playlist.getCurrentIndex();
                    // Shows the playlist's current index, or a toast when there is no current
                    // track or no playlist.
                    if (index != -1) showTrack(index);
                    else Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                else Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                break;
            case R.id.stop:
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                    startService(intent);
                }
                break;
            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    // Rewinds the player and clears the saved progress of the playlist's current
                    // item. The seek bar is reset only when the player is on the shown track.
                    audioService.seekTo(0);
                    if ((audioCache != null) && (playlist != null)) {
                        AudioItem item2 = playlist.getCurrentItem();
                        if (item2 != null) audioCache.setProgress(item2.getUri(), 0);
                    }
                    if ((getSeekBar() != null) && (isCurrentTrackActive())) {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                }
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.delete:
                if (audioCache != null) audioCache.deleteItem(getCurrentUrl());
                else {
                    Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUrl());
                    startService(deleteIntent);
                }
                break;
            default:
                // Other items go to ActionBarHelper first and reach the superclass only when it
                // does not handle them.
                result = ActionBarHelper.handleMenuItem(this, item);
                if (!result) result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    /**
     * Sets the go-to item from the service's playlist position on each menu display. The download
     * items follow the same rules as updateDownloadItems, except that they also require
     * downloadsEnabled and the cancel item uses isDownloading, which covers both QUEUED and
     * DOWNLOADING.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean thisPlaylist = playlist.containsUri(audioService.getCurrentItem().getUri());
                int pos = playlist.getCurrentIndex();
                gotoTrackItem.setVisible(thisPlaylist && (pos != -1) && (pos != currentTrack));
            }
            else gotoTrackItem.setVisible(false);
        }
        AudioCacheService cache = audioCache;
        Playlist playlistToUse = playlist;
        if ((downloadsEnabled) && (cache != null) && (playlistToUse != null)) {
            String url = getCurrentUrl();
            AudioItem trackToShow = playlistToUse.getItem(currentTrack);
            boolean canDownload = (trackToShow != null) && (trackToShow.isRemote()) && (!cache.isCached(url));
            if (downloadItem != null) downloadItem.setVisible(canDownload && (isDownloadable(url)));
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(canDownload && (isDownloading(url)));
            if (deleteItem != null) deleteItem.setVisible((trackToShow != null) && (trackToShow.isRemote()) && (audioCache.isCached(getCurrentUrl())));
        }
        else {
            if (downloadItem != null) downloadItem.setVisible(false);
            if (cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
            if (deleteItem != null) deleteItem.setVisible(false);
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
        final Object nonConfigurationInstance = super.onRetainNonConfigurationInstance();        
        return nonConfigurationInstance;
    }

    @Override public void onSaveInstanceState(Bundle outState){ 
        super.onSaveInstanceState(outState); 
        // Stores the shown index under Track, which onCreate reads back.
        outState.putInt("Track", currentTrack);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);
        // The playlist is loaded only when the activity has none yet. A stored track index is
        // preferred over the intent's index.
        if (playlist == null) {
            playlist = Podcast380_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast380_PlaylistManager.getCurrentPlaylist();
        }
        if (playlist != null) {
            if (currentTrack != -1) showTrack(currentTrack);
            else {
                Intent intent = getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) showTrack(trackIndex);
                }
            }
        }
        // The play mode is read again on every start, so preference changes take effect when the
        // screen returns.
        playMode = PodcastPreferences.getPlayMode(this);
        
        if (!audioServiceBound) {
            // The binding flag stops a second bind while the first connection is still pending.
            if (!audioServiceBinding) {
                audioServiceBinding = true;
                Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, getApplicationContext(), AudioService.class);
                intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!audioCacheBound) {
            if (!audioCacheBinding) {
                audioCacheBinding = true;
                Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
                bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is registered only when its field is null. onStop clears the fields, so
        // every start registers fresh receivers.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast380_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, filter);
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast380_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, filter);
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
            audioCacheReceiver = new Podcast380_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) registerReceiver(audioCacheReceiver, filter);
        }
        // The bindings above complete asynchronously, so the audio service may still be null here.
        // updateSeekBar then only looks up the seek bar.
        updateSeekBar();
        Analytics.startSession(this, "Podcast Episode");
    }
    
    @Override protected void onStop() {
        super.onStop();
        AudioCacheService cache = audioCache;
        // The cache is saved under Podcast380_cache.dat, the same file name the cache receiver's
        // load branch waits for. It goes through the bound cache when there is one, and otherwise
        // through a save intent.
        if (cache != null) cache.startSaving("Podcast380_cache.dat");
        else {
            Intent saveIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            saveIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast380_cache.dat");
            startService(saveIntent);
        }

        // Unbinds whenever a bind was requested, even one not yet completed, and clears the flags
        // and the reference so later code sees the service as unbound.
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
            audioService = null;
        }
        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
            audioCache = null;
        }
        // Receivers are unregistered and their fields cleared, which lets onStart register new
        // ones.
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
        // The cached views are forgotten so the next lookup finds them again.
        statusText = null;
        seekBar = null;
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }
}
