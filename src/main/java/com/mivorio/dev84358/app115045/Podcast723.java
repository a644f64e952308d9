/*
 * A list screen for one podcast's episodes. Its playlist is either built straight from resource
 * arrays or loaded and expanded by the playlist manager service, then shown through a
 * PlaylistAdapter. Playback and downloads go through two bound services, AudioService and
 * AudioCacheService. Commands are sent as action intents with startService, while the bound
 * instances take direct calls such as setPlaylist and applyPlaylist. onStart binds both services
 * and registers four broadcast receivers, and onStop releases them again; the receivers write back
 * into this activity's package-private fields (playlist, audioService, seekBar, cacheSyncTask).
 * Track info dialog data, refresh progress flags and the list scroll position are kept across
 * recreation through the instance state bundle.
 */
package com.mivorio.dev84358.app115045;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast723 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Action bar theme index; -1 until onCreate reads it from ActionBarHelper, and it is read only
     * once per instance.
     */
    int themeId = -1;
    /**
     * The playlist shown in the list. It stays null until onCreate builds it or the playlist
     * manager receiver installs a loaded or expanded one.
     */
    Playlist playlist;
    AudioCacheMap audioCacheMap;

    private ImageView backgroundView;

    private MenuItem refreshMenuItem;
    /**
     * Rotation of the default display, read once in onCreate; -1 when no display was returned.
     */
    private int displayRotation = -1;

    private PlayMode playMode = PlayMode.STREAM;
    private Toast toast = null;
    private String statusText;
    TextView currentTimeView;
    // Whether the next blink shows the time view
    boolean blinkShown;
    private TextView trackTitleView;

    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    // Fields related to getTrackInfo
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running track info lookup; onDestroy cancels it so the lookup stops with the activity.
     */
    Cancellable trackInfoTask;
    /**
     * The item whose track info is being fetched. It is saved in the instance state, and onCreate
     * treats its presence as a lookup to resume (restoredFromBundle).
     */
    AudioItem trackInfoItem;

    /**
     * The bound playback service instance, or null; onDestroy clears it.
     */
    AudioService audioService;
    /**
     * serviceBound and serviceBinding together stop a second bind while one is done or pending,
     * and onStop unbinds when either is set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    SeekBar seekBar;

    /**
     * Switches for context and menu actions: the ringtone, notification and alarm groups only act
     * when their flag is set, contextShareEnabled controls the context share entry, and
     * shareActionEnabled controls the share action in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean contextShareEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * id3Enabled is not read by any method of this class.
     */
    boolean id3Enabled = false;

    // Set when playback should be synced once the list has been set up
    boolean pendingPlaybackSync;

    /**
     * Static, so one value for all instances; when false, the download entries are left out of
     * every context menu.
     */
    static boolean showDownloadOptions = true;

    @Override
    public void onClick(View v) {

        // Handles the transport buttons and the shuffle and repeat indicators, each matched by
        // view id.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play first hands this screen's playlist to the service so playback comes from
                // this list. It starts at the playlist's current index, or at 0 when there is no
                // playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intentPlay = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    if (playlist != null) {
                        intentPlay.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        intentPlay.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", 0);
                    }
                    
                    intentPlay.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    startService(intentPlay);

                    Analytics.trackEvent("Podcast", "Play", "Podcast723");

                }
            } else if (id == R.id.pause) {
                // Pause and stop do nothing until the service is bound.
                if (audioService != null) {
                    Intent intentPause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intentPause);

                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intentStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intentStop);

                }
            } else if (id == R.id.prev) {
                // When the service is playing this list it moves to the other track itself.
                // Otherwise only the playlist's current index moves and the rows are redrawn, so
                // the highlight changes without starting playback.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);

                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                }
            } else if (id == R.id.next) {

                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);

                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Both branches only create a local value; nothing is applied to the playlist or
                // the service.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    PlayOrder mode = PlayOrder.SHUFFLE;

                } else {
                    PlayOrder mode = PlayOrder.SEQUENTIAL;

                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from the stored value: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
                // and ALL_TRACKS back to OFF, with a toast naming the new mode each time.
                RepeatMode repeatMode = RepeatMode.stored(this);
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Sync task started by the cache receiver when the cache data file loads; onStop cancels it
     * and drops the reference.
     */
    CacheSyncTask2 cacheSyncTask;

    @Override
    protected void onDestroy() {

        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        // Clearing both drawables lets the background images be released along with the activity.
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onPause() {

        LifecycleTracker.onPause(this);

        super.onPause();
        // Each pause writes the scroll position, the player state and the current track into the
        // activity's preferences; refreshList reads the scroll position back.
        saveListState();

        // Cleared on each pause, while onRetainNonConfigurationInstance sets it during a
        // configuration change.
        configRetained = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // The scroll state goes into both the field and the bundle; onRestoreInstanceState reloads
        // the field and onResume applies it once.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is recorded only while the track info dialog is showing;
        // onPrepareDialog scrolls back to it.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The spinner state is saved because the refresh menu item may not exist yet when the
        // activity is recreated; onCreateOptionsMenu shows the spinner once the item is there.
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");

    }

    final boolean isPlayingPlaylist() {

        boolean isPlaying;

        // True only when both the service and the playlist exist and the playlist has the same
        // source as the service's. The receivers and the prev and next buttons use this to tell
        // whether the service is playing this list.
        if (audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist())) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }

        return isPlaying;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The saved list state is applied once and then dropped, so a later resume without a fresh
        // save keeps the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // Only an expandable playlist is refreshed on restart: an EXPANDED manager state leads to
        // a new expansion, and a SAVED state to a load of the saved file.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();

            DataState state = Podcast723_PlaylistManager.getStatus(this);

            if (state == DataState.EXPANDED) {
                expandPlaylist();
            } else if (state == DataState.SAVED) {
                // Accept a saved playlist up to one day old
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Builds the share text for one item: the title, then the album, artist and date that are
     * present in brackets, then the URI, all wrapped in the listening_to string. For example a
     * title T with album A and no artist or date gives "T (A) " followed by the URI. An item with
     * no title gives just its URI, and a null item gives an empty string.
     */
    private String getTrackDisplayText(AudioItem item) {

        String title = "";

        if (item != null) {

            // Construct title

            title = item.getTitle();

            // Without a title the URI alone is used, and an empty URI leaves the text empty.
            if (title == null || title.length() <= 0) {
                title = item.getUri();

                if (title != null && title.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }

            } else {

                String album = item.getAlbum();
                String artist = item.getArtist();
                String lastPlayedStr = item.getDate();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasLastPlayed = (lastPlayedStr != null && lastPlayedStr.length() > 0);

                // The bracket is added only if at least one of album, artist or date is present,
                // and commas go only between the parts that exist.
                if (hasAlbum || hasArtist || hasLastPlayed) {
                    title += " (";

                    if (hasAlbum) {
                        title += album;

                        if (hasArtist) {
                            title += ", " + artist;
                        }

                        if (hasLastPlayed) {
                            // The stored date string is parsed by DateParser and shown as an
                            // abbreviated date without the time.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(lastPlayedStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }

                    } else if (hasArtist) {
                        title += artist;

                        if (hasLastPlayed) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(lastPlayedStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }

                    } else if (hasLastPlayed) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(lastPlayedStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }

                // Append the source URI
                if (title.length() > 0) {
                    title += " ";
                }

                title += item.getUri();
            }

        }

        // An empty text is returned as it is, so callers can detect it and fall back to the
        // activity title.
        return (title.length() > 0) ? getString(R.string.listening_to, title) : title;
    }

    // Set the given track index as one of the ringtone types
    private void setAsRingtone(int index, int ringtoneType) {

        // Setting a sound needs mounted external storage, a playlist and a valid item. Live
        // streams are refused, and the ringtone type is refused on a device whose phone type is
        // PHONE_TYPE_NONE. Otherwise SetRingtoneService gets the item, the playlist folder and the
        // type, and its result broadcasts arrive at SetRingtoneReceiver.
        String externalStatus = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(externalStatus)) {

            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }

                if (item != null) {
                    boolean isStream = item.getTrackType().isLiveStream();

                    if (isStream) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

                    } else {
                        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
                        // If no TelephonyManager is returned the condition is false and isPhone
                        // becomes true, so only a reported PHONE_TYPE_NONE blocks the ringtone
                        // type.
                        boolean isPhone = telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false : true;

                        if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                        } else {
                            Intent intentSetRingtone = new Intent(this, SetRingtoneService.class);

                            intentSetRingtone.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", item);
                            intentSetRingtone.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intentSetRingtone.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intentSetRingtone);

                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

            }
        } else {

            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

        }
    }

    private void startPlaylistLoad(long maxAgeMillis) {

        // Asks the playlist manager to load the saved JSON playlist with the given maximum age.
        // The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
        // an expansion.
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.action.LOAD", null, this, Podcast723_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast723_playlist.json");
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);

    }

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Main-thread handler; onPrepareDialog posts its error toasts through it.
     */
    private final Handler handler = new Handler();
    private ServiceConnection playbackConnection = new PlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    private RepeatingTask repeatingTask = new RepeatingTask(new ListBlinkTask(this));
    Runnable playbackProgressUpdater = new PlaybackProgressUpdater(this);
    /**
     * Added to a list position to get a playlist index, both for row clicks and for context menu
     * entries.
     */
    private int listOffset;

    // Download/cache related fields
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    private boolean audioCacheBinding;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Sets up the list for the current playlist: it creates the adapter the first time and
     * afterwards swaps the playlist and cache map into the existing one. It then restores the
     * saved scroll position and, if a playback sync is pending, starts playback.
     */
    void refreshList(ListView list) {

        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast723));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);

                    if (audioCacheService != null) {
                        adapter.setCacheMap(audioCacheService);
                    }

                }
            }

            SharedPreferences savedListState = getPreferences(MODE_PRIVATE);

            if (savedListState != null) {
                int listIndex = savedListState.getInt("listIndex", 0);
                int listTop = savedListState.getInt("listTop", 0);
                // The scroll position comes from the preferences saved in onPause or
                // saveListState, so a refresh after a load or expansion lands where the user last
                // was.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // A pending sync plays track 0 when the service is idle, or is paused on another list.
            // The flag is cleared once the playlist and service both exist, whether or not
            // playback started.
            if (pendingPlaybackSync && playlist != null && audioService != null) {
                boolean serviceIsOurUs = playlist.isSameSource(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !serviceIsOurUs)) {
                    playTrack(0);
                }

                pendingPlaybackSync = false;
            }
        }
    }

    private static final String DEFAULTS_NAME = "com.mivorio.dev84358.app115045.SoundBoardActivity";

    private static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Applies the mode to the bound service and the playlist, then persists its name under
     * REPEAT_MODE in the DEFAULTS_NAME preferences with a synchronous commit.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {

        if (audioService != null) {
            audioService.setRepeatMode(mode);

        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);

        }

        SharedPreferences preferences = this.getSharedPreferences(DEFAULTS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefEditor = preferences.edit();

            if (prefEditor != null) {
                prefEditor.putString(REPEAT_MODE, mode.name());
                prefEditor.commit();
            }
        }

        // Show toast message with new state, if we got one
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toastMessage != null && toastMessage.length() > 0) {
                // One Toast is reused and only its text is changed, so quick repeated taps replace
                // the message instead of queueing new toasts.
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if (toast != null) {
                    toast.setText(toastMessage);
                    toast.show();
                }
            }

        }
    }

    void setStatusText(String status) {

        // Kept in a field so onSaveInstanceState can carry the text across recreation.
        statusText = status;

        // The title view is looked up once and cached; playTrack and onStop clear the cache so the
        // next call looks it up again.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }

    }

    // Run when either service connects: the rows and the options menu then show the services' state
    static void updatePlayerViews(Podcast723 podcast) {
        // Redrawing the rows and rebuilding the menu lets the cache status, play state and the
        // current-track item reflect the newly bound services.
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        podcast.invalidateOptionsMenu();
    }

    // Shows a playback position, already formatted, in the time_current view
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    // Whether the downloaded file for the given URI exists in the cache
    boolean isDownloaded(String uri) {
        // False when the cache service is not bound or the URI is empty; otherwise it checks on
        // disk for the file at the path the cache service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    final void playTrack(int index) {
        // Set up the playlist

        if (playlist != null) {
            // The item is read from the list adapter, so this needs refreshList to have set an
            // adapter first.
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {

            // The service receives this playlist and is put under manual control before the PLAY
            // intent names the track index.
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                int progress = audioCacheService.getProgress(item.getUri());

                // A negative progress means there is no saved position, so no SEEK_TO extra is
                // sent and playback starts from the beginning.
                if (progress >= 0) {
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
                }
            }

            startService(intent);

            // Dropped so the next setStatusText looks the view up again.
            trackTitleView = null;

            // Bind to playback service
            if (!serviceBound) {

                // The bind reuses the PLAY intent; when the activity is already bound, the intent
                // only plays the track.
                serviceBinding = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    // Hands a replaced playlist to the audio service, keeping its current track where possible
    void syncServicePlaylist(Playlist newPlaylist) {
        // Keeps the service on the same track when a playlist is replaced by a new one of the same
        // source. With no service playlist, the new list is handed over as it is; with a different
        // source, the service keeps its own list.
        if (audioService != null && newPlaylist != null) {

            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {

                Playlist.prepareComparison();

                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    // Playlist changed
                    // Can we keep playing the same track?

                    if (!servicePlaylist.isSameSource(newPlaylist)) {
                        // Returns before setPlaylist, so the service stays on the other source's
                        // playlist.
                        return;
                    }

                    int servicePlaylistTrackIndex = servicePlaylist.getCurrentIndex();

                    // If the service's index is unset, or its item there is not the one playing,
                    // the playing item is looked up in the new list, first as an item and then by
                    // URI. For example, if the playing item sits at index 6 of the new list, the
                    // new list's current index becomes 6; if it is not found the index is -1,
                    // isValidIndex fails and the new list keeps its own index.
                    if (servicePlaylistTrackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(servicePlaylistTrackIndex), audioService.getCurrentItem())) {
                        // Current track item is not in the new playlist
                        AudioItem selectedItem = audioService.getCurrentItem();

                        if (selectedItem != null) {
                            servicePlaylistTrackIndex = newPlaylist.indexOfItem(selectedItem);

                            if (servicePlaylistTrackIndex == -1) {
                                // Look it up by its URI
                                servicePlaylistTrackIndex = newPlaylist.indexOfUri(selectedItem.getUri());
                            }

                        } else {
                            servicePlaylistTrackIndex = -1;

                        }
                    }

                    if (newPlaylist.isValidIndex(servicePlaylistTrackIndex)) {
                        newPlaylist.setCurrentIndex(servicePlaylistTrackIndex);

                    }
                }

                // The service's player state is copied so the rows show playing or paused for the
                // right item.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        default:
            // Only the three RingtoneManager types used by the context menu are accepted; any
            // other value throws.
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    // Start playlist expansion
    final void expandPlaylist() {

        // The base playlist is built without loading any resources and set as the manager's
        // current playlist. The manager then expands it from the resource arrays and saves it to
        // the JSON file, and the spinner stays up until PLAYLIST_EXPANDED or an ERROR broadcast
        // hides it.
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast723_PlaylistManager.class);

        Playlist basePlaylist = null;
        PlaylistExpander expander = new PlaylistExpander(this);
        basePlaylist = expander.setName("Podcast723/podcast_playlist_115045_84358_723").setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast723_Episode").build();

        if (basePlaylist != null) {
            Podcast723_PlaylistManager.setCurrentPlaylist(basePlaylist);

            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast723_track_files);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast723_track_titles);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast723_track_descriptions);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast723_track_types);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast723_playlist.json");
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();

        } else {
            // If no base playlist can be built, the existing playlist is shown again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final PlayOrder getShuffleMode() {
        PlayOrder mode = PlayOrder.SEQUENTIAL;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;

            }
        }

        return mode;
    }

    private void saveListState() {

        // Records the first visible row and its top offset in pixels. For example, row 12 scrolled
        // 30 px out of view gives listIndex 12 and listTop -30, which setSelectionFromTop restores
        // in refreshList.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefEditor = preferences.edit();

            if (prefEditor != null) {
                prefEditor.putInt("listIndex", listIndex);
                prefEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    // The player state is stored by its enum name, beside the current track index,
                    // which can be -1.
                    prefEditor.putString("playerState", playlist.getPlayerState().name());
                    prefEditor.putInt("currentTrack", playlist.getCurrentIndex());

                }
                prefEditor.commit();
            }
        }
    }

    int trackInfoScrollY;
    private boolean configRetained;

    private Intent buildShareIntent() {

        String shareText = "";

        // While the service is active the text is the now-playing text wrapped in listening_to,
        // unless that text is the no_track placeholder, followed by the playing item's URI.
        // Otherwise the current item of this playlist is used through getTrackDisplayText.
        if (audioService != null && audioService.isActive()) {

            String prefix = audioService.getNowPlayingText();

            if (prefix != null && prefix.length() > 0 && !prefix.equals(getString(R.string.no_track))) {
                prefix = getString(R.string.listening_to, prefix);
                shareText = prefix;
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null) {
                String description = item.getUri();

                if (shareText.length() > 0) {
                    shareText += " ";
                }

                shareText += description;
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = getTrackDisplayText(playlist.getCurrentItem());

        }

        // With nothing found the text falls back to "listening to" plus the activity title, so the
        // shared text is never empty.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    private boolean progressShowing;
    private boolean refreshNeeded;
    private boolean playlistExpandable;
    private Parcelable listState;

    private void showRefreshProgress() {

        // Once the menu item exists the spinner is shown at once. Before that, progressShowing
        // records the request and onCreateOptionsMenu shows the spinner when it creates the item.
        if (refreshMenuItem != null) {

            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;

        } else {

            progressShowing = true;

        }
    }

    final void hideRefreshProgress() {

        if (refreshMenuItem != null) {

            refreshMenuItem.setActionView(null);

        }

        // Cleared even without a menu item, so a pending spinner is not shown later.
        progressShowing = false;
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.action.SAVE", null, this, Podcast723_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast723_playlist.json");
        // The manager saves its static current playlist, so that playlist is set before the SAVE
        // intent is sent.
        Podcast723_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void startAudioService() {
        // Binding alone starts the service through BIND_AUTO_CREATE. The serviceBinding flag is
        // set before binding so a second call made before the connection arrives does nothing.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Create our analytics tracker
        Analytics.init((Context) this);

        // Set theme
        if (themeId == -1) {
            // The theme index is read only once; later recreations of this instance keep it.
            themeId = ActionBarHelper.getActivityIndex((Context) this);

        }

        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);

        }

        // Register for context menus on ListView
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);

        }

        // Restore saved state
        boolean restoredFromBundle = false;
        // Restores the track info lookup and dialog fields, the status line and the refresh flags
        // saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null) {
                // A saved item marks a track info lookup that was running when the activity was
                // recreated.
                restoredFromBundle = true;

            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);

            }

            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // No playback sync is pending at startup; refreshList only plays when this flag has been
        // set.
        pendingPlaybackSync = false;

        // When the manager is idle this instance chooses how to get its playlist. When the manager
        // is already loading or expanding, its broadcast will deliver the result instead.
        if (!Podcast723_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast723_track_types, R.array.Podcast723_track_files);

            if (playlistExpandable) {
                // A max age of 0 is passed while a track info lookup or dialog is being restored;
                // otherwise a saved playlist up to one day old is accepted.
                refreshNeeded = true;
                // Accept a saved playlist up to one day old
                startPlaylistLoad((restoredFromBundle || showingTrackInfo) ? 0L : 86400000L);

            } else {

                // Existing, static, playlist
                PlaylistExpander expander = new PlaylistExpander(this);

                // A static playlist is built directly from the four resource arrays, with manual
                // updates, repeat off and the current play order.
                playlist = expander.setName("Podcast723/podcast_playlist_115045_84358_723")
                        .loadResources(this, R.array.Podcast723_track_files, R.array.Podcast723_track_titles, R.array.Podcast723_track_descriptions,
                                R.array.Podcast723_track_types).setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast723_Episode").build();

                refreshList(listView); // Set up ListView

            }
        } else {

            // Check if this is a new instance coming back to us
            if (savedInstanceState == null) {
                // Only a brand new instance recomputes these flags; a recreated one keeps the
                // values restored from the bundle.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast723_track_types, R.array.Podcast723_track_files);
                refreshNeeded = playlistExpandable;

            }

            // A running expansion shows the spinner, or marks it pending until the menu exists.
            if (Podcast723_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the volume control stream type to STREAM_MUSIC.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AdHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay may return null, and then the rotation stays -1.
        Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            // Get the starting display rotation
            displayRotation = display.getRotation();

        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // Each entry uses the list position as its item id and the action as its group id: 11
        // download and play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18
        // rewind, 19 delete and 4 share. onContextItemSelected switches on the group and adds
        // listOffset back.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = listOffset + info.position;

        // Invalid positions get no header and no entries.
        if (playlist != null && playlist.isValidIndex(index)) {

            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            }

            if (audioCacheService != null) {

                // Remote items that are not cached yet get download, cancel and stream entries;
                // local or cached ones get play, pause, stop and delete.
                if (item != null && item.isRemote() && !item.isLocal() && audioCacheService.isCached(item.getUri()) == false) {

                    // Item is remote and not currently in the cache

                    if (showDownloadOptions) {
                        String fromUri = item.getUri();
                        CacheStatus status;
                        // A download is offered unless the item is queued, downloading, already
                        // downloaded or playing. Download-and-play additionally needs the item not
                        // to be streaming.
                        boolean downloadAvailable = audioCacheService != null
                                && (status = audioCacheService.getStatus(fromUri)) != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                                        && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;

                        // Are we able to download this item?
                        if (downloadAvailable) {
                            // Download-and-play is only offered when the item is not being streamed
                            if (!(audioCacheService.getStatus(item.getUri()) == CacheStatus.STREAMING)) {
                                menu.add(11, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);

                            }

                            // Add a menu option to just download this file
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);

                        }
                    }

                    // Add a menu option to cancel a download in progress, if appropriate
                    String fromUri = item.getUri();
                    // Cancel is offered only while the item's status is DOWNLOADING.
                    if (audioCacheService != null && audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);

                    }

                    // Add a menu option to stream the file, if not downloading already
                    fromUri = item.getUri();
                    CacheStatus status;
                    // Stream is offered unless the item is streaming, downloading, downloaded or
                    // playing.
                    if (audioCacheService != null
                            && (status = audioCacheService.getStatus(fromUri)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);

                    }

                    // If the item is the current item of the active playlist, we can pause, stop or rewind

                    boolean isCurrentItem = false;

                    // A row is the current item only when the service is playing this source and
                    // the row's index is the playlist's current index.
                    if (audioService != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        isCurrentItem = true;
                    }

                    if (isCurrentItem) {

                        if (audioService.isPlaying()) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        // Stop appears while playing or paused, and rewind also needs the service
                        // position to be past 0; once stopped, rewind depends on the progress
                        // saved in the cache.
                        if (audioService.isPlaying() || audioService.isPaused()) {
                            // We are playing or paused

                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);

                            }
                        } else {
                            // Stopped - is there a saved position to rewind?

                            int seekPosition = audioCacheService.getProgress(item.getUri());

                            if (seekPosition > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);

                            }
                        }
                    } else {

                        // Not the current item - is there a saved position to rewind?

                        int seekPosition = audioCacheService.getProgress(item.getUri());

                        if (seekPosition > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);

                        }
                    }
                } else {

                    // Item is local or already cached. Can we play it?

                    boolean isCurrentItem = false;

                    if (audioService != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        isCurrentItem = true;
                    }

                    // For local or cached items the playlist's own player state is used, which
                    // syncServicePlaylist copies from the service.
                    PlaybackState playbackState = playlist.getPlayerState();

                    // Play is hidden only for the current row while it is playing.
                    if (!isCurrentItem || playbackState != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrentItem) {

                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {

                        // Not the current item - is there a saved position to rewind?

                        int seekPosition = audioCacheService.getProgress(item.getUri());

                        if (seekPosition > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete applies only to items that are in the cache.
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);

                    }
                }
            }

            if (contextShareEnabled) {
                // Share is added for every valid row, whether or not the cache service is bound.
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);

            }
        }
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;

		switch (id) {
		case 0:
			// Dialog ids: 0 comes from DialogFactory, 2 shows track info, and 3 is the progress
			// dialog shown while a track info lookup runs.
			dialog = DialogFactory.createDialog(this);
			break;

		case 2: // track info
			LayoutInflater inflater = LayoutInflater.from(this);

			// The inflated view is kept in a field so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title);
			builder = builder.setView(trackInfoView);
			builder = builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this));
			builder = builder.setOnCancelListener(new DialogCancelListener3(this));

			dialog = builder.create();

			break;

		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setOnCancelListener(new DialogTaskCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;

		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		// For id 2 each field with a null or empty value hides its heading, line and text, while a
		// missing title shows the track_has_no_title text instead.
		if (id == 2) {
			if (showingTrackInfo) {

				if (trackInfoView != null) {

					TextView trackInfoText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (trackInfoText != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							trackInfoText.setText(getString(R.string.track_has_no_title));
						} else {
							trackInfoText.setText(trackInfoTitle);

						}
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					trackInfoText = (TextView) trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {

						if (heading != null) {
							heading.setVisibility(View.GONE);

						}
						if (line != null) {
							line.setVisibility(View.GONE);

						}
						if (trackInfoText != null) {
							trackInfoText.setVisibility(View.GONE);

						}
					} else {

						if (heading != null) {
							heading.setVisibility(View.VISIBLE);

						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);

						}

						if (trackInfoText != null) {
							trackInfoText.setText(trackInfoArtist);
							trackInfoText.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					trackInfoText = (TextView) trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {

						if (heading != null) {
							heading.setVisibility(View.GONE);

						}
						if (line != null) {
							line.setVisibility(View.GONE);

						}
						if (trackInfoText != null) {
							trackInfoText.setVisibility(View.GONE);

						}
					} else {

						if (heading != null) {
							heading.setVisibility(View.VISIBLE);

						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);

						}

						if (trackInfoText != null) {
							trackInfoText.setText(trackInfoAlbum);
							trackInfoText.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					trackInfoText = (TextView) trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear == null || trackInfoYear.length() <= 0) {

						if (heading != null) {
							heading.setVisibility(View.GONE);

						}
						if (line != null) {
							line.setVisibility(View.GONE);

						}
						if (trackInfoText != null) {
							trackInfoText.setVisibility(View.GONE);

						}
					} else {

						if (heading != null) {
							heading.setVisibility(View.VISIBLE);

						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);

						}

						if (trackInfoText != null) {
							trackInfoText.setText(trackInfoYear);
							trackInfoText.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					trackInfoText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {

						if (heading != null) {
							heading.setVisibility(View.GONE);

						}
						if (line != null) {
							line.setVisibility(View.GONE);

						}
						if (trackInfoText != null) {
							trackInfoText.setVisibility(View.GONE);

						}
					} else {

						if (heading != null) {
							heading.setVisibility(View.VISIBLE);

						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);

						}

						if (trackInfoText != null) {
							trackInfoText.setText(trackInfoShoutcast);
							trackInfoText.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					trackInfoText = (TextView) trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {

						if (heading != null) {
							heading.setVisibility(View.GONE);

						}
						if (line != null) {
							line.setVisibility(View.GONE);

						}
						if (trackInfoText != null) {
							trackInfoText.setVisibility(View.GONE);

						}
					} else {

						if (heading != null) {
							heading.setVisibility(View.VISIBLE);

						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);

						}

						if (trackInfoText != null) {
							trackInfoText.setText(trackInfoDescription);
							trackInfoText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll to the saved offset runs after the dialog's
								// layout.
								scrollView.post(new ScrollToPositionRunnable5(this, scrollView));

							}
						}
					}
				}
			}
		} else if (id == 3) {
			// Get track info progress dialog

			if (trackInfoItem != null) {

				// Preparing id 3 starts the lookup: StreamInfoTask for a live stream URI,
				// FileInfoTask for a file that is not an asset, and IconMetadataTask for an asset
				// file descriptor.
				AudioItem item = trackInfoItem;

				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoMetadataListener listener = new TrackInfoMetadataListener(this, item);
					StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoFetchCallback callback = new TrackInfoFetchCallback(this, item);

					if (!item.isAsset()) {
						FileInfoTask fileInfoTask = new FileInfoTask(callback);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(item.getUri());

					} else {
						IconMetadataTask iconMetadataTask = new IconMetadataTask(callback);
						trackInfoTask = iconMetadataTask;

						try {
							String assetName = item.getUri();
							// A folder is prefixed when the playlist has one; for example folder
							// "audio" and URI "ep1.mp3" give the asset name "audio/ep1.mp3".
							String currentFolder = playlist.getFolder();

							if (currentFolder != null && !"".equals(currentFolder)) {
								assetName = currentFolder + "/" + assetName;
							}

							iconMetadataTask.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared so
							// nothing resumes later, and the error is reported through a posted
							// runnable.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable6(this, item));

							}
						}
					}
				}

			} else {
				// With no item to look up, a toast is posted and the failure is logged as an
				// analytics event.
				if (handler != null) {
					handler.post(new UnableToGetInfoToast(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else {
			if (id == 0) {
				DialogFactory.prepareDialog(dialog);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                // The share intent is built when the menu is created, so it holds the track state
                // at that moment until the menu is rebuilt.
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());

            }
        } else {

            menu.removeItem(R.id.share);

        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // The refresh item is kept only while a refresh is needed, and stored so
        // showRefreshProgress can attach the spinner to it. A spinner requested earlier is shown
        // now.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressShowing) {
                showRefreshProgress();

            }

        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {

        // The episode screen receives the playlist through the manager's static current playlist
        // and opens at this index.
        int index = listOffset + position;

        if (index >= 0) {
            final Intent intent = new Intent(this, Podcast723_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);

            Podcast723_PlaylistManager.setCurrentPlaylist(playlist);

            // The activity start is handed to LifecycleTracker instead of calling startActivity
            // directly.
            LifecycleTracker.execute(this, new StartActivityTask(this, intent));

        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean itemChecked = false;

        int itemId = item.getItemId();
        if (itemId == R.id.stop) {
            if (audioService != null) {
                Intent intentStop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intentStop);

            }
            itemChecked = true;
        } else {
            if (itemId == R.id.preferences) {
                Intent intent = new Intent(this, PodcastPreferences.class);

                startActivity(intent);
                itemChecked = true;
            } else {
                if (itemId == R.id.refresh) {
                    // Saving the scroll position first lets refreshList return to it after the
                    // expansion finishes.
                    saveListState();
                    expandPlaylist();

                    // Log refresh
                    Analytics.trackEvent("Podcast", "Refresh", "Podcast723");
                    Analytics.trackEvent("Podcast", "Refresh", null);

                    itemChecked = true;
                } else {
                    if (itemId == R.id.share) {
                        startActivity(buildShareIntent());

                        itemChecked = true;
                    } else {

                        if (itemId == R.id.shuffle_mode_on) {
                            PlayOrder mode = PlayOrder.SHUFFLE;

                        } else {
                            if (itemId == R.id.shuffle_mode_off) {
                                PlayOrder mode = PlayOrder.SEQUENTIAL;

                            } else {
                                if (itemId == R.id.repeat_mode_off) {
                                    // Repeat options need a playlist; without one itemChecked
                                    // stays false and the item goes on to ActionBarHelper.
                                    if (playlist != null) {
                                        setRepeatMode(RepeatMode.OFF, null);
                                        itemChecked = true;
                                    }
                                } else {
                                    if (itemId == R.id.repeat_mode_single) {
                                        if (playlist != null) {
                                            setRepeatMode(RepeatMode.ONE_TRACK, null);
                                            itemChecked = true;
                                        }

                                    } else {
                                        if (itemId == R.id.repeat_mode_all) {
                                            if (playlist != null) {
                                                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                                                itemChecked = true;
                                            }

                                        } else {
                                            if (itemId == R.id.goto_current_track) {
                                                boolean currentTrackIsOurs = false;
                                                int currentTrackIndex = -1;

                                                if (playlist != null && audioService != null) {
                                                    currentTrackIsOurs = playlist.isSameSource(audioService.getPlaylist());
                                                    currentTrackIndex = playlist.getCurrentIndex();

                                                    // The episode screen opens only when the service is
                                                    // playing this source and a current index is set;
                                                    // otherwise a toast says there is no current track.
                                                    if (currentTrackIsOurs && currentTrackIndex != -1) {
                                                        final Intent intent = new Intent(this, Podcast723_Episode.class);

                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        intent.putExtra("TRACK_INDEX", currentTrackIndex);

                                                        Podcast723_PlaylistManager.setCurrentPlaylist(playlist);
                                                        startActivity(intent);

                                                    } else {
                                                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                                                    }
                                                } else {
                                                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                                                }

                                                itemChecked = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Items not handled above go to ActionBarHelper first, then to the superclass.
        return itemChecked || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.goto_current_track);

        if (menuItem != null) {
            boolean currentTrackIsOurs = false;
            int currentTrackIndex = -1;

            if (playlist != null && audioService != null) {
                currentTrackIsOurs = playlist.isSameSource(audioService.getPlaylist());
                currentTrackIndex = playlist.getCurrentIndex();

                // Uses the same condition as the goto_current_track handler, so the item shows
                // only when it can act.
                menuItem.setVisible(currentTrackIsOurs && currentTrackIndex != -1);
            } else {
                menuItem.setVisible(false);

            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean itemChecked = false;

        int id = item.getItemId();

        // An id of -1 is not a row entry, so it goes straight to the superclass.
        if (id != -1) {

            Intent intent;
            AudioItem audioItem;
            // The item id is the list position, so for example listOffset 0 and position 3 give
            // track 3.
            int trackIndex = id + listOffset;

            switch (item.getGroupId()) {
            case 1: // set as ringtone
                if (ringtoneEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);

                }
                break;
            case 2: // set as notification sound
                if (notificationEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);

                }
                break;
            case 3: // set as alarm sound
                if (alarmEnabled) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);

                }
                break;
            case 4: // share
                if (contextShareEnabled) {
                    if (playlist != null) {
                        audioItem = playlist.getItem(trackIndex);

                        if (audioItem != null) {
                            String shareText = getTrackDisplayText(audioItem);

                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);

                        } else {
                            intent = null;
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

                        }
                    } else {
                        intent = null;
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case 6: // track info

                if (playlist != null) {

                    audioItem = playlist.getItem(trackIndex);

                    if (audioItem != null) {

                        audioItem.getTrackType().isLiveStream();

                        trackInfoItem = audioItem;
                        // Showing dialog 3 makes onPrepareDialog start the lookup for
                        // trackInfoItem.
                        showDialog(3);
                    }
                }

                break;
            case 11: // download and play
                if (playlist != null) {
                    final AudioItem downloadItem = playlist.getItem(trackIndex);

                    if (downloadItem != null) {
                        // Only remote items that are not live streams can be downloaded. The bound
                        // cache service is used when there is one; otherwise a DOWNLOAD intent
                        // starts the service, and AUTOPLAY in the resulting broadcast makes the
                        // cache receiver start playback.
                        if (downloadItem.isRemote() && !downloadItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The last argument is true here and false for the plain download
                                // below, matching the AUTOPLAY extra of the intent path.
                                audioCacheService.download(downloadItem.getUri(), false, true);

                            } else {
                                Intent intentDownload = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);

                                intentDownload.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", downloadItem.getUri());
                                intentDownload.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                                startService(intentDownload);

                            }

                            Analytics.trackEvent("Podcast", "Play", "Podcast723");
                        }
                    }
                }

                break;
            case 12: // download
                if (playlist != null) {
                    final AudioItem downloadItem = playlist.getItem(trackIndex);

                    if (downloadItem != null) {
                        if (downloadItem.isRemote() && !downloadItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(downloadItem.getUri(), false, false);

                            } else {
                                Intent intentDownload = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);

                                intentDownload.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", downloadItem.getUri());
                                intentDownload.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                                startService(intentDownload);

                            }
                        }
                    }
                }

                break;
            case 13: // cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem cancelDownloadItem = playlist.getItem(trackIndex);

                    if (cancelDownloadItem != null) {
                        audioCacheService.cancelDownload(cancelDownloadItem.getUri());

                    }
                }

                break;
            case 19: // delete
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(trackIndex);

                    if (deleteItem != null) {
                        // Delete uses the bound cache service when present; otherwise a DELETE
                        // intent starts the service.
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(deleteItem.getUri());
                        } else {
                            Intent intentDelete = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                            intentDelete.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", deleteItem.getUri());
                            startService(intentDelete);

                        }
                    }
                }
                break;
            case 14: // stream
                playTrack(trackIndex);

                Analytics.trackEvent("Podcast", "Play", "Podcast723");

                break;
            case 15: // play
                playTrack(trackIndex);

                Analytics.trackEvent("Podcast", "Play", "Podcast723");

                break;
            case 16: // pause
                // Pause and stop act only on the current row of the list the service is playing;
                // otherwise the selection is still reported as handled.
                if (audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.applyPlaylist();

                    audioService.setManualControl(true);

                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);

                }

                break;
            case 17: // stop
                if (audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                    audioService.applyPlaylist();

                    audioService.setManualControl(true);

                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);

                }

                break;
            case 18: // rewind
                if (audioService != null && playlist != null) {
                    boolean restartPlayQueued = false;

                    // For the current row the service seeks to 0 and the saved progress is reset.
                    // For any other row only the saved progress is reset, which needs the cache
                    // service; the rows are redrawn whenever something changed.
                    if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        restartPlayQueued = true;

                        audioService.applyPlaylist();

                        audioService.setManualControl(true);

                        audioService.seekTo(0);

                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                        }
                    } else if (audioCacheService != null) {
                        restartPlayQueued = true;

                        audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                    }

                    if (restartPlayQueued) {

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            default:
                // Unknown groups go to the superclass and return at once, skipping itemChecked.
                return super.onContextItemSelected(item);
            }

            itemChecked = true;
        } else {
            itemChecked = super.onContextItemSelected(item);

        }

        return itemChecked;
    }

    @Override
    protected void onStart() {

        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // The play mode preference is read again on every start.
        playMode = PodcastPreferences.getPlayMode(this);

        // Both services are bound and four receivers registered, each only if not already done;
        // onStop undoes each step.
        startAudioService();

        // Bind to the Audio Cache service
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);

            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);

            }
        }

        // Display any playback changes via broadcast
        if (audioServiceReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);

            }
        }

        // Receive results from setting ringtones
        if (ringtoneReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);

            }
        }

        // Handle playlist load/save/expand results
        if (playlistManagerReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast723.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);

            }
        }

        // Start tracking analytics
        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {

        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Podcast723_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();

        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from service
        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

        if (adapter != null) {
            // Detached so the adapter holds no reference to the cache service that is about to be
            // unbound.
            adapter.setCacheMap((AudioCacheMap) null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // setStatusText looks the title view up again, but the seek bar has to be set again before
        // position updates show.
        trackTitleView = null;
        seekBar = null;

        // The spinner is removed because the manager's broadcasts can no longer reach this
        // activity until onStart registers the receiver again.
        hideRefreshProgress();

        LifecycleTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;

    }
}
