/*
 * Shows a podcast episode list and drives playback through a bound AudioService and downloads
 * through a bound AudioCacheService. The playlist is either built at once from bundled resource
 * arrays or, when expandable, loaded, expanded and saved by Podcast10527_PlaylistManager, which
 * answers by broadcast. onStart binds both services and registers four receivers that call back
 * into the package-private fields and methods here; onStop saves the list, unbinds and unregisters
 * them, so those callbacks only arrive in between. Row clicks, the context menu, the options menu
 * and the transport buttons become intents to the services, and the services' broadcasts then
 * redraw the rows, seek bar and menu.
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
import android.content.res.AssetFileDescriptor;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast10527 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; onCreate uses it to find the home button drawable by its resource
     * name.
     */
    private static ThemeHelper resourceLookup = new ThemeHelper();
    /**
     * Static switch read by onCreateContextMenu: while false, no Download or Download and play
     * items are offered.
     */
    static boolean downloadsEnabled = true;

    private static final String SOUND_BOARD_PREFS_NAME = "com.mivorio.dev84358.app115045.SoundBoardActivity";
    /**
     * Name of the stored playlist file; loadPlaylist, expandPlaylist and savePlaylist all pass it
     * to the playlist manager so they work on the same file.
     */
    private static final String PLAYLIST_FILE_NAME = "Podcast10527_playlist.json";
    /**
     * Compared with the FILENAME extra of cache LOADED broadcasts, which then restart
     * cacheLoadTask.
     */
    static final String PLAYLIST_CACHE_FILE = "Podcast10527_cache.dat";

    /**
     * -1 means the theme index is not resolved yet; onCreate fills it from ActionBarHelper and
     * onStart reapplies it.
     */
    int themeStyle = -1;
    /**
     * Read again from PodcastPreferences on every onStart, so a preference change applies when the
     * activity comes back.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    /**
     * Created once by setRepeatMode and then reused, so repeated repeat-mode changes update one
     * toast's text.
     */
    private Toast toast = null;
    boolean audioServiceBound = false;
    /**
     * Marks a bind request already under way; bindAudioService checks it together with
     * audioServiceBound so a second request is not sent, and onStop unbinds when either flag is
     * set and clears both.
     */
    private boolean bindingStarted = false;
    /**
     * Same pairing for the cache service: set when onStart asks to bind, and onStop unbinds when
     * this or audioCacheBound is set.
     */
    private boolean audioCacheStarted;
    boolean audioCacheBound;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * These three flags gate the ringtone, notification and alarm groups in onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * shareEnabled adds and handles the Share context item; shareActionEnabled chooses between a
     * ShareActionProvider in the options menu and removing the share item.
     */
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean deferredPlayback = false;
    /**
     * When set, the next refreshListView with a playlist and a bound service may start track 0 and
     * then clears it; onCreate starts it as false.
     */
    boolean needsResync;

    /**
     * Set when a spinner is requested before the refresh menu item exists; onCreateOptionsMenu
     * shows it then, and it is saved across recreation.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps the Refresh item; only an expandable playlist sets it.
     */
    private boolean needRefreshAction;
    /**
     * True when the list comes from the playlist manager rather than straight from resource
     * arrays; decides the loading path in onCreate and the manager requests in onRestart and
     * onStop.
     */
    private boolean playlistExpandable;

    private View trackInfoView;

    /**
     * Created on the thread that runs onCreate, so runnables posted from onPrepareDialog run there
     * after that method returns.
     */
    private final Handler uiHandler = new Handler();

    AudioCacheService audioCacheService;
    AudioService audioService;
    Playlist playlist;
    /**
     * Added to list positions to get playlist indexes in the click and context menu handlers.
     */
    private int listOffset;
    /**
     * Track info dialog state; the strings and scroll offset are saved in onSaveInstanceState and
     * read back in onCreate so the dialog can be refilled after recreation.
     */
    boolean showingTrackInfo;
    /**
     * Track whose info is being fetched; when it is non-null at save time, onCreate treats a fetch
     * as in progress.
     */
    AudioItem trackInfoItem;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    int trackInfoScrollY;
    /**
     * Running metadata task for the info dialog; onDestroy cancels it.
     */
    Cancellable infoTask;
    private int displayRotation = -1;

    /**
     * Taken in onSaveInstanceState, read in onRestoreInstanceState and applied once in onResume,
     * then cleared.
     */
    private Parcelable listState;

    /**
     * The connection objects live as long as the activity, so onStop can unbind with the same
     * instance that was used to bind.
     */
    private ServiceConnection audioServiceConnection = new Podcast10527ServiceConnection(this);

    private ServiceConnection audioCacheConnection = new PodcastCacheConnection2(this);
    AudioCacheMap adapterListener;
    private RepeatingTask listenerWrapper = new RepeatingTask(new BlinkRunnable2(this));

    /**
     * Null until the options menu is built and whenever the Refresh item is removed; both spinner
     * helpers check it.
     */
    private MenuItem refreshMenuItem;

    private Podcast10527$PlaylistManagerReceiver playlistReceiver;

    private Podcast10527$AudioServiceReceiver audioServiceReceiver;

    private Podcast10527$SetRingtoneReceiver ringtoneReceiver;

    private Podcast10527$AudioCacheServiceReceiver cacheServiceReceiver;

    /**
     * Last text passed to setTrackTitle, saved under StatusText so onCreate can show it again.
     */
    private String statusText;

    private TextView trackTitleView;

    private ImageView frostingView;

    /**
     * Looked up lazily by setCurrentTimeText and by the audio receiver, then kept.
     */
    TextView currentTimeView;

    /**
     * Set to null in onStop; the audio receiver moves it only while it is non-null.
     */
    SeekBar seekBar;

    Runnable trackUpdater = new ProgressUpdateRunnable(this);

    /**
     * Replaced each time the cache reports the playlist cache file loaded; onStop cancels and
     * clears it.
     */
    CacheRefreshTask cacheLoadTask;

    /**
     * Builds the share text for one track, as listening_to applied to "title (album, artist, date)
     * uri". Empty parts and their separators are dropped. For example, title "T", no album, artist
     * "A" and a date give "T (A, date) uri". Without a title only the URI is used. A null item
     * gives an empty string.
     */
    private String describeTrack(AudioItem trackItem) {
        String text = "";
        if (trackItem != null) {
            String title = trackItem.getTitle();

            if (title != null && title.length() > 0) {
                String album = trackItem.getAlbum();
                String artist = trackItem.getArtist();
                String epubDate = trackItem.getDate();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasEpubDate = epubDate != null && epubDate.length() > 0;

                text = title;

                if (hasAlbum || hasArtist || hasEpubDate) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;

                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasEpubDate) {
                            // The date string is parsed by DateParser and shown as an abbreviated
                            // date in the device's locale.
                            text += ", " + DateUtils.formatDateTime(this, DateParser.parse(epubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasArtist) {
                        text += artist;
                        if (hasEpubDate) {
                            text += ", " + DateUtils.formatDateTime(this, DateParser.parse(epubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    }
                    else if (hasEpubDate) {
                        text += DateUtils.formatDateTime(this, DateParser.parse(epubDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    text += ")";
                }
                if (text.length() > 0) {
                    text += " ";
                }
                text += trackItem.getUri();
            }
            else {
                // Without a title only a non-empty URI is kept; otherwise text stays empty and no
                // prefix is added.
                String track = trackItem.getUri();
                if (track != null && track.length() > 0) {
                    text = trackItem.getUri();
                }
            }
        }
        // An empty result skips the listening_to wrapper, so callers can test for length 0 and
        // fall back to the activity title.
        if (text.length() > 0) {
            text = getString(R.string.listening_to, text);
        }

        return text;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and, for the ringtone type only, that the device has
     * telephony; each failure shows its own toast. On success the item, the playlist folder and
     * the type go to SetRingtoneService, which reports through SetRingtoneReceiver. type must be
     * one of the three RingtoneManager types, since getRingtoneTypeName throws for any other value
     * used in the messages.
     */
    private void setAsRingtone(int trackNum, int type) {
        String sdStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
            AudioItem trackItem = null;
            if (playlist != null) {
                // An out-of-range index leaves trackItem null and leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(trackNum)) {
                    trackItem = playlist.getItem(trackNum);
                }
                if (trackItem != null) {
                    boolean isStream = trackItem.getTrackType().isLiveStream();
                    if (isStream) {
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        // Without a telephony manager the device is treated as a phone.
                        boolean gsmPhone = true;
                        // getPhoneType returns PHONE_TYPE_NONE on devices without voice telephony;
                        // then only the ringtone type is refused, while notification and alarm
                        // sounds still go through.
                        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (mgr != null) {
                            gsmPhone = (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
                        }
                        if (!gsmPhone && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        else {
                            String folder = playlist.getFolder();
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", trackItem);
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", folder);
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        }
        else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file, passing maxAge in milliseconds;
     * the answer reaches the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * second makes it expand the list. Callers pass 86,400,000 (24 hours) or 0.
     */
    private void loadPlaylist(long maxAge) {
        Intent load = new Intent("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.action.LOAD", null, this, Podcast10527_PlaylistManager.class);
        load.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", Podcast10527.PLAYLIST_FILE_NAME);
        load.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(load);
    }

    /**
     * Shows the activity's playlist: the first call creates the adapter, and later calls swap the
     * playlist and cache map into it. The scroll position saved by saveListState is then restored,
     * and a pending resync may start playback. A null list view does nothing.
     */
    final void refreshListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // audioCacheService may still be null on the first call; later calls set the cache
                // map only once the service is bound.
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast10527));
            }
            else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        playlistAdapter.setCacheMap(audioCacheService);
                    }
                }
            }

            SharedPreferences store = getPreferences(MODE_PRIVATE);
            if (store != null) {
                // Defaults of 0 and 0 put the first row at the top when nothing was saved.
                int listIndex = store.getInt("listIndex", 0);
                int listTop = store.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Resync cases: an idle service starts track 0; a paused service starts track 0 only
            // when it holds another source; a playing service is left alone. The flag is cleared
            // in every case, so this runs once.
            if (needsResync && playlist != null && audioService != null) {
                boolean matchFound = playlist.isSameSource(audioService.getPlaylist());

                if (audioService.isIdle()) {
                    playTrack(0);
                }
                else if (audioService.isPaused()) {
                    if (!matchFound) {
                        playTrack(0);
                    }
                }

                needsResync = false;
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist and writes its enum name under REPEAT_MODE
     * in the shared preferences file; commit writes synchronously before returning. A null or
     * empty toastMsg shows no toast, which is how the options menu calls it.
     */
    private void setRepeatMode(RepeatMode mode, String toastMsg) {
        if (audioService != null) audioService.setRepeatMode(mode);
        if (playlist != null) playlist.setRepeatMode(mode);
        SharedPreferences store = getSharedPreferences(SOUND_BOARD_PREFS_NAME, MODE_PRIVATE);
        if (store != null) {
            SharedPreferences.Editor edit = store.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toastMsg != null && toastMsg.length() > 0) {
            if (toastMsg != null && toastMsg.length() > 0) {
                if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.setText(toastMsg);
                    toast.show();
                }
            }
        }
    }

    /**
     * Stores the text in statusText for onSaveInstanceState and shows it in track_title. The view
     * is looked up once and cached; playTrack and onStop null the cache so the next call looks it
     * up again.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Run when either service connects: the rows and the options menu then show the services' state.
     */
    static void updatePlayerViews(Podcast10527 podcast) {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        podcast.invalidateOptionsMenu();
    }

    /**
     * Shows a playback position, already formatted, in the time_current view.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and a file exists at the
     * path the cache gives for it; the order of the checks keeps getFilePath from being reached
     * with a null service or URL.
     */
    final boolean isDownloadedFile(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Marks position as current in the playlist, hands the service this playlist and sends its
     * play action with the index. Without a bound service nothing is sent, though the current
     * index has still moved. The item is read through the list adapter, so position must be valid
     * there.
     */
    final void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setManualControl(true);
                Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                play.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", position);

                // Resume from the position remembered by the cache.
                if (audioCacheService != null) {
                    String url = selectedItem.getUri();
                    // A stored position of 0 or more is sent as SEEK_TO, e.g. 90000 is passed on
                    // as 90000; a negative value sends no seek.
                    int msec = audioCacheService.getProgress(url);
                    if (msec >= 0) {
                        play.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", msec);
                    }
                }

                startService(play);

                trackTitleView = null;

                // When not yet bound, the play intent itself is used to bind, and bindingStarted
                // records the request for onStop.
                if (!audioServiceBound) {
                    bindingStarted = true;
                    bindService(play, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Keeps the current track of the audio service when it gets the new playlist.
    final void syncServicePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            // A service without a playlist just receives the new list and applies it.
            Playlist trackList = audioService.getPlaylist();
            if (trackList != null) {
                Playlist.prepareComparison();
                // When the service's list is identical to the activity's current list, no index
                // moves and only the player state is copied over.
                if (!trackList.isIdenticalTo(playlist)) {
                    // A service playlist holding other tracks is left as it is.
                    if (!trackList.isSameSource(newList)) {
                        return;
                    }
                    int pos = trackList.getCurrentIndex();
                    // The service list's index is trusted only if it still points at the item the
                    // service is playing; otherwise that item is looked up in the new list, first
                    // as an item, then by URI. E.g. index 3 pointing at another episode than the
                    // playing one, which sits at 5 in the new list, makes 5 current.
                    if (pos == -1 || !AudioItem.isSame(trackList.getItem(pos), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            pos = newList.indexOfItem(item);
                            if (pos == -1) {
                                pos = newList.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            pos = -1;
                        }
                    }
                    // A position of -1 or past the end of the new list leaves its own current
                    // index unchanged.
                    if (newList.isValidIndex(pos)) {
                        newList.setCurrentIndex(pos);
                    }
                }
                // The player state is copied so the rows of the new list show what the service is
                // doing.
                newList.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newList);
            audioService.applyPlaylist();
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeName = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Rebuilds the playlist from the bundled resource arrays through the playlist manager. An
     * empty playlist is built with the name, manual updates, the play order, repeat off and the
     * episode activity, placed in the manager's static current slot, and the EXPAND request
     * carries the four array ids and the file name with SAVE_AFTER_EXPANDING set. The result
     * reaches the playlist receiver as PLAYLIST_EXPANDED, which then applies the stored repeat
     * mode, or as ERROR.
     */
    final void expandPlaylist() {
        Intent expand = new Intent("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast10527_PlaylistManager.class);

        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist newList = builder.setName("Podcast10527/podcast_playlist_115045_84358_10527")
                .setUpdateMode(UpdateMode.MANUAL)
                .setPlayOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast10527_Episode")
                .build();
        if (newList != null) {
            Podcast10527_PlaylistManager.setCurrentPlaylist(newList);
            expand.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast10527_track_files);
            expand.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast10527_track_titles);
            expand.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast10527_track_descriptions);
            expand.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast10527_track_types);
            expand.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", Podcast10527.PLAYLIST_FILE_NAME);
            expand.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expand);

            showRefreshSpinner();
        }
        else {
            // If the builder returns null, the existing playlist is shown again and no spinner
            // starts.
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            refreshListView(getListView());
        }
    }

    final PlayOrder getPlaybackOrder() {
        PlayOrder order = PlayOrder.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) order = playlist.getPlayOrder();
            else if (audioService != null) order = audioService.getPlayOrder();
            else order = PlayOrder.SEQUENTIAL;
        }
        return order;
    }

    /**
     * Records the first visible row and its top offset in pixels, plus the playlist's player state
     * and current index, in the activity's private preferences. E.g. row 12 scrolled 30 px above
     * the top stores listIndex 12 and listTop -30, which refreshListView passes to
     * setSelectionFromTop. An empty list stores a top of 0.
     */
    private void saveListState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null ? 0 : v.getTop());

        SharedPreferences store = getPreferences(MODE_PRIVATE);
        if (store != null) {
            SharedPreferences.Editor edit = store.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True when the service's playlist has the same source as this one, whatever the player state;
     * the receivers and the prev and next buttons use it to decide whether the service is acting
     * on this list.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
    }

    /**
     * Picks the share text in three steps: with an active service, its now-playing text (unless it
     * is the no_track placeholder) wrapped in listening_to and followed by the current item's URI;
     * otherwise describeTrack of the playlist's current item; if both give nothing, listening_to
     * with the activity title. E.g. now-playing "Ep 4" and URI u give listening_to("Ep 4")
     * followed by " u".
     */
    private Intent buildShareIntent() {
        String info = "";
        if (audioService != null && audioService.isActive()) {
            String longMsg = audioService.getNowPlayingText();
            if (longMsg != null && longMsg.length() > 0 && !longMsg.equals(getString(R.string.no_track))) {
                info = getString(R.string.listening_to, longMsg);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (info.length() > 0) info += " ";
                info += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            info = describeTrack(playlist.getCurrentItem());
        }
        if (info.length() == 0) {
            info = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));
        }

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, info);

        return share;
    }

    /**
     * With the menu item available the spinner is shown now and no request stays pending; without
     * it, onCreateOptionsMenu picks the request up through refreshInProgress.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            // The menu isn't ready yet; the spinner starts once it is.
            refreshInProgress = true;
        }
    }

    /**
     * Clears the pending flag even without a menu item, so a menu built later does not start a
     * spinner for a finished refresh.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The playlist is placed in the manager's static slot before SAVE is sent, since the intent
     * itself carries only the file name.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.action.SAVE", null, this, Podcast10527_PlaylistManager.class);
        save.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", Podcast10527.PLAYLIST_FILE_NAME);
        Podcast10527_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    /**
     * Binds with the START action, creating the service if needed; the two flags keep a second
     * request from going out while one is pending or done. Called from onStart and after an
     * autoplay download.
     */
    final void bindAudioService() {
        if (!audioServiceBound && !bindingStarted) {
            bindingStarted = true;
            Intent start = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
            start.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            bindService(start, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();
    }

    // implements OnClickListener----------------------------------------------------------------
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent play = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    play.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    play.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    startService(play);
                    Analytics.trackEvent("Podcast", "Play", "Podcast10527");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pause);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
            }
            else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent prev = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prev);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent next = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(next);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (getPlaybackOrder() == PlayOrder.SEQUENTIAL) {
                    PlayOrder order = PlayOrder.SHUFFLE;
                }
                else {
                    PlayOrder order = PlayOrder.SEQUENTIAL;
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = RepeatMode.stored(this);
                switch (mode) {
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

    // overrides SherlockListActivity------------------------------------------------------------
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent playActivity = null;
        boolean handled = false;
        int trackNum = item.getItemId();
        if (trackNum != -1) {
            trackNum += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(trackNum, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(trackNum, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(trackNum, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(trackNum);
                            if (trackItem != null) {
                                String info = describeTrack(trackItem);
                                if (info.length() == 0) {
                                    info = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));
                                }

                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, info);

                                playActivity = share;
                            }
                            else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                        else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (playActivity != null) {
                            startActivity(playActivity);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(trackNum);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            trackInfoItem = trackItem;
                            // showDialog creates the progress dialog once and calls
                            // onPrepareDialog on every show, which starts the fetch for
                            // trackInfoItem.
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackNum);
                        // Only remote tracks that are not live streams can be downloaded; other
                        // tracks are ignored here.
                        if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                String url = track.getUri();
                                audioCacheService.download(url, false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast10527");
                        }
                    }
                    break;
                case 12:
                    // Download
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackNum);
                        if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                String url = track.getUri();
                                audioCacheService.download(url, false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                                intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(trackNum);
                        if (track != null) {
                            String url = track.getUri();
                            audioCacheService.cancelDownload(url);
                        }
                    }
                    break;
                case 14:
                    // Stream
                    playTrack(trackNum);
                    Analytics.trackEvent("Podcast", "Play", "Podcast10527");
                    break;
                case 15:
                    // Play
                    playTrack(trackNum);
                    Analytics.trackEvent("Podcast", "Play", "Podcast10527");
                    break;
                case 16:
                    // Pause
                    boolean isCurrent = false;
                    // Pause and stop act only on the row the service is currently on within this
                    // list; any other row is ignored.
                    if (audioService != null && playlist != null) {
                        boolean match = playlist.isSameSource(audioService.getPlaylist());
                        if (match) {
                            isCurrent = playlist.isCurrentIndex(trackNum);
                        }
                    }
                    if (isCurrent) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);

                        Intent pause = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pause);
                    }
                    break;
                case 17:
                    // Stop
                    isCurrent = false;
                    if (audioService != null && playlist != null) {
                        boolean match = playlist.isSameSource(audioService.getPlaylist());
                        if (match) {
                            isCurrent = playlist.isCurrentIndex(trackNum);
                        }
                    }
                    if (isCurrent) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);

                        Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stop);
                    }
                    break;
                case 18:
                    // Rewind
                    boolean changed = false;
                    isCurrent = false;
                    // On the current track the service seeks to 0 and the stored cache position is
                    // reset; on another track only the stored position is reset, so playTrack
                    // sends SEEK_TO 0 next time. Rows redraw only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean match = playlist.isSameSource(audioService.getPlaylist());
                        if (match) {
                            isCurrent = playlist.isCurrentIndex(trackNum);
                        }
                        if (isCurrent) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);
                            changed = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(trackNum), 0);
                            }
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackNum), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    // Delete
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackNum);
                        if (track != null) {
                            if (audioCacheService != null) {
                                String url = track.getUri();
                                // Asks the cache to delete the file; its DELETED broadcast then
                                // shows a notice when the track is in this list.
                                audioCacheService.deleteItem(url);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.init(this);

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, resourceLookup.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null){
            // An ARGB colour with alpha 0x7F, about half opaque, laid over the background.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch counts as in progress when a track was being looked up or the dialog was
            // showing; loadPlaylist below then asks for age 0.
            gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;

            // The key name differs from the field: it holds refreshInProgress, the pending spinner
            // request.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsResync = false;
        boolean loading = Podcast10527_PlaylistManager.isLoadingOrExpanding(this);
        if (!loading) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10527_track_types, R.array.Podcast10527_track_files);
            if (playlistExpandable) {
                // The age passed to loadPlaylist is 86,400,000 ms (24 hours) in the normal case
                // and 0 otherwise.
                needRefreshAction = true;
                // A stored playlist is reloaded right away while track info is shown.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
            }
            else {
                PlaylistExpander builder = new PlaylistExpander(this);
                // A fixed list needs no manager: it is built synchronously from the four arrays
                // with repeat off and shown right away.
                playlist = builder.setName("Podcast10527/podcast_playlist_115045_84358_10527")
                        .loadResources(this,
                                R.array.Podcast10527_track_files,
                                R.array.Podcast10527_track_titles,
                                R.array.Podcast10527_track_descriptions,
                                R.array.Podcast10527_track_types)
                        .setUpdateMode(UpdateMode.MANUAL)
                        .setPlayOrder(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast10527_Episode")
                        .build();
                refreshListView(listView);
            }
        }
        else {
            // On first creation during a running load the expandable flags are computed here;
            // after recreation they came from the saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10527_track_types, R.array.Podcast10527_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner follows only an expansion, not a plain load.
            if (Podcast10527_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AdHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackNum = adapterInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackNum)) {
            AudioItem item = playlist.getItem(trackNum);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
                    if (downloadsEnabled) {
                        String url = item.getUri();
                        boolean download = false;
                        CacheStatus status;
                        if (audioCacheService != null) {
                            status = audioCacheService.getStatus(url);
                            // Download items appear only when the URL is not queued, downloading,
                            // downloaded or playing; e.g. a DOWNLOADING status hides them and
                            // shows Cancel instead.
                            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                                download = true;
                            }
                        }
                        if (download) {
                            // While the URL is streaming, Download and play is hidden but plain
                            // Download is still offered.
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, adapterInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, adapterInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean canCancel = false;
                    String url = item.getUri();
                    CacheStatus status;
                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(url);
                        canCancel = status == CacheStatus.DOWNLOADING;
                    }
                    if (canCancel) {
                        menu.add(13, adapterInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean stream = false;
                    url = item.getUri();
                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(url);
                        // Stream is offered unless the URL is already streaming, downloading,
                        // downloaded or playing.
                        if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                            stream = true;
                        }
                    }
                    if (stream) {
                        menu.add(14, adapterInfo.position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean isCurrent = false;
                    if (audioService != null && playlist != null) {
                        boolean match = playlist.isSameSource(audioService.getPlaylist());
                        if (match) {
                            isCurrent = playlist.isCurrentIndex(trackNum);
                        }
                    }
                    // isCurrent can only be true with a bound service, so the service calls here
                    // always have one.
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(16, adapterInfo.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, adapterInfo.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        // For a track the service is not on, Rewind depends on a stored cache
                        // position above 0.
                        if (audioCacheService.getProgress(item.getUri()) > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
                else {
                    boolean isCurrent = false;
                    if (audioService != null && playlist != null) {
                        boolean match = playlist.isSameSource(audioService.getPlaylist());
                        if (match) {
                            isCurrent = playlist.isCurrentIndex(trackNum);
                        }
                    }
                    PlaybackState playbackState = playlist.getPlayerState();
                    // Play is offered unless this row is the one playing; e.g. the current track
                    // in any state other than Playing, Preparing or Stopped gets Play and Stop,
                    // and Rewind when the service position is above 0.
                    if (!isCurrent || playbackState != PlaybackState.Playing) {
                        menu.add(15, adapterInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing) {
                            menu.add(16, adapterInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(17, adapterInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    else {
                        if (audioCacheService.getProgress(item.getUri()) > 0) {
                            menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    // Local cache file context menu
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(19, adapterInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Ids for the managed dialogs opened with showDialog; onCreateDialog builds each once and
     * onPrepareDialog fills it on every show.
     */
    private static final int DIALOG_UNSUPPORTED_DEVICE = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case DIALOG_UNSUPPORTED_DEVICE: {
                dlg = DialogFactory.createDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dlg = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new MetadataCancelListener2(this));
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                        .setOnCancelListener(new DialogCancelListener2(this))
                        .create();
                break;
            }
            default:
                dlg = super.onCreateDialog(id);
        }

        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshSpinner();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        AudioService oldService = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackNum = position + listOffset;

        if (trackNum >= 0) {
            Intent trackActivity = new Intent(this, Podcast10527_Episode.class);
            trackActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            trackActivity.putExtra("TRACK_INDEX", trackNum);
            Podcast10527_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.execute(this, new StartActivityTask(this, trackActivity));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int menuItemId = item.getItemId();
        switch (menuItemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stop);
                }
                handled = true;
                break;

            case R.id.preferences:
                Intent pref = new Intent(this, PodcastPreferences.class);
                startActivity(pref);
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding so refreshListView can put the
                // list back there once the expanded list arrives.
                saveListState();
                expandPlaylist();

                Analytics.trackEvent("Podcast", "Refresh", "Podcast10527");
                Analytics.trackEvent("Podcast", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                PlayOrder shuffleMode = PlayOrder.SHUFFLE;
                break;

            case R.id.shuffle_mode_off:
                shuffleMode = PlayOrder.SEQUENTIAL;
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only with a playlist; without one they fall
                // through to the helpers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // Same test as in onPrepareOptionsMenu: the service must follow this list and the
                // list must have a current index.
                boolean match = false;
                int trackNum = -1;
                if (playlist != null && audioService != null) {
                    match = playlist.isSameSource(audioService.getPlaylist());
                    trackNum = playlist.getCurrentIndex();
                }
                if (match && trackNum != -1) {
                    Intent trackActivity = new Intent(this, Podcast10527_Episode.class);
                    trackActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    trackActivity.putExtra("TRACK_INDEX", trackNum);
                    Podcast10527_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(trackActivity);
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                    toast.show();
                }
                handled = true;
                break;
        }

        if (!handled) {
            if (ActionBarHelper.handleMenuItem(this, item)) {
                handled = true;
            }
            else {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);

        super.onPause();

        saveListState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);
        switch (id) {
            case DIALOG_TRACK_INFO_PROGRESS:
                AudioItem trackItem = trackInfoItem;
                if (trackItem != null) {
                    boolean isStream = trackItem.getTrackType().isLiveStream();
                    if (isStream) {
                        trackInfoItem = trackItem;
                        Podcast10527TrackInfoListener listener = new Podcast10527TrackInfoListener(this, trackItem);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        infoTask = task;
                        String url = trackItem.getUri();
                        task.execute(url);
                    }
                    else {
                        trackInfoItem = trackItem;
                        TrackInfoMetadataCallback callback = new TrackInfoMetadataCallback(this, trackItem);
                        if (trackItem.isAsset()) {
                            IconMetadataTask task = new IconMetadataTask(callback);
                            infoTask = task;
                            try {
                                String title = trackItem.getUri();

                                // Assets are opened under the playlist folder when it has one;
                                // e.g. folder "a" and URI "b.mp3" open "a/b.mp3".
                                String folder = playlist.getFolder();
                                if (folder != null && !"".equals(folder)) {
                                    title = folder + "/" + title;
                                }
                                AssetFileDescriptor[] params = new AssetFileDescriptor[1];
                                params[0] = getAssets().openFd(title);

                                task.execute(params);
                            }
                            catch (IOException ex) {
                                // When the asset cannot be opened the fetch state is cleared and
                                // the error runnable is posted, so it runs after this method
                                // returns.
                                ex.printStackTrace();
                                infoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new TrackInfoErrorRunnable2(this, trackItem));
                                }
                            }
                        }
                        else {
                            FileInfoTask task = new FileInfoTask(callback);
                            infoTask = task;
                            String url = trackItem.getUri();
                            task.execute(url);
                        }
                    }
                }
                else {
                    // A missing item is reported through a posted toast runnable and an analytics
                    // event.
                    if (uiHandler != null) uiHandler.post(new ToastTrackInfoErrorRunnable(this));
                    Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            case DIALOG_TRACK_INFO:
                // Every field gets the same treatment: heading, divider and text are shown
                // together when the value is non-empty and all set to GONE otherwise; the title
                // row always shows, with a fallback text.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView temp = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (temp != null) {
                            if (trackTitle != null && trackTitle.length() > 0) {
                                temp.setText(trackTitle);
                            }
                            else {
                                temp.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        temp = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackArtist != null && trackArtist.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (temp != null) {
                                temp.setText(trackArtist);
                                temp.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (temp != null) temp.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        temp = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackAlbum != null && trackAlbum.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (temp != null) {
                                temp.setText(trackAlbum);
                                temp.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (temp != null) temp.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        temp = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackYear != null && trackYear.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (temp != null) {
                                temp.setText(trackYear);
                                temp.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (temp != null) temp.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        temp = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackShoutcast != null && trackShoutcast.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (temp != null) {
                                temp.setText(trackShoutcast);
                                temp.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (temp != null) temp.setVisibility(View.GONE);
                        }

                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        temp = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackDescription != null && trackDescription.length() > 0) {
                            if (heading != null) heading.setVisibility(View.VISIBLE);
                            if (line != null) line.setVisibility(View.VISIBLE);
                            if (temp != null) {
                                temp.setText(trackDescription);
                                temp.setVisibility(View.VISIBLE);

                                ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scroller != null) {
                                    // Posted to the scroll view, so the scroll runs after this
                                    // method returns.
                                    scroller.post(new ScrollToPositionRunnable(this, scroller));
                                }
                            }
                        }
                        else {
                            if (heading != null) heading.setVisibility(View.GONE);
                            if (line != null) line.setVisibility(View.GONE);
                            if (temp != null) temp.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_UNSUPPORTED_DEVICE:
                DialogFactory.prepareDialog(dlg);
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = false;
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean match = false;
            int trackNum = -1;
            if (playlist != null && audioService != null) {
                match = playlist.isSameSource(audioService.getPlaylist());
                trackNum = playlist.getCurrentIndex();
            }
            item.setVisible(match && trackNum != -1);
        }

        handled = super.onPrepareOptionsMenu(menu);

        return handled;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            DataState status = Podcast10527_PlaylistManager.getStatus(this);
            if (status == DataState.EXPANDED) {
                expandPlaylist();
            }
            else if (status == DataState.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollview = trackInfoView.findViewById(R.id.scrollview);
                if (scrollview != null) {
                    trackInfoScrollY = scrollview.getScrollY();
                    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

        playbackSource = PodcastPreferences.getPlayMode(this);

        bindAudioService();

        // The cache service is bound with its START action; audioCacheStarted keeps a second
        // request from being sent before onStop.
        if (!audioCacheBound && !audioCacheStarted) {
            audioCacheStarted = true;

            Intent start = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(start, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Podcast10527$AudioCacheServiceReceiver(this);
            if (cacheServiceReceiver != null) {
                registerReceiver(cacheServiceReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast10527$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast10527$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast10527$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            boolean saving = Podcast10527_PlaylistManager.isSavingOrExpanding(this);
            if (!saving) {
                savePlaylist();
            }
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (audioServiceBound || bindingStarted) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindingStarted = false;
        }

        // The adapter loses its cache map before the cache service is unbound, so rows stop
        // reading it.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheMap((AudioCacheMap) null);
        }

        if (audioCacheBound || audioCacheStarted) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheStarted = false;
        }

        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;

        seekBar = null;

        // Clears any pending spinner request, since the receivers are gone and this activity will
        // not hear how the refresh ends.
        hideRefreshSpinner();

        LifecycleTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}
