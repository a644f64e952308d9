/*
 * Shows one episode from a playlist and lets the user play, stream, pause, rewind, download,
 * cancel or delete it. The state lives in fields shared with the three receiver classes. playlist
 * and trackIndex pick the episode. audioService and cacheService are bound in onStart and dropped
 * in onStop. The receivers registered in onStart push service events back into updatePlayButtons,
 * updateSeekBar, setStatus and updateMenuItems. User actions reach a service by a direct call when
 * it is bound, and otherwise by a startService intent, so they still work before binding
 * completes. loadTrack is the central redraw: onStart, onNewIntent, the goto menu item and
 * TRACK_CHANGED broadcasts all go through it.
 */
package com.mivorio.dev84358.app115045;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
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

public class Podcast376_Episode extends SherlockActivity {
    /**
     * Created with the activity and used by the cache receiver to post the delayed status reset
     * after a delete.
     */
    final Handler handler = new Handler();
    AudioCacheService cacheService;
    Playlist playlist;
    /**
     * DIALOG_LOADING is the id handled by onCreateDialog and onPrepareDialog. Ids 11 to 19 are
     * context-menu item ids; they must stay distinct, because addMenuItem skips ids already
     * present and onContextItemSelected switches on them.
     */
    private static final int DIALOG_LOADING = 0;
    private static final int MENUITEM_PLAY_CACHE = 11;
    private static final int MENUITEM_DOWNLOAD_CACHE = 12;
    private static final int MENUITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENUITEM_STREAM_ONLY = 14;
    private static final int MENUITEM_PLAY_EITHER = 15;
    private static final int MENUITEM_PAUSE = 16;
    private static final int MENUITEM_STOP = 17;
    private static final int MENUITEM_FF = 18;
    private static final int MENUITEM_DELETE = 19;

    /**
     * -1 means no track is loaded. loadTrack sets this only for an index the playlist has an item
     * for, and onSaveInstanceState stores it under "Track".
     */
    int trackIndex = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView statusText;
    private ImageView backgroundImage;
    private PlayClickListener playClickListener = new PlayClickListener();
    private PauseClickListener pauseClickListener = new PauseClickListener();
    AudioService audioService;
    boolean audioBound;
    /**
     * audioBinding is set as soon as bindService is requested. onStart binds only when both flags
     * are false, and onStop clears both after unbinding. The cache flags below follow the same
     * rule.
     */
    private boolean audioBinding;
    boolean cacheBound;
    private boolean cacheBinding;
    boolean seeking;
    SeekBar seekBar;
    private View buttonsView;
    TextView timeCurrent;
    boolean blinkVisible;
    private TextView timeTotal;
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * Looked up lazily by the receivers and loadTrack callers; it stays null until the first
     * progress, cancel, error or download-complete event for this track.
     */
    ProgressBar downloadProgress;
    private Podcast376_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast376_Episode$FileDownloaderReceiver downloaderReceiver;
    private Podcast376_Episode$AudioCacheServiceReceiver cacheReceiver;
    /**
     * Both connections hold this activity; they are passed to bindService in onStart and
     * startAndBind, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new Podcast376EpisodeCacheConnection(this);
    /**
     * The progress timer is started by pauseProgressIndicator and stopped by
     * resumeProgressIndicator and onDestroy.
     */
    private RepeatingTask progressTimer = new RepeatingTask(new ProgressCallback(this));
    int themeIndex = -1;
    private boolean shareEnabled = false;
    private static final String EXTRA_THEME = "com.mivorio.dev84358.app115045.Podcast376";
    /**
     * This name is the same one the cache receiver checks in LOADED broadcasts and the one the
     * cache is saved under in onStop.
     */
    private static final String CACHE_FILENAME = "Podcast376_cache.dat";
    /**
     * The default value is replaced on every onStart from PodcastPreferences; it decides stream
     * versus download for the plain play action.
     */
    PlayMode streamMode = PlayMode.STREAM;
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing this track.
     */
    Runnable progressUpdater = new ProgressRunnable(this);
    /**
     * Static and never changed here, this flag gates the download items in both the context menu
     * and the options menu.
     */
    private static boolean downloadMenuEnabled = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the main content view
        setContentView(R.layout.podcast_episode_podcast376);

        // start tracking analytics data
        Analytics.init(this);

        TextView statusView = (TextView)findViewById(R.id.status_text);
        if (statusView != null) {
            int textColor;
            try {
                // If parseColor rejects the string with IllegalArgumentException, the status view
                // keeps its layout color.
                textColor = ColorParser.parseColor("#bebebe");
                statusView.setTextColor(textColor);
            } catch (IllegalArgumentException e) {
                // ignore this
            }
        }

        // The same lazy lookups appear in updatePlayButtons, so whichever runs first fills these
        // fields.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Long-pressing the play button, pause button or button row opens the menu built in
            // onCreateContextMenu; below Gingerbread a plain tap on play opens it too.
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

        // A negative index from getActivityIndex means no configured title, so the action bar
        // falls back to the app name.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getActivityIndex(this, EXTRA_THEME);
        }

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            ActionBarHelper.setHomeButton(bar, true, themeHelper.getDrawableId(this, "button_grid"));
            if (themeIndex >= 0) {
                ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, themeIndex));
            } else {
                ActionBarHelper.setTitle(bar, getString(R.string.app_name));
            }
        }

        View background_frosting = findViewById(R.id.background_frosting);
        if (background_frosting != null) {
            // setBackgroundColor takes packed ARGB. The high byte 0x7F makes the frosting only
            // partly opaque, so the background shows through.
            int col = 0x7F333333;
            background_frosting.setBackgroundColor(col);
        }

        Intent startIntent = null;
        int newTrackIndex = -1;
        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 if "Track" is absent. The restored index is loaded once
            // onStart has fetched the playlist and calls loadTrack(trackIndex).
            trackIndex = savedInstanceState.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    loadTrack(trackIndex);
                }
            }
        }

        if (playlist != null) {
            if (trackIndex == -1) {
                startIntent = getIntent();
                if (startIntent != null) {
                    newTrackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
                    // The playlist is re-fetched from Podcast376_PlaylistManager before loading
                    // the index from the start intent.
                    playlist=Podcast376_PlaylistManager.getCurrentPlaylist();
                    loadTrack(newTrackIndex);
                }
            }
        }

        LifecycleTracker.onCreate(this);

        // set the stream for volume control to the main music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        // The timer is stopped so it does not keep firing callbacks into a destroyed activity.
        progressTimer.stop();

        super.onDestroy();

        // Clearing both drawables and the field drops this activity's references to the background
        // images.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            // setIntent makes a later getIntent(), such as the one in onStart, see the new
            // TRACK_INDEX.
            setIntent(intent);
            Playlist newPlaylist=Podcast376_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager keeps the current one rather than clearing it.
            if(newPlaylist!=null){
                playlist=newPlaylist;
            }
            int newTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            // A missing extra (-1) leaves the shown track unchanged.
            if(newTrackIndex!=-1){
                loadTrack(newTrackIndex);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Makes index the current track and redraws every track-dependent view, then syncs status,
     * progress, menus and buttons with whatever services are bound. With no playlist, or no item
     * at index, nothing changes, trackIndex included. The publish date is shown relative to now.
     * If DateParser cannot parse it, the raw string is shown; an empty or missing date hides the
     * date view.
     */
    void loadTrack(int index) {
        if (playlist != null) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                trackIndex = index;

                String title = item.getTitle();
                String description = item.getDescription();
                String pubDateString="";
                if(item.getDate()!=null && item.getDate().length()>0) {
                    Date pubDate = DateParser.parse(item.getDate());
                    Date currentDate = new Date();
                    if (pubDate != null) {
                        pubDateString = DateUtils.getRelativeTimeSpanString(pubDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        pubDateString = item.getDate();
                    }
                }

                TextView titleText = (TextView)findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                TextView trackText = (TextView)findViewById(R.id.track_text);
                String trackTextString = "";
                if (trackIndex != -1 && playlist != null) {
                    // The on-screen number is 1-based. For example, trackIndex 0 in a 12-item
                    // playlist formats R.string.x_of_y with 1 and 12.
                    int displayIndex = trackIndex + 1;
                    int count = playlist.size();
                    trackTextString = getString(R.string.x_of_y, displayIndex, count);
                    if (trackText != null) {
                        trackText.setText(trackTextString);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }
                TextView dateText = (TextView)findViewById(R.id.date_text);
                if(pubDateString!=null && pubDateString.length()>0){
                    if(dateText!=null){
                        dateText.setText(pubDateString);
                        dateText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(dateText!=null){
                        dateText.setVisibility(View.GONE);
                    }
                }

                TextView descText=(TextView)findViewById(R.id.description_text);
                if(descText!=null){
                    // A null description shows the R.string.no_description placeholder instead of
                    // leaving the previous track's text.
                    if(description!=null){
                        descText.setText(description);
                    }else{
                        descText.setText(getString(R.string.no_description));
                    }
                }

                TextView artistHeading= (TextView)findViewById(R.id.artist_heading);
                View artistLine=findViewById(R.id.artist_line);
                TextView artistText=(TextView)findViewById(R.id.artist_text);

                // no artist text is configured, so the artist views stay hidden
                if("".length()>0){
                    if(artistHeading!=null)artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine!=null)artistLine.setVisibility(View.VISIBLE);
                    if(artistText!=null){
                        artistText.setText("");
                        artistText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(artistHeading!=null)artistHeading.setVisibility(View.GONE);
                    if(artistLine!=null)artistLine.setVisibility(View.GONE);
                    if(artistText!=null)artistText.setVisibility(View.GONE);
                }

                // Both calls do nothing while the cache service is unbound. The status comes from
                // the cache, and the progress is the position last stored for this URL, applied
                // only when it is above zero.
                refreshStatus(item.getUri());

                restoreProgress(item.getUri());

                // The item's duration is in seconds here: formatSeconds prints it and the seek bar
                // max is scaled by 1000 to match millisecond positions. For example, 1800 gives a
                // max of 1,800,000. getSeekBar() also fills the seekBar field used next.
                if(item.getDuration()>0){
                    setTimeTotal(TimeFormatter.formatSeconds(item.getDuration()));
                    if(getSeekBar()!=null){
                        seekBar.setMax(item.getDuration()*1000);
                    }
                }

                updateGotoItem();

                updateMenuItems();

                // This mirrors the STATE_CHANGED handling in the audio receiver, applied at once
                // from the bound service's current state instead of waiting for the next
                // broadcast.
                if(audioService!=null){
                    boolean isPlaying=audioService.isPlaying();
                    updatePlayButtons(isPlaying);
                    PlaybackState state=audioService.getPlayerState();
                    if(state==PlaybackState.Playing){
                        updateSeekBar();
                        resumeProgressIndicator();
                        setStatus(resolveStatus(getCurrentUrl(), CacheStatus.PLAYING));
                    }else if(state==PlaybackState.Paused){
                        pauseProgressIndicator();
                        setStatus(CacheStatus.PAUSED);
                    }else if(state==PlaybackState.Stopped){
                        resetProgress();
                        resumeProgressIndicator();
                        setStatus(resolveStatus(getCurrentUrl(), CacheStatus.STOPPED));
                    }else if(state==PlaybackState.Preparing){
                        resumeProgressIndicator();
                        if(playlist!=null){
                            AudioItem curItem = playlist.getItem(trackIndex);
                            if(curItem!=null && curItem.isRemote() && (cacheService==null || !cacheService.isCached(curItem.getUri()))){
                                setStatusText(getString(R.string.buffering));
                            }
                        }
                    }
                }

                // One analytics event is sent per track shown, labelled with the activity title
                // for themeIndex.
                Analytics.trackEvent("Podcast ("+ActionBarHelper.getActivityTitle(this, themeIndex)+")", "Show Track", title);
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case DIALOG_LOADING:
                // Only the loading dialog gets extra preparation; other ids get only the base
                // behaviour.
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        Dialog dialog = null;
        switch(i) {
            case DIALOG_LOADING:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(i);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Handled ids return true; any other id is passed to the superclass and its result is
        // returned.
        boolean result = true;
        switch(item.getItemId()) {
            case MENUITEM_STREAM_ONLY:
                playWithMode(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast376");
                break;

            case MENUITEM_DOWNLOAD_CACHE:
                if (cacheService != null) {
                    // The third argument is false here and true in the play-from-cache case,
                    // matching the AUTOPLAY extra of the intent fallback. With true, the cache
                    // receiver starts playback on DOWNLOADED.
                    cacheService.download(getCurrentUrl(), false, false);
                } else {
                    // Unbound fallback: a DOWNLOAD intent started on AudioCacheService carries the
                    // same URL and autoplay flag.
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",null,getApplicationContext(),AudioCacheService.class);
                    String url = getCurrentUrl();
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI",url);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY",false);
                    startService(downloadIntent);
                }
                break;

            case MENUITEM_CANCEL_DOWNLOAD:
                if (cacheService != null) {
                    String url = getCurrentUrl();
                    // Cancelling needs the bound service; there is no intent fallback, so the item
                    // does nothing before binding.
                    cacheService.cancelDownload(url);
                }
                break;

            case MENUITEM_PLAY_CACHE:
                if (cacheService != null) {
                    String url = getCurrentUrl();
                    cacheService.download(url, false, true);
                } else {
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",null,getApplicationContext(),AudioCacheService.class);
                    String url = getCurrentUrl();
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI",url);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY",true);
                    startService(downloadIntent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast376");
                break;

            case MENUITEM_PLAY_EITHER:
                playWithMode(streamMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast376");
                break;

            case MENUITEM_PAUSE:
                // Pause is sent only when the service is playing this screen's track from this
                // playlist.
                if (isCurrentPlayingTrack()) {
                    pausePlayback();
                }
                break;

            case MENUITEM_STOP:
                if (isPlaylistPlaying()) {
                    Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(),AudioService.class);
                    startService(stopIntent);
                }
                break;

            case MENUITEM_FF:
                if (isPlaylistPlaying()) {
                    // isPlaylistPlaying guarantees audioService is non-null here. The stored
                    // progress cleared is that of the playlist's current item. The seek bar and
                    // time text are reset only when that item is also the track on screen.
                    audioService.seekTo(0);
                    if ((cacheService != null) && (playlist != null)) {
                        AudioItem curTrack = playlist.getCurrentItem();
                        if (curTrack != null)
                            cacheService.setProgress(curTrack.getUri(), 0);
                    }

                    if (getSeekBar() != null && isCurrentPlayingTrack()) {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                break;

            case MENUITEM_DELETE:
                if (cacheService != null) {
                    // Deletion goes through the bound cache service when present, else through a
                    // DELETE intent; in both cases the cache broadcasts DELETED, which the cache
                    // receiver turns into status text and a toast.
                    cacheService.deleteItem(getCurrentUrl());
                } else {
                    Intent deleteItemIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE",null,getApplicationContext(),AudioCacheService.class);
                    deleteItemIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI",getCurrentUrl());
                    startService(deleteItemIntent);
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }


    /**
     * True only when the cache service is bound and the URL's status is none of QUEUED,
     * DOWNLOADING, DOWNLOADED or PLAYING. For example, NONE, CANCELLED and ERROR all return true,
     * and an unbound cache returns false.
     */
    private boolean isDownloadable(String url) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(url);

            if ((status != CacheStatus.QUEUED) &&
                    (status != CacheStatus.DOWNLOADING) &&
                    (status != CacheStatus.DOWNLOADED) &&
                    (status != CacheStatus.PLAYING))
                result = true;
        }

        return result;
    }

    /**
     * True only for QUEUED or DOWNLOADING; an unbound cache returns false.
     */
    private boolean isQueuedOrDownloading(String url) {
        boolean result = false;
        if (cacheService != null) {
            CacheStatus status = cacheService.getStatus(url);

            if ((status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING))
                result = true;
        }

        return result;
    }

    /**
     * Means the audio service holds a playlist from the same source as this screen's, not that
     * audio is currently sounding.
     */
    private boolean isPlaylistPlaying() {
        if ((audioService != null) && (playlist != null) && playlist.isSameSource(audioService.getPlaylist()))
            return true;
        else
            return false;
    }

    /**
     * Adds to isPlaylistPlaying the requirement that the service's track index equals the one
     * shown here.
     */
    private boolean isCurrentPlayingTrack() {
        if ((audioService != null) && (playlist != null) && playlist.isSameSource(audioService.getPlaylist()) && (audioService.getTrackIndex() == trackIndex))
            return true;
        else
            return false;
    }

    /**
     * Chooses how to play the shown track. Live streams and local files play directly. A cached
     * remote track plays from the cache. An uncached remote track streams when mode is STREAM;
     * otherwise it is downloaded with autoplay, and the cache receiver starts playback when the
     * download finishes. With no playlist or an invalid trackIndex nothing happens.
     */
    private void playWithMode(PlayMode mode) {
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            if (audioService != null) {
                // The service gets this playlist before PLAY is sent, so the TRACK_INDEX extra
                // refers to the same list.
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setManualControl(true);
            }

            AudioItem track = playlist.getItem(trackIndex);
            if (track != null) {
                if (track.isLiveStream() || track.isLocalFile()) {
                    // play directly, without going through the cache
                    Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",null,getApplicationContext(),AudioService.class);
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    // Playback starts where the seek bar stands, which is either restored progress
                    // or where the user dragged it. The same position is saved in the cache for
                    // this URL.
                    int startingPosition = getSeekProgress();
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", startingPosition);
                    if (cacheService != null) {
                        cacheService.setProgress(track.getUri(), startingPosition);
                    }
                    setStatus(CacheStatus.PLAYING);
                    startAndBind(playIntent);
                } else if (!track.isLiveStream() && track.isRemote()) {
                    if (cacheService != null) {
                        if (cacheService.isCached(track.getUri())) {
                            Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",null,getApplicationContext(),AudioService.class);
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                            int startingPosition = getSeekProgress();
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", startingPosition);
                            cacheService.setProgress(track.getUri(), startingPosition);
                            // The label says STREAMING when the service is already streaming this
                            // very file, and PLAYING otherwise.
                            if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                setStatus(CacheStatus.STREAMING);
                            } else
                                setStatus(CacheStatus.PLAYING);

                            startAndBind(playIntent);
                        } else if (mode == PlayMode.STREAM) {
                            Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY",null,getApplicationContext(),AudioService.class);
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                            int startingPosition = getSeekProgress();
                            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", startingPosition);
                            cacheService.setProgress(track.getUri(), startingPosition);
                            // In stream mode the label is PLAYING only if the service is already
                            // playing this file from local storage; otherwise it is STREAMING.
                            if ((audioService != null) && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
                                setStatus(CacheStatus.PLAYING);
                            } else
                                setStatus(CacheStatus.STREAMING);

                            startAndBind(playIntent);
                        } else if (isDownloadable(track.getUri())) {
                            String url = track.getUri();
                            if (url != null && url.length() > 0) {
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    // The seek position is stored before the download begins, so
                                    // it is kept with the entry.
                                    cacheService.setProgress(track.getUri(), getSeekProgress());
                                    // A false result from download means the request did not
                                    // start, and the user gets a toast.
                                    if (!cacheService.download(url, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                    }
                                } else
                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();

                            }
                        }
                    } else {
                        // A remote track cannot be played, streamed or downloaded without the
                        // cache service, so only an error toast is shown.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        // The four items are kept so onPrepareOptionsMenu, updateMenuItems and updateGotoItem can
        // change their visibility later.
        gotoItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);

        if(shareEnabled){
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sharePrvdr = (ShareActionProvider)shareItem.getActionProvider();
                sharePrvdr.setShareHistoryFileName("share_history.xml");

                String theShareText = "";
                String theShareIntroductionText = getTitle().toString();

                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        String itemTitle = track.getTitle();
                        String itemArtist = track.getArtist();
                        String itemCollection = track.getAlbum();
                        String pubDate = track.getDate();

                        boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
                        boolean hasCollection = itemCollection != null  && itemCollection.length() > 0;
                        boolean hasPubDate = pubDate != null && pubDate.length() > 0;

                        // Extra details go in parentheses after the title. For example, artist
                        // "A", collection "C" and a parseable date give "Title (A, C, date)".
                        // Collection and date alone give "Title (C, date)". A date alone gives
                        // "Title (date)". A date that fails to parse is simply left out.
                        if (hasArtist || hasCollection || hasPubDate) {
                            itemTitle += " (";
                            if (hasArtist) {
                                itemTitle += itemArtist;
                                if (hasCollection) {
                                    itemTitle += ", " + itemCollection;
                                }
                                if (hasPubDate) {
                                    Date parsedDate = DateParser.parse(pubDate);
                                    if (parsedDate != null) {
                                        String dateText = DateUtils.formatDateTime(this, parsedDate.getTime(), (DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                        itemTitle += ", " + dateText;
                                    }
                                }
                            } else if (hasCollection) {
                                itemTitle += itemCollection;
                                if (hasPubDate) {
                                    Date parsedDate = DateParser.parse(pubDate);
                                    if (parsedDate != null) {
                                        String dateText = DateUtils.formatDateTime(this, parsedDate.getTime(), (DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                        itemTitle += ", " + dateText;
                                    }
                                }
                            } else if (hasPubDate) {
                                Date parsedDate = DateParser.parse(pubDate);
                                if (parsedDate != null) {
                                    String dateText = DateUtils.formatDateTime(this, parsedDate.getTime(), (DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE));
                                    itemTitle += dateText;
                                }
                            }
                            itemTitle += ")";
                        }
                        // The share text ends with a space and the track's URI after the title and
                        // details.
                        theShareText = itemTitle + " ";
                        theShareText += track.getUri();
                    }
                } else {
                    // Without a playlist the activity title is shared instead.
                    theShareText = theShareIntroductionText;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareTitle = getString(R.string.listening_to, theShareText);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
                sharePrvdr.setShareIntent(shareIntent);
            }
        }

        else menu.removeItem(R.id.share);

        // ActionBarHelper's own items are added after this screen's items.
        ActionBarHelper.addMenuItems(inflater, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (cacheService != null && playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                boolean hide=false;
                // hide is true for a remote track that is not cached. That case offers download,
                // cancel and stream; the other case, cached or local, offers play, pause and stop.
                if(track!=null && track.isRemote() && !cacheService.isCached(getCurrentUrl())){
                    hide=true;
                }
                if (hide) {
                    // Both download items need downloadMenuEnabled and a status that
                    // isDownloadable accepts.
                    if(downloadMenuEnabled && isDownloadable(getCurrentUrl())){
                        addMenuItem(menu, MENUITEM_PLAY_CACHE, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, MENUITEM_DOWNLOAD_CACHE, R.string.audio_context_menu_download);
                    }
                    if(isQueuedOrDownloading(getCurrentUrl())){
                        addMenuItem(menu,MENUITEM_CANCEL_DOWNLOAD,R.string.audio_context_menu_cancel_download);
                    }
                    CacheStatus curStatus = resolveStatus(getCurrentUrl(), CacheStatus.NONE);
                    // Stream-only is offered unless the resolved status is STREAMING, DOWNLOADING,
                    // DOWNLOADED, PLAYING or PAUSED. NONE, used when the cache has no status,
                    // counts as streamable.
                    boolean isDownloadable = (curStatus != CacheStatus.STREAMING) && (curStatus != CacheStatus.DOWNLOADING) && (curStatus != CacheStatus.DOWNLOADED) && (curStatus != CacheStatus.PLAYING) && (curStatus != CacheStatus.PAUSED);
                    if (isDownloadable) {
                        addMenuItem(menu, MENUITEM_STREAM_ONLY, R.string.audio_context_menu_stream);
                    }
                    boolean isPlaying=false;
                    if(audioService!=null){
                        isPlaying=audioService.isPlaying();
                    }
                    if(isCurrentPlayingTrack() && isPlaying){
                        addMenuItem(menu, MENUITEM_PAUSE, R.string.audio_context_menu_pause);
                    }
                    boolean isActive=false;
                    if(audioService!=null){
                        isActive=audioService.isPlaying() || audioService.isPaused();
                    }
                    if(isCurrentPlayingTrack() && isActive){
                        addMenuItem(menu, MENUITEM_STOP, R.string.audio_context_menu_stop);
                    }
                } else {
                    // Play is offered unless this screen's track is the one currently playing; in
                    // that case pause is offered instead.
                    if(audioService!=null){
                        if(!(isCurrentPlayingTrack() && audioService.isPlaying())){
                            addMenuItem(menu, MENUITEM_PLAY_EITHER, R.string.audio_context_menu_play);
                        }
                        if(isCurrentPlayingTrack() && audioService.isPlaying()){
                            addMenuItem(menu, MENUITEM_PAUSE, R.string.audio_context_menu_pause);
                        }
                        boolean isPlaying=audioService.isPlaying() || audioService.isPaused();
                        if(isCurrentPlayingTrack() && isPlaying){
                            addMenuItem(menu, MENUITEM_STOP, R.string.audio_context_menu_stop);
                        }
                    }else{
                        // Here audioService is null, so isCurrentPlayingTrack() is false and the
                        // && stops before audioService.isPlaying(); the play item is always added.
                        if(!(isCurrentPlayingTrack() && audioService.isPlaying())){
                            addMenuItem(menu, MENUITEM_PLAY_EITHER, R.string.audio_context_menu_play);
                        }
                    }
                }
                // Rewind appears only when the seek bar shows a position above zero. seekBar is
                // null after onStop until something re-fetches it, and then the item is left out.
                if (seekBar != null && seekBar.getProgress() > 0)
                    addMenuItem(menu, MENUITEM_FF, R.string.audio_context_menu_rewind);
                // Delete is offered only when the cache holds this URL.
                if (cacheService.isCached(getCurrentUrl()))
                    addMenuItem(menu, MENUITEM_DELETE, R.string.audio_context_menu_delete);
            }
        }
    }

    private static void addMenuItem(ContextMenu menu, int itemId, int descriptionId) {
        // Adding an id that is already in the menu is skipped, so an item never appears twice.
        if (menu.findItem(itemId) == null)
            menu.add(Menu.NONE, itemId, Menu.NONE, descriptionId);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The goto item shows only when the service holds this playlist, the playlist's current
        // index is not -1, and that index differs from the one on screen. For example, trackIndex
        // 2 with current index 4 shows it.
        if (gotoItem != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean isPlaylistPlaying = playlist.isSameSource(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                gotoItem.setVisible((isPlaylistPlaying) && (currentTrackIndex != -1) && (currentTrackIndex != trackIndex));
            } else {
                gotoItem.setVisible(false);
            }
        }

        // Here cancel is shown for both QUEUED and DOWNLOADING. With no cache service, no
        // playlist, or downloads disabled, all three items are hidden.
        if (downloadMenuEnabled && cacheService != null && playlist != null) {
            String url = getCurrentUrl();
            AudioItem track = playlist.getItem(trackIndex);
            boolean hide = false;
            if (track != null && track.isRemote() && !cacheService.isCached(url)){
                hide = true;
            }
            if (downloadItem != null) {
                downloadItem.setVisible(hide && isDownloadable(url));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(hide && isQueuedOrDownloading(url));
            }

            if (deleteItem != null) {
                deleteItem.setVisible(track != null && track.isRemote() && cacheService.isCached(getCurrentUrl()));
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.download:
                if (cacheService != null) {
                    String url = getCurrentUrl();
                    cacheService.download(url,false,false);
                } else{
                    Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",null,getApplicationContext(),AudioCacheService.class);
                    String url = getCurrentUrl();
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI",url);
                    downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY",false);
                    startService(downloadIntent);
                }
                // Each case this screen handles returns true; only the default case can return
                // false.
                result = true;
                break;

            case R.id.cancel_download:
                if (cacheService != null) {
                    String url = getCurrentUrl();
                    cacheService.cancelDownload(url);
                }
                result = true;
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    int currentTrack = playlist.getCurrentIndex();
                    // An index of -1 means the playlist has no current track, so a toast is shown
                    // instead of loading one.
                    if (currentTrack != -1) {
                        loadTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;

            case R.id.rewind:
                if (isPlaylistPlaying()) {
                    audioService.seekTo(0);
                    if ((cacheService != null) && (playlist != null)) {
                        AudioItem curTrack = playlist.getCurrentItem();
                        if (curTrack != null)
                            cacheService.setProgress(curTrack.getUri(), 0);
                    }

                    if (getSeekBar() != null && isCurrentPlayingTrack()) {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                }
                result = true;
                break;

            case R.id.preferences:
                // A play mode changed in preferences takes effect on the next onStart, which
                // re-reads it.
                startActivity(new Intent(Podcast376_Episode.this, PodcastPreferences.class));
                result = true;
                break;

            case R.id.delete:
                if (cacheService != null) {
                    cacheService.deleteItem(getCurrentUrl());
                } else {
                    Intent deleteItemIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE",null,getApplicationContext(),AudioCacheService.class);
                    deleteItemIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI",getCurrentUrl());
                    startService(deleteItemIntent);
                }
                result = true;
                break;

            case R.id.stop:
                if (isPlaylistPlaying()) {
                    // Stop goes through a STOP intent rather than a direct call, and is sent only
                    // while the service holds this playlist.
                    Intent stopIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP",null,getApplicationContext(),AudioService.class);
                    startService(stopIntent);
                }
                result = true;
                break;

            default:
                // Unhandled items go to ActionBarHelper first and only then to the superclass.
                if (ActionBarHelper.handleMenuItem(this, item)) {
                    result = true;
                } else {
                    result = super.onOptionsItemSelected(item);
                }
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before finish() closes the screen.
        LifecycleTracker.onBackPressed(this);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The key "Track" is the one onCreate reads back.
        outState.putInt("Track", trackIndex);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    private class PauseClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The cache entry is marked PAUSED before the PAUSE intent goes out; pausePlayback
            // below does the same, for the context-menu path.
            if ((audioService != null) && (playlist != null) && isCurrentPlayingTrack()) {
                if (cacheService != null) {
                    String currentFile = getCurrentUrl();
                    cacheService.setStatus(currentFile, CacheStatus.PAUSED);
                }

                Intent pauseIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE",null,getApplicationContext(),AudioService.class);
                startService(pauseIntent);
            }
        }
    }

    private class PlayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Below Gingerbread a tap on play opens the context menu, whose items choose the mode;
            // newer versions play at once with the preferred streamMode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                registerForContextMenu(view);
                if (view != null)
                    Podcast376_Episode.this.openContextMenu(view);
            } else {
                playWithMode(streamMode);
            }
        }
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

    /**
     * Exactly one of play and pause is visible. Tapping the button row goes to the pause listener
     * while playing and to the play listener otherwise.
     */
    final void updatePlayButtons(boolean isPlaying) {
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (buttonsView == null)
            buttonsView = findViewById(R.id.buttons);

        if (buttonsView != null) {
            buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
        }

        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Zeroes the seek bar, fetching it if needed, and resets the elapsed time to "0:00" even when
     * the seek bar is missing.
     */
    final void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setTimeCurrent("0:00");
    }

    private void setTimeTotal(String newTime) {
        if (timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null)
            timeTotal.setText(newTime);
    }

    final void setTimeCurrent(String newTime) {
        if (timeCurrent == null) {
            timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(newTime);
        }
    }

    final void pauseProgressIndicator() {
        // This method starts the repeating progress timer; it is called for the Paused state.
        if (progressTimer != null)
            progressTimer.start();
    }

    final void resumeProgressIndicator() {
        // This method stops the repeating progress timer and makes the elapsed time visible. It
        // does nothing until timeCurrent has been looked up by setTimeCurrent.
        if ((progressTimer != null) && (timeCurrent != null)) {
            progressTimer.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        // Fetches the playlist if needed and loads a track: the saved or current index first, the
        // start intent's TRACK_INDEX otherwise. It then reads the play mode, binds both services
        // unless already bound or binding, registers the three receivers, and refreshes the seek
        // bar. The receivers are created only when their fields are null, and onStop nulls them,
        // so each start and stop pair registers and unregisters each receiver once.
        super.onStart();

        LifecycleTracker.onStart(this);

        if (playlist == null) {
            playlist = Podcast376_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast376_PlaylistManager.getCurrentPlaylist();
        }

        if ((playlist != null)) {
            if (trackIndex != -1) {
                loadTrack(trackIndex);
            } else {
                Intent startIntent = getIntent();
                if (startIntent != null) {
                    int newTrackIndex = startIntent.getIntExtra("TRACK_INDEX", -1);
                    if (newTrackIndex != -1)
                        loadTrack(newTrackIndex);
                }
            }
        }

        streamMode = PodcastPreferences.getPlayMode(this);

        if ((!audioBound) && (!audioBinding)) {
            audioBinding = true;
            // The START intent carries player type 2 and is used only for binding.
            // BIND_AUTO_CREATE creates the service if it is not running.
            Intent startIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START",null,getApplicationContext(),AudioService.class);
            startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheBound && !cacheBinding) {
            cacheBinding = true;
            bindService(new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START",null,getApplicationContext(),AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast376_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (downloaderReceiver == null) {
            IntentFilter downloaderFilter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
            downloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
            downloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
            downloaderFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new Podcast376_Episode$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerReceiver(downloaderReceiver, downloaderFilter);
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
            cacheReceiver = new Podcast376_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheFilter);
            }
        }

        // On a fresh start the services are usually not bound yet, so this mainly re-fetches the
        // seek bar. The full sync happens later, through the broadcasts and startAndBind.
        updateSeekBar();

        Analytics.startSession(this, "Podcast Episode");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (cacheService != null) {
            // The cache is saved under CACHE_FILENAME, directly when bound and through a
            // SAVE_CACHE intent otherwise.
            cacheService.startSaving(CACHE_FILENAME);
        } else {
            Intent saveCacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE",null,getApplicationContext(),AudioCacheService.class);
            saveCacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", CACHE_FILENAME);
            startService(saveCacheIntent);
        }

        // A pending bind is undone too, so the next onStart binds again.
        if (audioBound || audioBinding) {
            unbindService(audioConnection);
            audioBound = false;
            audioBinding = false;
            // Nulling the service makes every handler and menu method treat it as unbound until
            // the next onStart binds again.
            audioService = null;
        }

        if (cacheBound || cacheBinding) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBinding = false;
            cacheService = null;
        }

        // Receivers are unregistered and nulled so onStart creates and registers fresh ones.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // These cached views are dropped and looked up again lazily by setStatus, getSeekBar and
        // updateSeekBar.
        statusText = null;
        seekBar = null;

        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    void startAndBind(Intent playIntent) {
        // The service is started before binding, so playback does not depend on this activity
        // staying bound. When already bound, the seek bar is synced at once.
        startService(playIntent);
        if (!audioBound) {
            audioBinding = true;
            bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateSeekBar();
        }
    }

    final CacheStatus resolveStatus(String url, CacheStatus defaultStatus) {
        // The cache service's status wins unless it is NONE or the service is unbound, and then
        // defaultStatus is returned. For example, a DOWNLOADED entry stays DOWNLOADED even when
        // PLAYING is passed.
        CacheStatus status;
        if (cacheService != null) {
            status = cacheService.getStatus(url);
        } else {
            status = CacheStatus.NONE;
        }

        if (status == CacheStatus.NONE) {
            status = defaultStatus;
        }

        return status;
    }

    final void setStatus(CacheStatus newStatus) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null) {
            // STOPPED and READY clear the status line; every other status shows its label.
            if ((newStatus != CacheStatus.STOPPED) && (newStatus != CacheStatus.READY))
                statusText.setText(newStatus.getLabel(this));
            else
                statusText.setText("");
        }
    }

    final void setStatusText(String newText) {
        if (statusText == null)
            statusText = (TextView)findViewById(R.id.status_text);
        if (statusText != null)
            statusText.setText(newText);
    }

    final String getCurrentUrl() {
        // Returns "" when there is no playlist or no item at trackIndex. The receivers check for a
        // non-empty URL first, so "" never matches a broadcast.
        if (playlist != null) {
            AudioItem item = playlist.getItem(trackIndex);
            return item != null ? item.getUri() : "";
        } else {
            return "";
        }
    }

    final boolean isCurrentFile(String filename) {
        // A null or empty name never counts as the current file.
        return ((filename != null) && (filename.length() > 0) && filename.equals(getCurrentUrl()));
    }

    final SeekBar getSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);

        return seekBar;
    }

    private int getSeekProgress() {
        // Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
        return (getSeekBar() != null ? seekBar.getProgress() : 0);
    }

    final void pausePlayback() {
        if ((audioService != null) && (playlist != null) && isCurrentPlayingTrack()) {
            if (cacheService != null) {
                String currentFile = getCurrentUrl();
                cacheService.setStatus(currentFile, CacheStatus.PAUSED);
            }

            Intent pauseIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE",null,getApplicationContext(),AudioService.class);
            startService(pauseIntent);
        }
    }

    final void restoreProgress(String filename) {
        // Only a stored progress above zero is applied; zero or an unbound cache leaves the seek
        // bar and time text as they are.
        if (cacheService != null) {
            int previousProgress = cacheService.getProgress(filename);
            if (previousProgress > 0) {
                if (getSeekBar() != null) {
                    seekBar.setProgress(previousProgress);
                    setTimeCurrent(TimeFormatter.formatMillis(previousProgress));
                }
            }
        }
    }

    /**
     * Always re-fetches the seek bar. When the service is prepared and on this track, the bar
     * takes the live duration and position, and a one-second progress update is posted if audio is
     * playing. Otherwise the bar shows the cache's stored progress, or zero. The change listener
     * and play buttons are set only while the audio service is bound.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null) {
                boolean isCurrentPlaylist = playlist != null && playlist.isSameSource(audioService.getPlaylist());
                boolean isCurrentTrack = isCurrentPlaylist && (audioService.getTrackIndex() == trackIndex);
                if (audioService.isPrepared() && isCurrentTrack) {
                    // The live duration replaces the max that loadTrack derived from the item's
                    // duration in seconds.
                    seekBar.setMax(audioService.getDuration());
                    int pos = audioService.getPosition();
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setTimeCurrent(TimeFormatter.formatMillis(pos));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration > 0) {
                        setTimeTotal(TimeFormatter.formatMillis(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    AudioItem currentItem = null;
                    if (playlist != null)
                        currentItem = playlist.getItem(trackIndex);
                    if (cacheService != null && currentItem != null) {
                        int previousProgress = cacheService.getProgress(currentItem.getUri());
                        if (previousProgress > 0) {
                            seekBar.setProgress(previousProgress);

                            setTimeCurrent(TimeFormatter.formatMillis(previousProgress));
                        } else {
                            seekBar.setProgress(0);

                            setTimeCurrent("0:00");
                        }
                    } else {
                        // With no cache service or no item the bar is zeroed but the elapsed-time
                        // text is left unchanged.
                        seekBar.setProgress(0);
                    }
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));

                // The pause button shows only when the service is playing and it is this screen's
                // track.
                updatePlayButtons(audioService.isPlaying() && isCurrentTrack);
            }
        }
    }

    final void refreshStatus(String filename) {
        if (cacheService != null) {
            // Does nothing while the cache service is unbound, so the status line keeps its
            // previous text.
            CacheStatus status = cacheService.getStatus(filename);
            setStatus(status);
        }
    }

    final void updateGotoItem() {
        if (gotoItem != null) {
            // The menu is invalidated only when visibility actually changes, so the call made on
            // every Playing broadcast is cheap otherwise.
            final boolean isVisible = gotoItem.isVisible();
            boolean shouldBeVisible = false;

            if ((audioService != null) && (trackIndex != -1)) {
                shouldBeVisible = isPlaylistPlaying() && (playlist == null || playlist.getCurrentIndex() != trackIndex);
            }

            if (isVisible != shouldBeVisible) {
                gotoItem.setVisible(shouldBeVisible);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Recomputes the download, cancel and delete items the same way onPrepareOptionsMenu does,
     * changing only items whose visibility differs and invalidating the menu once at the end.
     * Without a bound cache service or a playlist, all three are hidden.
     */
    final void updateMenuItems() {
        if ((cacheService != null) && (playlist != null)) {
            String url = getCurrentUrl();
            AudioItem track = playlist.getItem(trackIndex);
            boolean hide = false;
            boolean hasInvalidatedOptionsMenu = false;

            if ((track != null) && track.isRemote() && !cacheService.isCached(url)) {
                hide = true;
            }


            if (downloadItem != null) {
                final boolean isVisible = downloadItem.isVisible();
                boolean shouldBeVisible =  false;

                if ((hide) && (isDownloadable(url))) {
                    shouldBeVisible = true;
                }

                if (isVisible != shouldBeVisible) {
                    downloadItem.setVisible(shouldBeVisible);
                    hasInvalidatedOptionsMenu = true;
                }
            }

            if (cancelDownloadItem != null) {
                final boolean isVisible = cancelDownloadItem.isVisible();
                boolean shouldBeVisible = false;

                // Here cancel is shown only for DOWNLOADING; onPrepareOptionsMenu also shows it
                // for QUEUED, and it runs again after any invalidation.
                if ((hide) && (cacheService != null) && (cacheService.getStatus(url) == CacheStatus.DOWNLOADING)) {
                    shouldBeVisible = true;
                }

                if (isVisible != shouldBeVisible) {
                    cancelDownloadItem.setVisible(shouldBeVisible);
                    hasInvalidatedOptionsMenu = true;
                }
            }


            if (deleteItem != null) {
                final boolean isVisible = deleteItem.isVisible();
                // Delete is shown only for a remote track that the cache holds.
                boolean shouldBeVisible = (track != null) && track.isRemote() && cacheService.isCached(getCurrentUrl());

                if (isVisible != shouldBeVisible) {
                    deleteItem.setVisible(shouldBeVisible);
                    hasInvalidatedOptionsMenu = true;
                }
            }


            if (hasInvalidatedOptionsMenu)
                invalidateOptionsMenu();
        } else {
            boolean hasInvalidatedOptionsMenu = false;

            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    hasInvalidatedOptionsMenu = true;
                }
            }


            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    hasInvalidatedOptionsMenu = true;
                }
            }


            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    hasInvalidatedOptionsMenu = true;
                }
            }


            if (hasInvalidatedOptionsMenu)
                invalidateOptionsMenu();
        }
    }
}
