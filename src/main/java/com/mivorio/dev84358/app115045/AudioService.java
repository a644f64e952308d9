package com.mivorio.dev84358.app115045;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * The playback service. It plays the tracks of the playlist a screen hands over with setPlaylist,
 * driven by the PLAY, PAUSE, STOP, NEXT and PREVIOUS intents, and reports its state, position,
 * track, now-playing text and errors by broadcast. Bound clients get the service itself through a
 * ServiceBinder. For its lifetime it binds AudioCacheService, whose cached files it plays and in
 * which it keeps each track's saved position and status label. It takes audio focus through
 * AudioFocusHelper and, for a live stream, polls the stream's current title.
 */
public class AudioService extends Service implements FocusListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String PREFIX = "com.mivorio.dev84358.app115045.";
    private static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    private static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    private static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    private static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
    private static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
    private static final String EXTRA_STATE = PREFIX + "extra.STATE";
    private static final String EXTRA_CURRENT_ITEM = PREFIX + "extra.CURRENT_ITEM";
    private static final String EXTRA_FILE = PREFIX + "extra.FILE";
    private static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    private static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    private static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    private static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    private static final String ACTION_CACHE_START = PREFIX + "AudioCache.action.START";

    /** Delay before the stream server's statistics are asked again after a song title was read. */
    static final long FAST_LOAD_DELAY = 15000L;
    static final long SLOW_LOAD_DELAY = 30000L;
    /** Delay before the stream's ICY title is read again after a title was read (at least 10 s). */
    static final long FAST_POLL_INTERVAL = 15000L;
    static final long SLOW_POLL_INTERVAL = 30000L;
    /** Delay before a failed title read is tried again (at most 60 s). */
    static final long FAST_RETRY_INTERVAL = 20000L;
    static final long SLOW_RETRY_INTERVAL = 45000L;
    /** Failed ICY title reads in a row after which the server's statistics page is asked instead. */
    static final int FAST_MAX_RETRIES = 5;
    static final int SLOW_MAX_RETRIES = 3;
    /** How long the ICY reader may scan a stream for its headers. */
    private static final long STREAM_METADATA_TIMEOUT = 10000L;
    private static final long TICK_INTERVAL = 1000L;
    private static final float DUCK_VOLUME = 0.2f;

    MediaPlayer player;
    Handler handler;
    /** Plays the current track again once, after a live stream broke off while its server is up. */
    final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            retryAttempted = true;
            if (playlist != null && playlist.isValidIndex(trackIndex)) {
                loadTrack(trackIndex, -1);
            }
        }
    };
    boolean retryAttempted;
    /** Failed ICY title reads in a row; reset by a successful read. */
    int retryCount;
    /** The last ICY title reader; its URL is the stream being polled. */
    StreamMetadataTask streamSource;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    /** The loaded track, its title replaced by the stream title or tag title once one is read. */
    AudioItem currentItem = AudioItem.empty();
    PlaybackState playbackState = PlaybackState.Stopped;

    private ServiceBinder binder;
    private AudioServiceConnection cacheConnection;
    private boolean cacheBindRequested;
    private AudioFocusHelper focusHelper;
    private AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
    private ServiceTickTask tickTask;
    private Playlist playlist;
    private int trackIndex = -1;
    private int playerType;
    private int lastStartId;
    private boolean bound;
    private boolean prepared;
    private boolean streaming;
    private String dataSource = "";
    private boolean startWhenPrepared;
    private int pendingSeek = -1;
    private boolean cachingEnabled = true;
    private boolean manualControl;
    private boolean resumeOnFocusGain;
    private String nowPlayingText = "";
    private StreamInfoTask errorCheckTask;
    private StreamInfoTask streamInfoTask;
    private AsyncTask<?, ?, ?> metadataTask;
    private AssetFileDescriptor metadataDescriptor;
    private UriLoaderTask loadTask;
    private UriResolveTask resolveTask;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        binder = new ServiceBinder(this);
        tickTask = new ServiceTickTask(this);
        focusHelper = new AudioFocusHelper(this, this);
        cacheConnection = new AudioServiceConnection(this);
        cacheBindRequested = bindService(new Intent(ACTION_CACHE_START, null, this, AudioCacheService.class),
                cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        // The client's PLAYER_TYPE (sent with the START intent) stands until a PLAY names one.
        if (playerType == 0 && intent != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        }
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        bound = true;
    }

    /** With its last client gone, a stopped service that the user no longer drives ends itself. */
    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        if (!manualControl) {
            stopIfUnused();
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
            play(index, intent.getIntExtra(EXTRA_SEEK_TO, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            resumeOnFocusGain = false;
            pause();
        } else if (ACTION_STOP.equals(action)) {
            manualControl = false;
            stopPlayback(true);
            stopIfUnused();
        } else if (ACTION_NEXT.equals(action)) {
            skip(true);
        } else if (ACTION_PREVIOUS.equals(action)) {
            skip(false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopPlayback(true);
        if (player != null) {
            player.release();
            player = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBindRequested = false;
        }
        cacheServiceBound = false;
        cacheService = null;
        super.onDestroy();
    }

    // ---- binder API ----

    /** The playlist the service plays; null until a screen hands one over. */
    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Hands over a screen's playlist; the object is shared with the screen. A replaced playlist is
     * no longer played, so it is marked Stopped. A null playlist (a screen without one) changes
     * nothing. applyPlaylist follows.
     */
    public void setPlaylist(Playlist newPlaylist) {
        if (newPlaylist == null) {
            return;
        }
        if (playlist != null && playlist != newPlaylist) {
            playlist.setPlayerState(PlaybackState.Stopped);
        }
        playlist = newPlaylist;
    }

    /**
     * Matches the playlist with the loaded track without starting anything: when it holds the
     * track, the track's index is kept and, while the track is active, the playlist's cursor and
     * player state follow the service. Otherwise the playlist is marked Stopped.
     */
    public void applyPlaylist() {
        if (playlist == null) {
            return;
        }
        int index = -1;
        if (currentItem != AudioItem.empty()) {
            String uri = currentItem.getUri();
            index = uri.equals(playlist.getUriAt(trackIndex)) ? trackIndex : playlist.indexOfUri(uri);
        }
        trackIndex = index;
        if (index != -1 && playbackState != PlaybackState.Stopped) {
            playlist.setCurrentIndex(index);
            playlist.setPlayerState(playbackState);
        } else {
            playlist.setPlayerState(PlaybackState.Stopped);
        }
    }

    /**
     * Marks that the user, not the service, now drives the player: an automatic resume after a
     * lost audio focus is dropped, and the service stays alive without clients until the next
     * STOP, error or end of the playlist.
     */
    public void setManualControl(boolean manual) {
        manualControl = manual;
        if (manual) {
            resumeOnFocusGain = false;
        }
    }

    /**
     * Whether the service may use the cache for this playlist's tracks: play their cached files
     * and keep their saved positions and status labels. On by default; a screen that offers no
     * downloads turns it off.
     */
    public void setCachingEnabled(boolean enabled) {
        cachingEnabled = enabled;
        if (enabled && playbackState != PlaybackState.Stopped) {
            saveTrackState(false, cacheStatusFor(playbackState));
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /** Kept in the playlist, which decides what follows a finished track. */
    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    /** Never null: AudioItem.empty() before anything was loaded. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The index of the loaded track in the service's playlist, or -1. */
    public int getTrackIndex() {
        return trackIndex;
    }

    /** The id of the service's playlist, or null without one. */
    public String getPlaylistId() {
        return playlist != null ? playlist.getId() : null;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    /** Stopped, or nothing loaded. */
    public boolean isIdle() {
        return playbackState == PlaybackState.Stopped || currentItem == AudioItem.empty();
    }

    /** A track is loaded and preparing, playing or paused. */
    public boolean isActive() {
        return !isIdle();
    }

    /** The loaded track is played from its remote URL, not from a file. */
    public boolean isStreaming() {
        return streaming && isActive();
    }

    /** The loaded track is played from a local, cached or asset file. */
    public boolean isPlayingLocalFile() {
        return !streaming && isActive();
    }

    /** The player is prepared, so position and duration are valid. */
    public boolean isPrepared() {
        return prepared;
    }

    /** In milliseconds; 0 when nothing is prepared. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** In milliseconds; 0 when unknown (nothing prepared, or a live stream). */
    public int getDuration() {
        return prepared ? Math.max(player.getDuration(), 0) : 0;
    }

    /** Seeks the loaded track (once prepared, if it is still preparing) and saves the position. */
    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else if (playbackState != PlaybackState.Stopped) {
            pendingSeek = ms;
        }
        if (currentItem != AudioItem.empty()) {
            if (isCacheUsable() && !currentItem.isLiveStream()) {
                cacheService.setProgress(currentItem.getUri(), ms);
            }
            broadcastPosition(ms);
        }
    }

    /** The title of what plays, or the no_track text when nothing does. */
    public String getNowPlayingText() {
        if (!isActive() || nowPlayingText.length() == 0) {
            return getString(R.string.no_track);
        }
        return nowPlayingText;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    public PlaybackState getPlayerState() {
        return playbackState;
    }

    /** The PLAYER_TYPE of the client that started playback (2 for the podcast screens). */
    public int getPlayerType() {
        return playerType;
    }

    // ---- playback ----

    /**
     * Plays the track at index, resuming it when it is the loaded one. seekTo < 0: no seek. Without
     * such a track the ERROR broadcast says so and whatever plays goes on.
     */
    private void play(int index, int seekTo) {
        if (playlist == null || !playlist.isValidIndex(index)) {
            broadcastError(getString(R.string.error_no_playlist));
            stopIfUnused();
            return;
        }
        retryAttempted = false;
        AudioItem item = playlist.getItem(index);
        if (index == trackIndex && item.getUri().equals(currentItem.getUri())
                && playbackState != PlaybackState.Stopped) {
            playlist.setCurrentIndex(index);
            if (seekTo >= 0) {
                seekTo(seekTo);
            }
            resume();
            return;
        }
        loadTrack(index, seekTo);
    }

    /** Starts the paused or preparing loaded track. */
    private void resume() {
        if (prepared) {
            startPlayer();
        } else {
            startWhenPrepared = true;
            setState(PlaybackState.Preparing);
        }
    }

    /**
     * Loads the track at index and starts it once prepared: an asset from the playlist's assets
     * folder, a local file, a remote file the cache holds from its cached copy, anything else
     * streamed from its URL.
     */
    @SuppressWarnings("deprecation")
    private void loadTrack(int index, int seekTo) {
        if (playbackState != PlaybackState.Stopped) {
            stopPlayback(true);
        } else {
            resetPlayer();
        }
        AudioItem item = playlist.getItem(index);
        trackIndex = index;
        playlist.setCurrentIndex(index);
        currentItem = item;
        pendingSeek = seekTo > 0 ? seekTo : -1;
        startWhenPrepared = true;
        setMetadata(buildMetadata());
        Intent trackChanged = newBroadcast(BROADCAST_TRACK_CHANGED);
        trackChanged.putExtra(EXTRA_TRACK_INDEX, index);
        sendBroadcast(trackChanged);
        broadcastMetadata();

        if (player == null) {
            player = new MediaPlayer();
        }
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            String uri = item.getUri();
            if (item.isAsset()) {
                dataSource = assetPath(item);
                AssetFileDescriptor descriptor = getAssets().openFd(dataSource);
                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                } finally {
                    descriptor.close();
                }
            } else if (item.isLocalFile()) {
                dataSource = uri;
                player.setDataSource(dataSource);
            } else if (isCacheUsable() && cacheService.isCached(uri)) {
                dataSource = cacheService.getFilePath(uri);
                player.setDataSource(dataSource);
            } else {
                streaming = true;
                dataSource = uri;
                player.setDataSource(dataSource);
            }
            saveTrackState(false, streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
            setState(PlaybackState.Preparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            reportError(getString(R.string.error_accessing_audio_file));
        }
    }

    private void startPlayer() {
        if (focusState != AudioFocusState.Focused && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            focusState = AudioFocusState.Focused;
        }
        float volume = focusState == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
        player.setVolume(volume, volume);
        player.start();
        startWhenPrepared = false;
        saveTrackState(false, streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
        setState(PlaybackState.Playing);
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
    }

    /** Pauses a playing track, or keeps a preparing one from starting. */
    private void pause() {
        if (playbackState == PlaybackState.Playing && prepared) {
            player.pause();
            handler.removeCallbacks(tickTask);
            saveTrackState(true, CacheStatus.PAUSED);
            setState(PlaybackState.Paused);
            broadcastPosition(player.getCurrentPosition());
        } else if (playbackState == PlaybackState.Preparing) {
            startWhenPrepared = false;
            saveTrackState(false, CacheStatus.PAUSED);
            setState(PlaybackState.Paused);
        }
    }

    /** Stops the loaded track (its position saved when asked), gives up audio focus: Stopped. */
    private void stopPlayback(boolean savePosition) {
        if (playbackState != PlaybackState.Stopped) {
            saveTrackState(savePosition, CacheStatus.STOPPED);
        }
        resetPlayer();
        focusHelper.abandonFocus();
        focusState = AudioFocusState.NoFocusNoDuck;
        setState(PlaybackState.Stopped);
    }

    /** Returns the player to idle and drops everything that belongs to the loaded track. */
    private void resetPlayer() {
        cancelTrackTasks();
        handler.removeCallbacks(tickTask);
        handler.removeCallbacks(retryRunnable);
        if (player != null) {
            player.reset();
        }
        prepared = false;
        streaming = false;
        startWhenPrepared = false;
        pendingSeek = -1;
        resumeOnFocusGain = false;
    }

    /**
     * NEXT and PREVIOUS: moves the playlist's cursor from the loaded track. A playing or preparing
     * service plays the new track from its saved position; otherwise the track is only selected.
     */
    private void skip(boolean forward) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        int from = playlist.isValidIndex(trackIndex) ? trackIndex : playlist.getCurrentIndex();
        playlist.setCurrentIndex(from);
        if (forward) {
            playlist.moveToNext(AdvanceReason.MANUAL);
        } else {
            playlist.moveToPrevious();
        }
        int to = playlist.getCurrentIndex();
        if (to == from || !playlist.isValidIndex(to)) {
            return;
        }
        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
            retryAttempted = false;
            loadTrack(to, savedPosition(playlist.getItem(to)));
        } else {
            stopPlayback(true);
            trackIndex = to;
            playlist.setCurrentIndex(to);
            currentItem = playlist.getItem(to);
            setMetadata(buildMetadata());
            Intent trackChanged = newBroadcast(BROADCAST_TRACK_CHANGED);
            trackChanged.putExtra(EXTRA_TRACK_INDEX, to);
            sendBroadcast(trackChanged);
            broadcastMetadata();
        }
    }

    /** The position saved in the cache for item, or -1. */
    private int savedPosition(AudioItem item) {
        if (isCacheUsable() && !item.isLiveStream()) {
            return cacheService.getProgress(item.getUri());
        }
        return -1;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        if (pendingSeek > 0) {
            mediaPlayer.seekTo(pendingSeek);
        }
        pendingSeek = -1;
        if (startWhenPrepared) {
            startPlayer();
        }
        startTrackInfo();
    }

    /**
     * The finished track's saved position goes back to 0. Then one repeated track plays again;
     * otherwise the playlist moves on (wrapping when all tracks repeat) and the service stops after
     * the last track.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        handler.removeCallbacks(tickTask);
        if (isCacheUsable() && !currentItem.isLiveStream()) {
            cacheService.setProgressAndStatus(currentItem.getUri(), 0, CacheStatus.STOPPED);
        }
        if (playlist == null || !playlist.isValidIndex(trackIndex)) {
            finishPlayback();
            return;
        }
        playlist.setCurrentIndex(trackIndex);
        RepeatMode mode = playlist.getRepeatMode();
        if (mode == RepeatMode.OFF && !playlist.hasNext()) {
            finishPlayback();
            return;
        }
        playlist.moveToNext(AdvanceReason.COMPLETED);
        int next = playlist.getCurrentIndex();
        if (next == trackIndex) {
            mediaPlayer.seekTo(0);
            startPlayer();
        } else {
            // The finished track's position must not be saved again over the 0.
            prepared = false;
            retryAttempted = false;
            loadTrack(next, savedPosition(playlist.getItem(next)));
        }
    }

    /** The end of the playlist: stopped, and the service ends itself when nobody is bound. */
    private void finishPlayback() {
        prepared = false;
        manualControl = false;
        stopPlayback(false);
        stopIfUnused();
    }

    /**
     * A broken live stream first asks its server whether it is still up (AudioErrorListener retries
     * once then); any other failure is reported at once.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        prepared = false;
        handler.removeCallbacks(tickTask);
        if (currentItem.isLiveStream()) {
            cancelTask(errorCheckTask);
            errorCheckTask = new StreamInfoTask(new AudioErrorListener(this));
            errorCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentItem.getUri());
            setState(PlaybackState.Preparing);
        } else {
            reportError(getString(R.string.error_accessing_audio_file));
        }
        return true;
    }

    /** Stops playback and broadcasts ERROR with the message. */
    void reportError(String message) {
        manualControl = false;
        stopPlayback(false);
        broadcastError(message);
        stopIfUnused();
    }

    private void broadcastError(String message) {
        Intent intent = newBroadcast(BROADCAST_ERROR);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    /** A started service that is stopped and has no client ends itself. */
    private void stopIfUnused() {
        if (!bound && lastStartId != 0 && playbackState == PlaybackState.Stopped) {
            stopSelf(lastStartId);
        }
    }

    // ---- audio focus ----

    @Override
    public void onFocusLost(boolean canDuck) {
        if (canDuck) {
            focusState = AudioFocusState.NoFocusCanDuck;
            if (prepared) {
                player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        } else {
            focusState = AudioFocusState.NoFocusNoDuck;
            if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                pause();
                resumeOnFocusGain = true;
            }
        }
    }

    @Override
    public void onFocusRegained() {
        focusState = AudioFocusState.Focused;
        if (prepared) {
            player.setVolume(1.0f, 1.0f);
        }
        if (resumeOnFocusGain && playbackState == PlaybackState.Paused) {
            resumeOnFocusGain = false;
            resume();
        }
    }

    // ---- state, position and cache ----

    private void setState(PlaybackState state) {
        if (state != playbackState) {
            playbackState = state;
            onStateChanged();
        }
    }

    /** Copies playbackState into the playlist and broadcasts STATE_CHANGED. */
    void onStateChanged() {
        if (playlist != null && trackIndex != -1) {
            playlist.setPlayerState(playbackState);
        }
        Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, playbackState.name());
        intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
        intent.putExtra(EXTRA_CURRENT_ITEM, listedItem());
        sendBroadcast(intent);
    }

    /** The loaded track as the playlist lists it (without a stream or tag title). */
    private AudioItem listedItem() {
        AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
        return item != null && item.getUri().equals(currentItem.getUri()) ? item : currentItem;
    }

    /** One ServiceTickTask run: while playing, saves and broadcasts the position every second. */
    void tick() {
        if (playbackState == PlaybackState.Playing && prepared) {
            int position = player.getCurrentPosition();
            if (isCacheUsable() && !currentItem.isLiveStream()) {
                cacheService.setProgress(currentItem.getUri(), position);
            }
            broadcastPosition(position);
            handler.postDelayed(tickTask, TICK_INTERVAL);
        }
    }

    private void broadcastPosition(int position) {
        Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_FILE, currentItem.getUri());
        intent.putExtra(EXTRA_SEEK_POSITION, position);
        sendBroadcast(intent);
    }

    private boolean isCacheUsable() {
        return cachingEnabled && cacheServiceBound && cacheService != null;
    }

    /** Writes the loaded track's status (and position, when asked and known) into the cache. */
    private void saveTrackState(boolean withPosition, CacheStatus status) {
        if (!isCacheUsable() || currentItem == AudioItem.empty()) {
            return;
        }
        String uri = currentItem.getUri();
        if (withPosition && prepared && !currentItem.isLiveStream()) {
            cacheService.setProgressAndStatus(uri, player.getCurrentPosition(), status);
        } else {
            cacheService.setStatus(uri, status);
        }
    }

    private CacheStatus cacheStatusFor(PlaybackState state) {
        if (state == PlaybackState.Paused) {
            return CacheStatus.PAUSED;
        }
        if (state == PlaybackState.Stopped) {
            return CacheStatus.STOPPED;
        }
        return streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING;
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        return intent;
    }

    private String assetPath(AudioItem item) {
        String folder = playlist != null ? playlist.getFolder() : "";
        return folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
    }

    // ---- now-playing text and track info ----

    /**
     * The now-playing text: the loaded track's title; when a stream or tag title replaced the
     * listed title, the listed title followed by it.
     */
    String buildMetadata() {
        String title = currentItem.getTitle();
        AudioItem listed = listedItem();
        if (listed != currentItem && listed.getTitle().length() > 0 && !listed.getTitle().equals(title)) {
            return title.length() > 0 ? listed.getTitle() + ": " + title : listed.getTitle();
        }
        return title;
    }

    void setMetadata(String text) {
        nowPlayingText = text != null ? text : "";
    }

    void broadcastMetadata() {
        sendBroadcast(newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED));
    }

    /**
     * Starts reading the prepared track's title: a live stream's ICY title (polled), the tags of
     * an asset or of a local or cached file. A streamed file is not read twice.
     */
    private void startTrackInfo() {
        cancelTrackTasks();
        if (currentItem.isLiveStream()) {
            resolveUri(currentItem.getUri());
        } else if (currentItem.isAsset()) {
            try {
                metadataDescriptor = getAssets().openFd(dataSource);
                IconMetadataTask task = new IconMetadataTask(new MetadataListener(this));
                metadataTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, metadataDescriptor);
            } catch (IOException e) {
                onTrackMetadataDone();
            }
        } else if (!streaming) {
            FileInfoTask task = new FileInfoTask(new MetadataListener(this));
            metadataTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataSource);
        }
    }

    /** The tag read (MetadataListener) is over: its asset descriptor is closed. */
    void onTrackMetadataDone() {
        metadataTask = null;
        if (metadataDescriptor != null) {
            try {
                metadataDescriptor.close();
            } catch (IOException e) {
                // nothing left to release
            }
            metadataDescriptor = null;
        }
    }

    /** True for the address of the live stream now loaded; a stale or empty address is ignored. */
    private boolean isPollingStream(String url) {
        return currentItem.isLiveStream() && playbackState != PlaybackState.Stopped
                && url != null && url.length() > 0 && url.equals(currentItem.getUri());
    }

    /** Asks the live stream's server for its statistics (song title); TrackResolverListener. */
    void loadUri(String url) {
        if (!isPollingStream(url)) {
            return;
        }
        cancelTask(streamInfoTask);
        streamInfoTask = new StreamInfoTask(new TrackResolverListener(this));
        streamInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    void scheduleLoadUri(String url, long delay) {
        if (loadTask != null) {
            handler.removeCallbacks(loadTask);
        }
        loadTask = new UriLoaderTask(this, url);
        handler.postDelayed(loadTask, delay);
    }

    /** The statistics request answered. */
    void finishMetadataRequest() {
        streamInfoTask = null;
    }

    /** Reads the live stream's ICY title; UrlRetryListener. */
    void resolveUri(String url) {
        if (!isPollingStream(url)) {
            return;
        }
        cancelTask(streamSource);
        streamSource = new StreamMetadataTask(new UrlRetryListener(this), STREAM_METADATA_TIMEOUT);
        streamSource.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new String[] {url});
    }

    void scheduleResolveUri(String url, long delay) {
        if (resolveTask != null) {
            handler.removeCallbacks(resolveTask);
        }
        resolveTask = new UriResolveTask(this, url);
        handler.postDelayed(resolveTask, delay);
    }

    /** An ICY read answered: a read still queued is dropped before the next one is scheduled. */
    void finishStreamInfoRequest() {
        if (resolveTask != null) {
            handler.removeCallbacks(resolveTask);
        }
    }

    void onStreamTitleResolved() {
        retryCount = 0;
    }

    /**
     * After an ICY read: once the reads have failed too often in a row, the server's statistics
     * page is asked instead, after the retry interval.
     */
    void onStreamInfoRequestDone() {
        boolean fast = ConnectionHelper.isFastConnection(this);
        if (streamSource != null && retryCount >= (fast ? FAST_MAX_RETRIES : SLOW_MAX_RETRIES)) {
            scheduleLoadUri(streamSource.getUrl(), Math.min(fast ? FAST_RETRY_INTERVAL : SLOW_RETRY_INTERVAL, 60000L));
        }
    }

    /** Cancels every task and scheduled read that belongs to the loaded track. */
    private void cancelTrackTasks() {
        cancelTask(errorCheckTask);
        errorCheckTask = null;
        cancelTask(streamInfoTask);
        streamInfoTask = null;
        cancelTask(streamSource);
        streamSource = null;
        cancelTask(metadataTask);
        onTrackMetadataDone();
        if (loadTask != null) {
            handler.removeCallbacks(loadTask);
            loadTask = null;
        }
        if (resolveTask != null) {
            handler.removeCallbacks(resolveTask);
            resolveTask = null;
        }
        retryCount = 0;
    }

    private static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(false);
        }
    }
}
