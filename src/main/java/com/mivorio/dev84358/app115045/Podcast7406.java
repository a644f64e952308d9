/*
 * Shows a podcast's episodes as a list and drives their playback, download and sharing through two
 * bound services: AudioService for playback and AudioCacheService for downloads. Both services are
 * bound in onStart and unbound in onStop, and in the same pair of callbacks four broadcast
 * receivers are registered and removed to hear back from those services, the playlist manager and
 * the ringtone service. The playlist is either built at once from resource arrays or, when those
 * arrays mark it expandable, loaded or expanded by Podcast7406_PlaylistManager. The manager hands
 * the result back through its static current playlist and a broadcast. Row context menus offer
 * actions chosen from each track's cache status and player state, while the options menu carries
 * refresh, repeat, share and navigation. The list position, the track info dialog and the refresh
 * spinner survive recreation through preferences and the saved instance Bundle.
 */
package com.mivorio.dev84358.app115045;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The list activity is also the click listener for the transport, shuffle and repeat views, and
 * onClick tells them apart by view ID.
 */
public class Podcast7406 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Carries the track info error runnables that onPrepareDialog posts back onto the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Replaced each time the cache service reports that Podcast7406_cache.dat has loaded, with any
     * earlier task cancelled first; onStop cancels and clears it.
     */
    LoadCacheStatusTask cacheLoadTask;
    /**
     * The playlist shown in the list. It stays null until onCreate builds it or
     * PlaylistManagerReceiver delivers it, so most methods check it before use.
     */
    Playlist playlist;
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
    /**
     * Set through audioServiceConnection and cleared in onDestroy; every use in this class checks
     * it for null.
     */
    AudioService audioService;
    /**
     * The bound cache service. While it is null, download and delete requests fall back to
     * starting the service with an intent, and the row menu offers little beyond share.
     */
    AudioCacheService audioCacheService;
    AudioCacheMap audioCacheMap;
    private ServiceConnection audioCacheConnection = new CacheServiceConnection7(this);
    /**
     * audioCacheConnected and audioCacheBinding together keep onStart from binding the cache
     * service twice. onStop unbinds when either flag is set and then resets both.
     */
    boolean audioCacheConnected;
    private boolean audioCacheBinding;
    Runnable refreshRunnable = new ProgressUpdateRunnable5(this);
    private RepeatingTask eventDispatcher = new RepeatingTask(new BlinkRunnable5(this));
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    /**
     * Static, so every instance of the activity shares it; it gates the download entries in the
     * row context menu.
     */
    static boolean downloadEnabled = true;

    /**
     * A value of -1 means not yet resolved. onCreate fills it from
     * ActionBarHelper.getActivityIndex, and it then picks the action bar theme and the title used
     * in fallback share text.
     */
    int themeId = -1;
    private static ThemeHelper resourceResolver = new ThemeHelper();

    TextView currentTimeView;

    /**
     * Re-read from PodcastPreferences each time the activity starts.
     */
    private PlayMode playbackType = PlayMode.STREAM;

    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * Created on first use by setRepeatMode and then reused, so each repeat change replaces the
     * text of a single Toast.
     */
    private Toast toast = null;

    /**
     * audioServiceBinding is raised before each bindService call. Together with audioServiceBound
     * it keeps startAudioService and playTrack from binding twice, and onStop unbinds when either
     * is set.
     */
    boolean audioServiceBound = false;
    private boolean audioServiceBinding = false;
    boolean pendingFlag = false;
    private int displayRotation = -1;
    /**
     * Added to a list position to turn it into a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int playlistOffset;

    private AudioCacheServiceReceiver cacheReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;

    private View infoDialogView;
    /**
     * Saved and restored across recreation; onPrepareDialog fills the track info dialog only while
     * it is true.
     */
    boolean showingTrackInfo;
    private boolean retainingInstance;

    /**
     * Consumed by updateListView, which starts track 0 when this is set and the service is idle or
     * paused on another source. onCreate clears it.
     */
    boolean autoPlayPending;
    /**
     * needRefreshAction keeps the refresh item in the options menu. refreshInProgress records a
     * spinner that was requested before that item existed, so onCreateOptionsMenu can show it
     * later. Both are saved with the instance state.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    private boolean refreshInProgress;
    /**
     * True when the resource arrays describe a playlist that the manager must load or expand. It
     * decides whether onRestart and onStop deal with the manager at all.
     */
    private boolean playlistExpandable;
    /**
     * The last text given to setTrackTitle; saved so that onCreate can show it again after
     * recreation.
     */
    private String statusText;

    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it; it is used
     * once and then cleared.
     */
    private Parcelable listState;
    SeekBar seekBar;

    /**
     * Dialog IDs for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
     * it every time it is shown.
     */
    private static final int DIALOG_ID_DIALOG = 0;
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_GETTING_INFO = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATUS_TEXT = "StatusText";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String START_PROGRESS_AFTER_ACTION_CREATED = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Contents of the track info dialog, kept in fields so they can be saved with the instance
     * state and redrawn after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. It is non-null while the progress dialog waits, and it
     * is saved so a recreated activity knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * The running metadata task, held so that onDestroy can cancel it.
     */
    Cancellable trackInfoTask;

    final PlayOrder getShuffleMode() {
        PlayOrder defaultShuffleMode = PlayOrder.SEQUENTIAL;
        PlayOrder order = defaultShuffleMode;
        if (order == null) {
            if (playlist != null)
                order = playlist.getPlayOrder();
            else if (audioService != null)
                order = audioService.getPlayOrder();
            else
                order = PlayOrder.SEQUENTIAL;
        }

        return order;
    }

    /**
     * Builds the share text for a track: the title, then album, artist and a formatted date in
     * brackets for whichever of them are non-empty, then the URI, all wrapped in the listening_to
     * string. For title Intro, no album, artist Host and no date, the text before wrapping is
     * "Intro (Host) " followed by the URI. With no title only the URI is used. With neither, or
     * with a null item, the result is an empty string, which callers replace with the activity
     * title.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String date = item.getDate();
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);
                // Brackets appear only when at least one of album, artist and date is present, and
                // each field after the first is joined with a comma.
                if (hasAlbum || hasArtist || hasDate) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasDate) {
                            // The stored date string is parsed and then formatted by DateUtils
                            // with an abbreviated month, following the device's locale.
                            Date trackDate = DateParser.parse(date);
                            long time = trackDate.getTime();
                            String dateText = DateUtils.formatDateTime(this, time,
                                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                            title += ", " + dateText;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasDate) {
                            Date trackDate = DateParser.parse(date);
                            long time = trackDate.getTime();
                            String dateText = DateUtils.formatDateTime(this, time,
                                    DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                            title += ", " + dateText;
                        }
                    } else if (hasDate) {
                        Date trackDate = DateParser.parse(date);
                        long time = trackDate.getTime();
                        String dateText = DateUtils.formatDateTime(this, time,
                                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE);
                        title += dateText;
                    }
                    title += ")";
                }
                if (title.length() > 0)
                    text = title + " ";
                text += item.getUri();
            } else {
                String assetName = item.getUri();
                if (assetName != null && assetName.length() > 0)
                    text = item.getUri();
            }
        }

        // Only non-empty text gets the listening_to wrapping, so callers can test the result for
        // length zero.
        if (text.length() > 0)
            text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Hands one playlist item to SetRingtoneService so it becomes the ringtone, notification sound
     * or alarm sound named by type. Each failed check shows its own toast instead: no mounted
     * external storage, no playlist, an index with no item, a live stream, or, for a ringtone, a
     * device whose phone type is none. The service reports back by broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int index, int type) {
        boolean sdCardExists = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (!sdCardExists) {
            String typeName = getRingtoneTypeName(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, typeName),
                    Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(index))
                item = playlist.getItem(index);
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    String typeName = getRingtoneTypeName(type);
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, typeName),
                            Toast.LENGTH_LONG).show();
                } else {
                    boolean okToProceed = true;
                    // Only TYPE_RINGTONE needs telephony; notification and alarm sounds pass this
                    // check on any device.
                    if (type == RingtoneManager.TYPE_RINGTONE) {
                        TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        if (phone != null && phone.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                            okToProceed = false;
                    }
                    if (!okToProceed) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as extras of a single
                        // start command.
                        Intent svcIntent = new Intent(this, SetRingtoneService.class);
                        svcIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", item);
                        svcIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        svcIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(svcIntent);
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any type other than
     * notification, ringtone or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds as its age limit. onCreate passes 0 while a track info dialog or fetch is being
     * restored and 86400000, one day, otherwise. The reply arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED, and on the latter the receiver expands the playlist instead.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.action.LOAD", null, this, Podcast7406_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7406_playlist.json");
        loadIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager service. A
     * PlaylistExpander builds a playlist with this screen's name, play order, repeat off and
     * episode activity, and the result is placed in the manager's static current-playlist slot.
     * The intent carries the IDs of the file, title, description and type arrays and asks for a
     * save after expanding. The spinner starts here, and PlaylistManagerReceiver stops it on
     * PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent resArgs = new Intent("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast7406_PlaylistManager.class);
        Playlist p = new PlaylistExpander(this)
                .setName("Podcast7406/podcast_playlist_115045_84358_7406")
                .setUpdateMode(UpdateMode.MANUAL)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7406_Episode")
                .build();
        // If the expander yields nothing, no service call is made and the list is redrawn with the
        // current playlist.
        if (p != null) {
            Podcast7406_PlaylistManager.setCurrentPlaylist(p);
            resArgs.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7406_track_files);
            resArgs.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7406_track_titles);
            resArgs.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7406_track_descriptions);
            resArgs.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7406_track_types);
            resArgs.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7406_playlist.json");
            resArgs.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(resArgs);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(this.getListView());
        }
    }

    /**
     * The intent names only the JSON file. The playlist reaches the manager through
     * setCurrentPlaylist, which is set first, before the save command is sent.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.action.SAVE", null, this, Podcast7406_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7406_playlist.json");
        Podcast7406_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Binds the playlist to the list. The first call creates a PlaylistAdapter; later calls give
     * the existing adapter the new playlist and, when it is bound, the cache service. It then
     * restores the position written by saveListPosition: for listIndex 4 and listTop -12, the
     * fifth row is placed 12 pixels above the top edge, as it was. A null listView does nothing.
     */
    final void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast7406);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                        adapter.setCacheMap(audioCacheService);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending auto-play fires once both the playlist and the service exist. Track 0
            // starts if the service is idle or is paused on another playlist's source, and the
            // flag is cleared whether or not anything played.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean same = playlist.isSameSource(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && !same))
                    playTrack(0);
                autoPlayPending = false;
            }
        }
    }

    // Keeps the service on its current track when it already plays the same playlist.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens until both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // When the service's playlist is not identical to the activity's playlist field,
                // the new one is adopted only if it shares the service's source; otherwise the
                // method returns and the service keeps its own playlist untouched.
                if (!servicePlaylist.isIdenticalTo(playlist)) {
                    if (!servicePlaylist.isSameSource(newPlaylist)) {
                        return;
                    }
                    // The start index stays the service's current index when that index still
                    // holds the item the service is playing; service index 3 holding the playing
                    // item becomes index 3 of the new playlist. Otherwise the playing item is
                    // searched for in the new playlist, first as an item and then by URI, giving
                    // -1 when nothing matches or nothing is playing.
                    int startIndex = servicePlaylist.getCurrentIndex();
                    if (startIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(startIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            startIndex = newPlaylist.indexOfItem(currentItem);
                            if (startIndex == -1)
                                startIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        } else
                            startIndex = -1;
                    }
                    // An index outside the new playlist, including -1, leaves the new playlist's
                    // current index as it was.
                    if (newPlaylist.isValidIndex(startIndex))
                        newPlaylist.setCurrentIndex(startIndex);
                }
                // The new playlist takes over the player state from the service.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // This also runs when the service had no playlist, so a first playlist is handed over
            // without any player state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    /**
     * Run when either service connects: the rows and the options menu then show the services' state.
     */
    static void updatePlayerViews(Podcast7406 podcast) {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // Invalidating the menu makes onPrepareOptionsMenu check the go-to-current-track item
        // again against the newly connected service.
        podcast.invalidateOptionsMenu();
    }

    /**
     * Shows a playback position, already formatted, in the time_current view.
     */
    void setCurrentTimeText(String text) {
        // The view is looked up once and cached, and the lookup is retried for as long as it is
        // still missing.
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for that URI.
     */
    final boolean isCacheFilePresent(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Applies a repeat mode to the service and the playlist, whichever of them exist, and stores
     * the mode's name under REPEAT_MODE in the named preferences file. When a label is given, it
     * is shown in the reused toast; the options menu passes a null label, so only the repeat box
     * in onClick shows a toast.
     */
    private void setRepeatMode(RepeatMode mode, String label) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes the preference synchronously before the method goes on.
                editor.commit();
            }
        }
        if (label != null && label.length() > 0) {
            if (label != null && label.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(label);
                    toast.show();
                }
            }
        }
    }

    /**
     * True when a service is bound and its playlist has the same source as the activity's. The
     * receivers, the previous and next buttons and several menu actions use it to decide whether a
     * command belongs to the service.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSameSource(audioService.getPlaylist());
    }

    /**
     * Starts playback of one track through the service. The index is set on the playlist and also
     * used to fetch the item from the list adapter, so it must be a valid row of that adapter.
     * Nothing is sent unless the adapter returns an item and the service field is set. The service
     * then gets the playlist and manual control, followed by a play intent carrying the index and,
     * when the cache service holds a progress of 0 or more for the URI, that progress as SEEK_TO.
     */
    final void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int progress = audioCacheService.getProgress(item.getUri());
                if (progress >= 0)
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
            }
            startService(playIntent);
            // Cleared so that setTrackTitle looks the title view up again.
            trackTitleView = null;
            // If no binding exists yet, the same play intent is also used to bind the service.
            if (!audioServiceBound) {
                audioServiceBinding = true;
                bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Handles the transport and mode buttons by view ID. Each transport branch needs a bound
     * service or a playlist and, without one, does nothing or shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            // Play hands the playlist to the service and starts at the playlist's current index,
            // or at 0 with no playlist. It sends player type 2, the same value startAudioService
            // uses.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7406");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // Previous and next go to the service only when it is playing this playlist.
                // Otherwise they just move the playlist's own cursor and redraw the rows, so a
                // later press of play starts from the moved index.
                if (isServicePlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent stopIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder shuffleMode = getShuffleMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL)
                    shuffleMode = PlayOrder.SHUFFLE;
                else
                    shuffleMode = PlayOrder.SEQUENTIAL;
            } else if (viewId == R.id.indicator_repeat_box) {
                // The repeat box starts from the stored mode and cycles OFF, ONE_TRACK, ALL_TRACKS
                // and back to OFF, naming the new mode in a toast.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleTracker hears of the back press before the default handling finishes the
        // activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Runs the row menu action that was picked. Each item's ID is the list position it was built
     * for, so the playlist index is that ID plus playlistOffset; with an offset of 3, the item
     * built for row 2 acts on track 5. ID -1 and unknown groups go to the superclass, while every
     * other group counts as handled even when its checks stop it from doing anything.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent = null;
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int trackIndex = itemId + playlistOffset;
            switch (item.getGroupId()) {
                case MENU_ITEM_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_ITEM_GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_ITEM_GROUP_ALARM_SOUND:
                    if (alarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Share sends the describeTrack text as plain text through ACTION_SEND, or
                // listening_to with the activity title when that text is empty.
                case MENU_ITEM_GROUP_SHARE:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem track = playlist.getItem(trackIndex);
                            if (track != null) {
                                String subject = describeTrack(track);
                                if (subject.length() == 0)
                                    subject = getString(R.string.listening_to,
                                            ActionBarHelper.getActivityTitle(this, themeId));
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Track info keeps the item and shows the progress dialog; onPrepareDialog then
                // starts the fetch whose result fills the info dialog.
                case MENU_ITEM_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            trackInfoItem = track;
                            showDialog(DIALOG_ID_GETTING_INFO);
                        }
                    }
                    break;
                // Download-and-play applies only to remote tracks that are not live streams. With
                // the cache service bound, the request goes to it directly; otherwise an intent
                // starts the service with AUTOPLAY true. Either way, AudioCacheServiceReceiver
                // starts playback once the download, or an existing cached copy, is reported.
                case MENU_ITEM_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Podcast", "Play", "Podcast7406");
                        }
                    }
                    break;
                // The same path as download-and-play, but with autoplay false, so the file is only
                // fetched.
                case MENU_ITEM_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service and has no intent fallback.
                case MENU_ITEM_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case MENU_ITEM_GROUP_STREAM:
                    playTrack(trackIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7406");
                    break;
                case MENU_ITEM_GROUP_PLAY:
                    playTrack(trackIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7406");
                    break;
                // Pause and stop act only when the service is playing this playlist and this track
                // is its current one.
                case MENU_ITEM_GROUP_PAUSE:
                    if (audioService != null && playlist != null
                            && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case MENU_ITEM_GROUP_STOP:
                    if (audioService != null && playlist != null
                            && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // When the track is current in the service, rewind seeks the service to 0. In
                // either case, if the cache service is bound, the saved progress for the track's
                // URI is reset to 0, and the rows are redrawn only when one of these happened.
                case MENU_ITEM_GROUP_REWIND:
                    if (audioService != null && playlist != null) {
                        boolean rewound;
                        if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                            }
                            rewound = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
                            rewound = true;
                        } else {
                            rewound = false;
                        }
                        if (rewound) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Delete removes the cached copy through the bound service, or through a DELETE
                // intent when the service is unbound; the DELETED broadcast then shows a toast.
                case MENU_ITEM_GROUP_DELETE:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(trackIndex);
                        if (track != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(track.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the list screen and obtains a playlist. Saved track info, status text and refresh
     * flags are read from the Bundle first, because the load age depends on them. If the playlist
     * manager is idle, an expandable playlist is loaded from the saved JSON and a fixed one is
     * built at once from the resource arrays. If the manager is busy, the playlist is left for
     * PlaylistManagerReceiver and only the refresh spinner is restored.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // themeId is resolved only once, and a value that is already set is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            int navIconId = resourceResolver.getDrawableId(this, "button_grid");
            ActionBarHelper.setHomeButton(bar, false, navIconId);
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = this.getListView();
        registerForContextMenu(listView);

        View holoBgView = findViewById(R.id.background_frosting);
        int color = 2134061875;
        if (holoBgView != null) {
            holoBgView.setBackgroundColor(color);
        }

        // showingProgress is true when the saved state had the info dialog open or a fetch still
        // pending; either one makes the playlist load with age 0 instead of one day.
        boolean showingProgress = false;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO);
            showingProgress = showingTrackInfo;
            trackInfoItem = (AudioItem) icicle.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null)
                showingProgress = true;
            trackInfoTitle = icicle.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = icicle.getString(STATUS_TEXT);
            // setTrackTitle also writes the text back into statusText.
            if (statusText != null)
                setTrackTitle(statusText);

            refreshInProgress = icicle.getBoolean(START_PROGRESS_AFTER_ACTION_CREATED);
            needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        autoPlayPending = false;

        // A new request is started only when the manager is neither loading nor expanding, so a
        // recreated activity does not send a second one.
        if (!Podcast7406_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7406_track_types, R.array.Podcast7406_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = showingTrackInfo || showingProgress ? 0L : 86400000L;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Podcast7406/podcast_playlist_115045_84358_7406")
                        .loadResources(this,
                                R.array.Podcast7406_track_files,
                                R.array.Podcast7406_track_titles,
                                R.array.Podcast7406_track_descriptions,
                                R.array.Podcast7406_track_types)
                        .setUpdateMode(UpdateMode.MANUAL)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7406_Episode")
                        .build();
                updateListView(listView);
            }
        } else if (icicle == null) {
            // On a first start while the manager is busy, there is no Bundle to restore the
            // expandable flag from, so it is recomputed from the resource arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7406_track_types, R.array.Podcast7406_track_files);
            needRefreshAction = playlistExpandable;
            if (Podcast7406_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
            // List view will be updated by the playlist receiver
        } else if (Podcast7406_PlaylistManager.isExpanding(this)) {
            showRefreshProgress();
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AdHelper.init(this);

        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu from the track's cache status and player state. Each item uses the row
     * position as its ID, which onContextItemSelected turns back into a playlist index. While the
     * cache service is unbound only share is added, and a position outside the playlist gets no
     * items at all.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position;
        int trackIndex = playlistOffset + listIndex;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCacheService != null) {
                // Remote tracks that are neither local files nor cached get the download, cancel
                // and stream choices. Every other track gets play controls and delete.
                if (item != null && item.isRemote() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
                    if (downloadEnabled) {
                        boolean canDownload = false;
                        String source = item.getUri();
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(source);
                            // Download is offered unless the track is queued, downloading,
                            // downloaded or playing, and download-and-play is also withheld while
                            // the track streams.
                            canDownload = status != CacheStatus.QUEUED &&
                                    status != CacheStatus.DOWNLOADING &&
                                    status != CacheStatus.DOWNLOADED &&
                                    status != CacheStatus.PLAYING;
                        }
                        if (canDownload) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(MENU_ITEM_GROUP_DOWNLOAD_AND_PLAY, info.position, MENU_ITEM_INDEX_STANDARD,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(MENU_ITEM_GROUP_DOWNLOAD, info.position, MENU_ITEM_INDEX_STANDARD,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    boolean canCancel = false;
                    String source = item.getUri();
                    if (audioCacheService != null)
                        canCancel = audioCacheService.getStatus(source) == CacheStatus.DOWNLOADING;
                    if (canCancel)
                        menu.add(MENU_ITEM_GROUP_CANCEL_DOWNLOAD, info.position, MENU_ITEM_INDEX_STANDARD, R.string.audio_context_menu_cancel_download);
                    boolean canStream = false;
                    String sourceUrl = item.getUri();
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(sourceUrl);
                        // Stream is offered unless the track is streaming, downloading, downloaded
                        // or playing.
                        canStream = status != CacheStatus.STREAMING &&
                                status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED &&
                                status != CacheStatus.PLAYING;
                    }
                    if (canStream)
                        menu.add(MENU_ITEM_GROUP_STREAM, info.position, MENU_ITEM_INDEX_STANDARD, R.string.audio_context_menu_stream);
                    // A track is current only when the service is playing this playlist and the
                    // track sits at its current index. Pause then needs the service to be playing,
                    // while stop and rewind need it playing or paused.
                    boolean trackIsCurrent;
                    trackIsCurrent = this.audioService != null &&
                            playlist.isSameSource(this.audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex);
                    if (trackIsCurrent && this.audioService.isPlaying()) {
                        menu.add(MENU_ITEM_GROUP_PAUSE, info.position, MENU_ITEM_INDEX_STANDARD,
                                R.string.audio_context_menu_pause);
                    }
                    if (trackIsCurrent && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        menu.add(MENU_ITEM_GROUP_STOP, info.position, MENU_ITEM_INDEX_STANDARD,
                                R.string.audio_context_menu_stop);

                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(MENU_ITEM_GROUP_REWIND, info.position, MENU_ITEM_INDEX_STANDARD,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For a track that is not current, rewind depends on a progress above 0
                        // saved by the cache service.
                        if (audioCacheService.getProgress(item.getUri()) > 0) {
                            menu.add(MENU_ITEM_GROUP_REWIND, info.position, MENU_ITEM_INDEX_STANDARD,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean isCurrent;
                    isCurrent = this.audioService != null &&
                            playlist.isSameSource(this.audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(trackIndex);
                    // This branch reads the player state from the activity's playlist rather than
                    // from the service.
                    PlaybackState playbackState = playlist.getPlayerState();
                    // Play is shown unless this is the current track and it is already playing.
                    if (!isCurrent || (playbackState != PlaybackState.Playing))
                        menu.add(MENU_ITEM_GROUP_PLAY, info.position, MENU_ITEM_INDEX_STANDARD,
                                R.string.audio_context_menu_play);
                    if (isCurrent) {
                        if (playbackState == PlaybackState.Playing ||
                                playbackState == PlaybackState.Preparing) {
                            menu.add(MENU_ITEM_GROUP_PAUSE, info.position, MENU_ITEM_INDEX_STANDARD,
                                    R.string.audio_context_menu_pause);
                        }
                        // Stop appears in every state except Stopped, including paused and
                        // preparing.
                        if (playbackState != PlaybackState.Stopped) {
                            menu.add(MENU_ITEM_GROUP_STOP, info.position, MENU_ITEM_INDEX_STANDARD,
                                    R.string.audio_context_menu_stop);
                        }
                        if (this.audioService != null && this.audioService.getPosition() > 0) {
                            menu.add(MENU_ITEM_GROUP_REWIND, info.position, MENU_ITEM_INDEX_STANDARD,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getProgress(item.getUri()) > 0) {
                            menu.add(MENU_ITEM_GROUP_REWIND, info.position, MENU_ITEM_INDEX_STANDARD,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(MENU_ITEM_GROUP_DELETE, info.position, MENU_ITEM_INDEX_STANDARD,
                                R.string.audio_context_menu_delete);
                    }
                }
            }
            if (shareEnabled) {
                menu.add(MENU_ITEM_GROUP_SHARE, info.position, MENU_ITEM_INDEX_STANDARD, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each managed dialog once. The info dialog keeps its inflated view in infoDialogView
     * so that onPrepareDialog and onSaveInstanceState can reach its fields and its scroll view.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_DIALOG:
                dialog = DialogFactory.createDialog(this);
                break;
            case DIALOG_ID_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                infoDialogView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(infoDialogView)
                        .setPositiveButton(android.R.string.ok, new ResetClickListener(this))
                        .setOnCancelListener(new DismissResetListener(this))
                        .create();
                break;
            // The indeterminate progress dialog shown while track metadata is fetched; cancelling
            // it goes to CancelTaskListener3.
            case DIALOG_ID_GETTING_INFO: {
                ProgressDialog progDlg = new ProgressDialog(this);
                dialog = progDlg;
                progDlg.setMessage(getString(R.string.getting_track_info));
                progDlg.setIndeterminate(true);
                progDlg.setOnCancelListener(new CancelTaskListener3(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu and trims it to the current state. The share item gets a
     * ShareActionProvider, with its own history file and the current share intent, only when
     * showShareAction is set, and is removed otherwise. The refresh item is kept, and stored for
     * the spinner, only while the playlist needs it, and a spinner requested before the menu
     * existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareActionProvider.setShareIntent(shareIntent);
            }
        } else
            menu.removeItem(R.id.share);
        ActionBarHelper.addMenuItems(inflater, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running info fetch and drops the item, the service and the background image's
        // drawables; unbinding is left to onStop.
        LifecycleTracker.onDestroy(this);
        super.onDestroy();
        AudioService audio = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. The playlist goes through the manager's static
     * current-playlist slot and the index through the TRACK_INDEX extra, and CLEAR_TOP clears any
     * activities above an episode screen already on the task. The launch runs through
     * LifecycleTracker.execute with a StartActivityTask rather than a direct startActivity call.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int trackIndex = playlistOffset + position;
        if (trackIndex >= 0) {
            Intent detailIntent = new Intent(this, Podcast7406_Episode.class);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("TRACK_INDEX", trackIndex);
            Podcast7406_PlaylistManager.setCurrentPlaylist(playlist);
            StartActivityTask task = new StartActivityTask(this, detailIntent);
            LifecycleTracker.execute(this, task);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here are offered to ActionBarHelper and then to the superclass.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The list position is saved before expanding so that updateListView can restore
                // it when the new playlist arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast7406");
                Analytics.trackEvent("Podcast", "Refresh", null);
                handled = true;
                break;
            case R.id.shuffle_mode_on: {
                PlayOrder shuffleMode = PlayOrder.SHUFFLE;
                break;
            }
            case R.id.shuffle_mode_off: {
                PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
                break;
            }
            // Repeat items apply only while a playlist exists and pass no label, so no toast is
            // shown.
            case R.id.repeat_mode_off:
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
            // Go to current track opens the episode screen only when the service plays this
            // playlist and a current index exists, and shows no_current_track otherwise; the item
            // counts as handled either way.
            case R.id.goto_current_track: {
                if (playlist != null && audioService != null) {
                    boolean isPlaying = playlist.isSameSource(audioService.getPlaylist());
                    int currentTrackIndex = playlist.getCurrentIndex();
                    if (isPlaying && currentTrackIndex != -1) {
                        Intent detailIntent = new Intent(this, Podcast7406_Episode.class);
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        detailIntent.putExtra("TRACK_INDEX", currentTrackIndex);
                        Podcast7406_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(detailIntent);
                    } else
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
            case R.id.preferences: {
                Intent prefIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefIntent);
                handled = true;
                break;
            }
            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }
        }

        if (!handled) {
            if (ActionBarHelper.handleMenuItem(this, item))
                return true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();

        // Every pause writes the list position, along with the playlist's player state and current
        // index, to preferences.
        saveListPosition();

        // Raised in onRetainNonConfigurationInstance and reset here.
        retainingInstance = false;
    }

    /**
     * Fills a managed dialog each time it is shown. In the info dialog, each of artist, album,
     * year, stream and description shows its heading, divider and text when the value is non-empty
     * and hides all three otherwise; a missing title shows track_has_no_title. For the progress
     * dialog, it starts the fetch that suits the item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_ID_TRACK_INFO:
                if (showingTrackInfo && infoDialogView != null) {
                    TextView titleView = (TextView) infoDialogView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            titleView.setText(trackInfoTitle);
                        else
                            titleView.setText(getString(R.string.track_has_no_title));
                    }
                    View headingView = infoDialogView.findViewById(R.id.artist_heading);
                    View lineView = infoDialogView.findViewById(R.id.artist_line);
                    TextView textView = (TextView) infoDialogView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    headingView = infoDialogView.findViewById(R.id.album_heading);
                    lineView = infoDialogView.findViewById(R.id.album_line);
                    textView = (TextView) infoDialogView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    headingView = infoDialogView.findViewById(R.id.year_heading);
                    lineView = infoDialogView.findViewById(R.id.year_line);
                    textView = (TextView) infoDialogView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    headingView = infoDialogView.findViewById(R.id.shoutcast_heading);
                    lineView = infoDialogView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    headingView = infoDialogView.findViewById(R.id.description_heading);
                    lineView = infoDialogView.findViewById(R.id.description_line);
                    textView = (TextView) infoDialogView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null)
                            headingView.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll restore is posted to the scroll view's queue rather than
                            // run now, because the view is still being filled during this call.
                            final ScrollView scrollView = (ScrollView) infoDialogView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                                scrollView.post(new ScrollRunnable3(this, scrollView));
                        }
                    } else {
                        if (headingView != null)
                            headingView.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_ID_GETTING_INFO: {
                AudioItem item = trackInfoItem;
                if (item != null) {
                    String baseUri = item.getUri();
                    // Live streams are queried by URI with StreamInfoTask. Other tracks report
                    // through TrackInfoCallback3, using IconMetadataTask for assets and
                    // FileInfoTask for everything else.
                    if (item.getTrackType().isLiveStream()) {
                        trackInfoItem = item;
                        ShowPodcastStreamInfoListener infoListener =
                                new ShowPodcastStreamInfoListener(this, item);
                        StreamInfoTask infoTask = new StreamInfoTask(infoListener);
                        trackInfoTask = infoTask;
                        infoTask.execute(baseUri);
                    } else {
                        trackInfoItem = item;
                        TrackInfoCallback3 callback =
                                new TrackInfoCallback3(this, item);
                        if (item.isAsset()) {
                            IconMetadataTask metadataTask = new IconMetadataTask(callback);
                            trackInfoTask = metadataTask;
                            AssetFileDescriptor descriptor;
                            try {
                                String folder = playlist.getFolder();
                                // Asset paths are prefixed with the playlist folder when it is
                                // non-empty, so folder audio and URI ep1.mp3 open audio/ep1.mp3.
                                if (folder != null && !"".equals(folder)) {
                                    baseUri = folder + "/" + baseUri;
                                }
                                descriptor = getAssets().openFd(baseUri);
                                metadataTask.execute(descriptor);
                            } catch (IOException exception) {
                                // If the asset cannot be opened, the task and item are cleared and
                                // the error is reported later on the UI thread through uiHandler.
                                exception.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null)
                                    uiHandler.post(new TrackInfoErrorRunnable7(this, item));
                            }
                        } else {
                            FileInfoTask metadataTask = new FileInfoTask(callback);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(baseUri);
                        }
                    }
                } else {
                    // With no item there is nothing to fetch, so an error runnable is posted and
                    // the failure is logged to analytics.
                    if (uiHandler != null)
                        uiHandler.post(new UnableToGetInfoRunnable2(this));

                    Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
                }
                break;
            }
            case DIALOG_ID_DIALOG:
                // The generic dialog is filled by DialogFactory.
                DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Shows text in the track_title view and keeps it in statusText for the saved state. The view
     * is looked up again after playTrack or onStop clears the cached reference.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the go-to-current-track item under the same condition that onOptionsItemSelected
        // checks before acting on it.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean visible = false;
            if (playlist != null && audioService != null) {
                boolean isPlaying = playlist.isSameSource(audioService.getPlaylist());
                int currentTrackIndex = playlist.getCurrentIndex();
                if (isPlaying && currentTrackIndex != -1)
                    visible = true;
            }
            item.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return from the stopped state, an expandable playlist is refreshed according to the
        // manager's last recorded status. EXPANDED expands again and SAVED reloads the file with a
        // one-day age limit; other states do nothing here.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();

            DataState state = Podcast7406_PlaylistManager.readStatus(this);
            if (state == DataState.EXPANDED)
                expandPlaylist();
            else if (state == DataState.SAVED) {
                // 24 × 60 × 60 × 1000 gives 86400000 ms, the same one-day limit that onCreate
                // uses.
                final long DAY_IN_MS = 24 * 60 * 60 * 1000;
                loadPlaylist(DAY_IN_MS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // The list state is only kept here; onResume applies it once and then clears it.
        listState = state.getParcelable("listState");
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
        // retainingInstance is raised here and reset in onPause.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what onCreate and onRestoreInstanceState read back: the list scroll state, the
        // pending info item, the info dialog's fields, the refresh flags and the status text. The
        // dialog's scroll offset is stored only while the info dialog is open and its scroll view
        // exists.
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && infoDialogView != null) {
            View scrollView = infoDialogView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_AFTER_ACTION_CREATED, refreshInProgress);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        // Reads the play mode preference, binds the audio and cache services unless a binding
        // already exists or is pending, and registers the four receivers that onStop unregisters.
        // Each receiver field is null only between onStop and the next onStart, so each start
        // registers each receiver once.
        super.onStart();

        LifecycleTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playbackType = PodcastPreferences.getPlayMode(this);
        startAudioService();

        if (!audioCacheConnected && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(cacheIntent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (cacheReceiver == null) {
            // Cache broadcasts: status changes and loads redraw the rows, finished downloads may
            // start autoplay, and deletes and errors show toasts.
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, statusIntentFilter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, statusIntentFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, statusIntentFilter);
        }

        if (playlistReceiver == null) {
            // Playlist manager broadcasts carry the results of loadPlaylist, savePlaylist and
            // expandPlaylist.
            IntentFilter statusIntentFilter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_LOADED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_SAVED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            statusIntentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, statusIntentFilter);
        }

        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        // Reverses onStart. It saves an expandable playlist unless the manager is already saving
        // or expanding, cancels the cache status task, unbinds both services, unregisters every
        // receiver, drops cached views and stops the refresh spinner.
        super.onStop();

        if (playlistExpandable && !Podcast7406_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (audioServiceBound || audioServiceBinding) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            audioServiceBinding = false;
        }
        // The adapter loses its cache map before the cache service is unbound, so rows stop
        // reading from the unbound service.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setCacheMap((AudioCacheMap) null);
        }
        if (audioCacheConnected || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheConnected = false;
            audioCacheBinding = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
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

        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Puts the indeterminate spinner on the refresh item. Before onCreateOptionsMenu has stored
     * that item, it only sets refreshInProgress, which the menu code and the saved state use to
     * show the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Removes the spinner along with any deferred request for it.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Stores the first visible row and its top offset in pixels, or 0 when there are no rows, so
     * that updateListView can return to the same place. When a playlist exists, its player state
     * name and current index are stored alongside.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Binds AudioService with the START action and player type 2 unless a binding exists or is
     * pending. AudioCacheServiceReceiver also calls it after starting playback, to make sure the
     * service is bound.
     */
    final void startAudioService() {
        if (!audioServiceBound && !audioServiceBinding) {
            audioServiceBinding = true;
            Intent audioIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Builds the plain text share intent. While the service is active, it uses the now-playing
     * text, unless that is empty or equals no_track, followed by the current item's URI. Otherwise
     * it uses describeTrack of the playlist's current item. If neither yields text, the result is
     * listening_to with the activity title.
     */
    private Intent createShareIntent() {
        String subject = "";
        String musicTitle = "";
        if (audioService != null && audioService.isActive()) {
            musicTitle = audioService.getNowPlayingText();
            if (musicTitle != null && musicTitle.length() > 0 &&
                    !musicTitle.equals(getString(R.string.no_track))) {
                subject = getString(R.string.listening_to, musicTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (subject.length() > 0)
                    subject += " ";
                subject += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                musicTitle = describeTrack(playlist.getCurrentItem());
                subject = musicTitle;
            }
        }
        if (subject.length() == 0) {
            musicTitle = ActionBarHelper.getActivityTitle(this, themeId);
            subject = getString(R.string.listening_to, musicTitle);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, subject);

        return intent;
    }

    /**
     * Order value shared by every row menu item, so the items keep the order in which
     * onCreateContextMenu adds them.
     */
    private static final int MENU_ITEM_INDEX_STANDARD = 0;
    /**
     * Group IDs tag each row menu item with its action, and onContextItemSelected switches on
     * them.
     */
    private static final int MENU_ITEM_GROUP_RINGTONE = 1;
    private static final int MENU_ITEM_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_ITEM_GROUP_ALARM_SOUND = 3;
    private static final int MENU_ITEM_GROUP_SHARE = 4;
    private static final int MENU_ITEM_GROUP_TRACK_INFO = 6;
    private static final int MENU_ITEM_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_ITEM_GROUP_DOWNLOAD = 12;
    private static final int MENU_ITEM_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_GROUP_STREAM = 14;
    private static final int MENU_ITEM_GROUP_PLAY = 15;
    private static final int MENU_ITEM_GROUP_PAUSE = 16;
    private static final int MENU_ITEM_GROUP_STOP = 17;
    private static final int MENU_ITEM_GROUP_REWIND = 18;
    private static final int MENU_ITEM_GROUP_DELETE = 19;

    /**
     * Reacts to playback broadcasts only while the service is playing this activity's playlist, so
     * broadcasts about another source change nothing here.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast7406 activity;

        public AudioServiceReceiver(Podcast7406 a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isServicePlayingPlaylist()) {
                if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                    // A state change redraws the rows so each one can show the new player state.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates move the seek bar and show the position formatted by
                    // TimeFormatter.formatMillis. They are skipped while seekBar is null, as it is
                    // after onStop.
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        String time = TimeFormatter.formatMillis(position);
                        if (activity.currentTimeView == null) {
                            activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
                        }
                        if (activity.currentTimeView != null) {
                            activity.currentTimeView.setText(time);
                        }
                    }
                } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                    // A playback error message replaces the track title text.
                    String message = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    if (message != null)
                        activity.setTrackTitle(message);
                }
            }
        }
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast7406 activity;

        public AudioCacheServiceReceiver(Podcast7406 a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                    "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished or already cached download with AUTOPLAY true starts the track, when
                // its URI is in the playlist, by sending PLAY straight to AudioService and then
                // making sure the service is bound. A download-and-play of the track at index 5
                // ends here with TRACK_INDEX 5.
                String sourceUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (sourceUri != null && sourceUri.length() > 0) {
                    int trackIndex = activity.playlist != null ? activity.playlist.indexOfUri(sourceUri) : -1;
                    if (trackIndex != -1 && intent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.applyPlaylist();
                            activity.audioService.setManualControl(true);
                        }
                        Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        activity.startAudioService();
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
                String sourceUri = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                // The toast appears only for URIs that belong to this playlist.
                if (sourceUri != null && sourceUri.length() > 0 && activity.playlist != null
                        && activity.playlist.indexOfUri(sourceUri) != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
                // Only the load of this screen's cache file restarts the status task, and a task
                // still running from an earlier load is cancelled first.
                if (filename != null && filename.equals("Podcast7406_cache.dat")) {
                    if (activity.cacheLoadTask != null)
                        activity.cacheLoadTask.cancel(true);
                    activity.cacheLoadTask = new LoadCacheStatusTask(activity);
                    if (activity.cacheLoadTask != null)
                        activity.cacheLoadTask.execute();
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                // Only non-empty cache error messages are shown, as a long toast.
                if (msg != null && msg.length() > 0)
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast7406 activity;

        public PlaylistManagerReceiver(Podcast7406 a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service follows the new playlist is decided before activity.playlist
                // is replaced: it follows when it has no playlist, or one with the same source as
                // the old one.
                boolean isServicePlaying = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameSource(activity.playlist));
                RepeatMode repeatMode = RepeatMode.stored(activity);
                PlayOrder playOrder = activity.getShuffleMode();
                Playlist playlist = Podcast7406_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    // The delivered playlist gets the stored repeat mode and this screen's play
                    // order, and is then synced with the service, shown and saved back to the JSON
                    // file.
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListView(activity.getListView());
                    activity.savePlaylist();
                    if (isServicePlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A failed load falls back to expanding the playlist from the resource arrays.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled the same way as PLAYLIST_LOADED but without the save, since
                // expandPlaylist asked the manager to save after expanding. The spinner stops even
                // when no playlist came back.
                boolean isServicePlaying = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameSource(activity.playlist));
                RepeatMode repeatMode = RepeatMode.stored(activity);
                PlayOrder playOrder = activity.getShuffleMode();
                Playlist playlist = Podcast7406_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    activity.playlist = playlist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(playOrder);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListView(activity.getListView());
                    if (isServicePlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }
                    activity.invalidateOptionsMenu();
                }
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev84358.app115045.Podcast7406.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // The STATUS extra must be the name of a DataState constant, because valueOf
                    // throws IllegalArgumentException for any other string. Only ERROR_EXPANDING
                    // stops the spinner.
                    DataState status = DataState.valueOf(message);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast7406 activity;

        public SetRingtoneReceiver(Podcast7406 a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
