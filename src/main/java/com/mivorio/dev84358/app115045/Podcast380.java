/*
 * List activity that shows the Podcast380 episodes and drives an audio playback service and an
 * audio cache service bound to it. onCreate either asks the playlist manager to load a saved
 * playlist, for feeds Playlist.isExpandable accepts, or builds one at once from resource arrays;
 * loaded and expanded results arrive later through the playlist manager receiver. The four
 * receivers registered in onStart and removed in onStop turn service and manager broadcasts into
 * list redraws, status text and toasts, while the context menu, buttons and options menu turn user
 * choices into service intents or direct calls on the bound services. The fields playlist,
 * audioService and audioCacheService are shared with the receivers and connection classes and stay
 * null until loaded or connected, so almost every method checks them. List scroll position is kept
 * in preferences; dialog, status and refresh state are kept in the instance bundle.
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

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Podcast380 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Gates the download and download-and-play entries of the context menu.
     */
    final static boolean downloadEnabled = true;
    private final static ThemeHelper resources = new ThemeHelper();
    /**
     * Replaced by the cache receiver on each LOADED broadcast for this activity's cache file, and
     * cancelled and cleared in onStop.
     */
    Podcast380CacheCheckTask cacheLoadTask;

    /**
     * Builds share text for one track as "title (album, artist, date) uri" and drops each missing
     * part. Example: title "Ep 1", artist "Ann", no album, a date present gives "Ep 1 (Ann,
     * <formatted date>) <uri>". With no title only the URI is used, and a null item gives an empty
     * string. A non-empty result is wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        // The result starts empty, so a null item yields an empty string and callers fall back to
        // a generic label.
        String title = "";

        if (item != null) {
            title = item.getTitle();

            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }

                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }

                // Separates the descriptive part from the URI with one space, giving for example
                // "Ep 1 (Ann) <uri>".
                if (title.length() > 0) {
                    title += " ";
                }

                title += item.getUri();
            } else {
                // Without a title only the URI is used; an empty URI leaves the whole result
                // empty.
                String filename = item.getUri();

                if (filename != null && filename.length() > 0)
                    title = item.getUri();
                else
                    title = "";
            }
        }

        return (title.length() > 0) ? getString(R.string.listening_to, title) : title;
    }

    /**
     * Created with the activity on the main thread, so the error tasks the track info code posts
     * here run on the UI thread.
     */
    private final Handler handler = new Handler();

    // Activity lifetime
    private boolean needsRefreshAction;
    /**
     * Decides whether onCreate loads through the manager or builds from resources, whether onStop
     * saves, and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When true and the service is bound, refreshList starts track 0 if the service is idle or
     * paused on another playlist, then clears the flag.
     */
    boolean needsListRefresh;
    /**
     * -1 means the theme index is not resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeStyle = -1;

    // Information on the currently displayed track
    boolean showingTrackInfo;
    /**
     * Inflated in onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; saved in the bundle while set, so a recreated activity
     * knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Kept so onDestroy can cancel a running info fetch.
     */
    Cancellable trackInfoTask;
    /**
     * Read from the dialog's scroll view in onSaveInstanceState and restored from the bundle in
     * onCreate.
     */
    int trackInfoScrollY;

    /**
     * Replaced from PodcastPreferences in every onStart.
     */
    private PlayMode playerType = PlayMode.STREAM;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    /**
     * Added to each list position before it is used as a playlist index, in row clicks and in both
     * context menu methods.
     */
    private int listOffset;
    /**
     * List view state captured in onSaveInstanceState and onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;

    private ImageView backgroundImage;

    /**
     * These flags gate the context menu's set-as-ringtone, notification and alarm actions and its
     * share entry; shareActionEnabled picks a ShareActionProvider over removing the share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;

    /**
     * Reused so each repeat mode change replaces the text of one toast instead of stacking new
     * ones.
     */
    private Toast toast = null;
    // The audio service
    AudioService audioService;
    /**
     * serviceBinding is set as soon as bindService is called, so bindPlayerService does not bind
     * twice before the connection arrives; onStop clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Remembers a refresh spinner requested before the refresh menu item existed;
     * onCreateOptionsMenu replays it, and it is kept across recreation in the bundle.
     */
    private boolean progressActive;
    /**
     * Null until the options menu is created, and null when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;

    // The audio cache service
    AudioCacheService audioCacheService;
    boolean cacheServiceBound = false;
    private boolean cacheServiceBinding = false;

    // Audio cache map for this activity
    AudioCacheMap trackListener;

    // The playlist this view shows
    Playlist playlist;

    // The current status text
    private String statusText;

    boolean pendingFlag = false;

    // Controls for the current track
    private TextView trackTitleView;
    SeekBar progressBar;
    TextView currentTimeView;

    private int lastRotation = -1;

    /**
     * The same connection instance must be passed to both bindService and unbindService, so each
     * is created once per activity.
     */
    private final ServiceConnection playerConnection = new Podcast380PlayerServiceConnection(this);

    private final ServiceConnection cacheConnection = new Podcast380CacheServiceConnection(this);

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop.
     */
    private Podcast380$AudioCacheServiceReceiver cacheServiceReceiver;
    private Podcast380$AudioServiceReceiver audioServiceReceiver;
    private Podcast380$SetRingtoneReceiver ringtoneReceiver;
    private Podcast380$PlaylistManagerReceiver playlistManagerReceiver;

    private RepeatingTask downloadListener = new RepeatingTask(new Podcast380BlinkTask(this));

    Runnable refreshRunnable = new Podcast380ProgressTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        Analytics.init(this);

        // A value already set is kept; only the -1 default is replaced.
        if (themeStyle == -1)
            themeStyle = ActionBarHelper.getActivityIndex(this);

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, resources.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

		/*
		 * Set up our list
		 */

        final ListView listView = getListView();
        // Row long-presses open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
            backgroundFrosting.setBackgroundColor(0x7F333333);
		
		/*
		 * See if we have previously saved settings
		 */
        boolean gettingTrackInfo = false;
        // A saved bundle restores the track info dialog state, the status text and the refresh
        // flags before any loading decision.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // A saved trackInfoItem means an info fetch was under way, which forces a fresh load
            // below.
            if (trackInfoItem != null)
                gettingTrackInfo = true;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // setStatusText also writes the text into the track title view if the layout has one.
            if (statusText != null)
                setStatusText(statusText);

            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;

        // While the manager is already loading or expanding, no new request is sent; its broadcast
        // will reach the playlist manager receiver.
        if (!Podcast380_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast380_track_types, R.array.Podcast380_track_files);

            if (playlistExpandable) {
                needsRefreshAction = true;

                long maxAge;

                // The value goes to the manager as MAX_AGE_MILLISECS: 0 while a track info dialog
                // is open or being fetched, otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms.
                if (showingTrackInfo || gettingTrackInfo)
                    maxAge = 0;
                else
                    maxAge = 24 * 60 * 60 * 1000;

                loadPlaylist(maxAge);
            } else {

                // A non-expandable playlist is built at once from the resource arrays and shown
                // immediately, without a manager round trip.
                playlist = new PlaylistExpander(this)
                        .setName("Podcast380/podcast_playlist_115045_84358_380")
                        .loadResources(
                                this, R.array.Podcast380_track_files, R.array.Podcast380_track_titles,
                                R.array.Podcast380_track_descriptions, R.array.Podcast380_track_types)
                        .setUpdateMode(UpdateMode.MANUAL)
                        .setPlayOrder(getPlaybackOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast380_Episode")
                        .build();

                refreshList(listView);
            }
        } else {
            // On first creation the flags are computed here; on recreation they already came from
            // the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast380_track_types, R.array.Podcast380_track_files);
                needsRefreshAction = playlistExpandable;
            }

            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
            if (Podcast380_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AdHelper.init(this);

        final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display d = w.getDefaultDisplay();
        if (d != null)
            lastRotation = d.getRotation();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Turns the row position into a playlist index; negative results open nothing.
        final int listIndex = position + listOffset;

        if (listIndex >= 0) {
            Intent intent = new Intent(this, Podcast380_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", listIndex);

            // The playlist reaches the episode screen through the manager's static slot; the
            // intent itself only carries TRACK_INDEX.
            Podcast380_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.execute(this, new StartActivityTask(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stores the text so onSaveInstanceState can keep it; the view lookup is cached, and playTrack
     * and onStop clear the cache.
     */
    void setStatusText(String statusText) {
        this.statusText = statusText;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(statusText);
    }

    /**
     * Run when either service connects: the rows and the options menu then show the services' state.
     */
    static void updatePlayerViews(Podcast380 podcast) {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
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
     * False while the cache service is unbound or the URI is empty; otherwise true only if a file
     * exists at the path the service gives for the URI.
     */
    boolean isFileCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
     * including from the error toasts in setAsRingtone.
     */
    private String getRingtoneTypeLabel(int type) {
        String label;

        if (type == RingtoneManager.TYPE_RINGTONE)
            label = getString(R.string.ringtone);
        else if (type == RingtoneManager.TYPE_NOTIFICATION)
            label = getString(R.string.notification_sound);
        else if (type == RingtoneManager.TYPE_ALARM)
            label = getString(R.string.alarm_sound);
        else
            throw new IllegalArgumentException("Invalid type: " + type);

        return label;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid and
     * the track is not a live stream, and shows a matching toast at the first failure; the work
     * itself is started in SetRingtoneService.
     */
    private void setAsRingtone(int listIndex, int type) {
        final String state_ = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state_)) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(listIndex))
                    item = playlist.getItem(listIndex);

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                        // A missing TelephonyManager counts as a phone; a device reporting
                        // PHONE_TYPE_NONE cannot set a ringtone but may still set notification and
                        // alarm sounds.
                        boolean connectedToMobileNetwork =
                                telephonyManager == null
                                        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

                        if (connectedToMobileNetwork || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);

                            // The service gets the item itself, the playlist folder and the
                            // requested type, so it needs no access to this activity's playlist.
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each item's group id names the action and its item id is the list position given in
     * onCreateContextMenu, so listOffset is added again here; an item id of -1 goes straight to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent shareIntent = null;
        boolean result;
        final int itemId = item.getItemId();

        if (itemId != -1) {
            // Example: with listOffset 0, a long-press on the third row gives item id 2 and
            // playlist index 2.
            final int menuIndex = itemId + listOffset;

            switch (item.getGroupId()) {
                // Set as ringtone
                case 1:
                    if (ringtoneEnabled)
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_RINGTONE);
                    break;

                // Set as notification sound
                case 2:
                    if (notificationEnabled)
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                // Set as alarm sound
                case 3:
                    if (alarmEnabled)
                        setAsRingtone(menuIndex, RingtoneManager.TYPE_ALARM);
                    break;

                // Share
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            // The index is not checked again here; onCreateContextMenu only adds
                            // entries for rows where isValidIndex holds.
                            AudioItem track = playlist.getItem(menuIndex);

                            if (track != null) {
                                String label = describeTrack(track);
                                // An empty description falls back to "listening to" with the
                                // activity's title.
                                if (label.length() == 0)
                                    label = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, label);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                // Track info
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuIndex);

                        if (track != null) {
                            track.getTrackType().isLiveStream();
                            // Stored so onPrepareDialog for dialog 3 knows which item to fetch
                            // info for.
                            trackInfoItem = track;
                            showDialog(3);
                        }
                    }
                    break;

                // Download and play
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuIndex);

                        // Only remote tracks that are not live streams can be downloaded; other
                        // rows do nothing.
                        if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(track.getUri(), false, true);
                            } else {
                                // With no bound cache service the request goes through the
                                // service's DOWNLOAD intent, and AUTOPLAY true makes the cache
                                // receiver start playback once DOWNLOADED or ALREADY_IN_CACHE
                                // arrives.
                                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }

                            Analytics.trackEvent("Podcast", "Play", "Podcast380");
                        }
                    }
                    break;

                // Download
                case 12:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuIndex);

                        if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The same request as download-and-play, but with the third
                                // argument false, or AUTOPLAY false on the intent path.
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

                // Cancel download
                case 13:
                    // Cancelling needs the bound cache service; without it the entry does nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(menuIndex);

                        if (track != null)
                            audioCacheService.cancelDownload(track.getUri());
                    }
                    break;

                // Stream
                case 14:
                    playTrack(menuIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast380");
                    break;

                // Play
                case 15:
                    playTrack(menuIndex);
                    Analytics.trackEvent("Podcast", "Play", "Podcast380");
                    break;

                // Pause
                case 16:
                    // Pause and stop act only when the service holds this playlist and the row is
                    // its current track, so an entry from a stale menu cannot affect another
                    // track.
                    if (audioService != null && playlist != null
                            && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                        // The playlist and manual control are set on the service before the PAUSE
                        // intent is sent.
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                // Stop
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                // Rewind
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;

                        // For the current track the service seeks to 0 and the stored progress is
                        // reset; for any other row only the stored progress is reset, which needs
                        // the cache service.
                        if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(menuIndex)) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);

                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUriAt(menuIndex), 0);

                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(menuIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        // Rows are redrawn only when something was reset, so they show the new
                        // position.
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Delete download
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(menuIndex);

                        if (track != null) {
                            // The deletion result comes back as a DELETED broadcast, which shows a
                            // toast for tracks of this playlist.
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

                // Unknown groups return the superclass result directly and skip the result = true
                // below.
                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfoIn) {
        super.onCreateContextMenu(menu, v, menuInfoIn);

        // Item ids added below use info.position, the list row, while lookups use menuIndex, the
        // playlist index.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        int listIndex = info.position;
        int menuIndex = listIndex + listOffset;

        if (playlist != null && playlist.isValidIndex(menuIndex)) {
            AudioItem item = playlist.getItem(menuIndex);

            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            // Play and cache entries appear only while the cache service is bound; otherwise the
            // menu offers at most Share.
            if (audioCacheService != null) {
                // on_track is true only when the service holds a playlist from the same source and
                // this row is its current track.
                boolean playing_track = audioService != null && playlist.isSameSource(audioService.getPlaylist());
                boolean on_track =
                        playing_track
                                && playlist.isCurrentIndex(menuIndex);

                // Items that are null, local, live or already cached get playback controls; remote
                // uncached items get download and stream entries instead.
                if (item == null
                        || !item.isRemote()
                        || item.isLiveStream()
                        || audioCacheService.isCached(item.getUri())) {
                    final PlaybackState state = playlist.getPlayerState();

                    // Play is offered unless this row is the current track and already playing.
                    if (!on_track || state != PlaybackState.Playing)
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);

                    if (on_track) {
                        // Pause is offered while the current track is playing or preparing, and
                        // Stop in any state but stopped.
                        if (state == PlaybackState.Playing || state == PlaybackState.Preparing)
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);

                        if (state != PlaybackState.Stopped)
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        // For the current track Rewind depends on the service position; for other
                        // rows it depends on the progress the cache service stored.
                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    } else if (audioCacheService.getProgress(item.getUri()) > 0)
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);

                    if (item != null && audioCacheService.isCached(item.getUri()))
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);

                } else {
                    if (downloadEnabled) {
                        final String id = item.getUri();
                        final boolean willDownload;
                        if (audioCacheService != null) {
                            CacheStatus status = audioCacheService.getStatus(id);
                            // Downloading is offered only when the item is not queued,
                            // downloading, downloaded or playing; download-and-play is also hidden
                            // while it streams.
                            willDownload =
                                    status != CacheStatus.QUEUED
                                            && status != CacheStatus.DOWNLOADING
                                            && status != CacheStatus.DOWNLOADED
                                            && status != CacheStatus.PLAYING;
                        } else
                            willDownload = false;

                        if (willDownload) {
                            if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0,
                                        R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    final boolean isDownloading;
                    final String id = item.getUri();
                    if (audioCacheService != null)
                        isDownloading = audioCacheService.getStatus(id) == CacheStatus.DOWNLOADING;
                    else
                        isDownloading = false;

                    // Cancel appears only while a download is running.
                    if (isDownloading)
                        menu.add(13, info.position, 0,
                                R.string.audio_context_menu_cancel_download);

                    final boolean willStream;
                    final String id2 = item.getUri();
                    if (audioCacheService != null) {
                        CacheStatus status = audioCacheService.getStatus(id2);
                        // Streaming is offered unless the item is already streaming, downloading,
                        // downloaded or playing.
                        willStream =
                                status != CacheStatus.STREAMING
                                        && status != CacheStatus.DOWNLOADING
                                        && status != CacheStatus.DOWNLOADED
                                        && status != CacheStatus.PLAYING;
                    } else
                        willStream = false;

                    if (willStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // on_track implies audioService is not null, so these calls are guarded.
                    if (on_track && audioService.isPlaying())
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);

                    if (on_track && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        if (audioService != null && audioService.getPosition() > 0)
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    } else if (audioCacheService.getProgress(item.getUri()) > 0)
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                }
            }

            // Share is added for every valid row, whether or not the cache service is bound.
            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    final PlayOrder getPlaybackOrder() {
        // Returns PlayOrder.SEQUENTIAL as assigned; the fallbacks to the playlist's or the
        // service's order apply only when that value is null.
        PlayOrder playOrder = PlayOrder.SEQUENTIAL;

        if (playOrder == null) {
            if (playlist != null)
                playOrder = playlist.getPlayOrder();
            else if (audioService != null)
                playOrder = audioService.getPlayOrder();
            else
                playOrder = PlayOrder.SEQUENTIAL;
        }

        return playOrder;
    }

    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast380_PlaylistManager.class);

        // Builds a playlist with only its name and settings and puts it in the manager's static
        // slot; the EXPAND intent carries the resource array ids the manager fills it from.
        final Playlist playlist = new PlaylistExpander(this)
                .setName("Podcast380/podcast_playlist_115045_84358_380")
                .setUpdateMode(UpdateMode.MANUAL)
                .setPlayOrder(getPlaybackOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast380_Episode")
                .build();
        if (playlist != null) {
            Podcast380_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast380_track_files);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast380_track_titles);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast380_track_descriptions);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast380_track_types);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast380_playlist.json");
            // SAVE_AFTER_EXPANDING makes the manager write the result to the same JSON file that
            // loadPlaylist and savePlaylist use.
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner is hidden by the playlist manager receiver on PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshProgress();
        } else {
            // If no playlist could be built, the list is redrawn with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final void savePlaylist() {
        Intent intentFilles = new Intent("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.action.SAVE", null, this, Podcast380_PlaylistManager.class);
        intentFilles.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast380_playlist.json");
        // The intent carries only the file name; the playlist to save travels through the
        // manager's static slot, so it is set just before the service starts.
        Podcast380_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intentFilles);
    }

    /**
     * The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
     * receiver expand the playlist instead.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.action.LOAD", null, this, Podcast380_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast380_playlist.json");
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    void refreshList(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls swap in the current playlist and, if
            // bound, the cache service.
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast380));
            else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null)
                        adapter.setCacheMap(audioCacheService);
                }
            }

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                // Restores the scroll position saveListPosition stored; with nothing stored both
                // default to 0, the top of the list.
                final int listIndex = prefs.getInt("listIndex", 0);
                final int listTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-starts track 0 once, only when the service is idle or paused on a different
            // playlist, and only with both playlist and service present.
            if (needsListRefresh && playlist != null && audioService != null) {
                final boolean playlistMatches = playlist.isSameSource(audioService.getPlaylist());

                if (audioService.isIdle()
                        || (audioService.isPaused() && !playlistMatches))
                    playTrack(0);
                needsListRefresh = false;
            }
        }
    }

    /*
     * Carries the service's current track and state over to a newly loaded playlist
     * and hands it to the service.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                // Runs before the isIdenticalTo and isSameSource checks below.
                Playlist.prepareComparison();

                // Called from the playlist manager receiver, the playlist field already holds
                // newPlaylist, so this compares the service's playlist with the new one.
                if (!audioPlaylist.isIdenticalTo(playlist)) {
                    // A playlist from another source is not handed over; the service keeps playing
                    // its own.
                    if (!audioPlaylist.isSameSource(newPlaylist))
                        return;

                    int index = audioPlaylist.getCurrentIndex();

                    // The index is recomputed when the service's playlist has no current track or
                    // its item there differs from the item the service reports; the new playlist
                    // is searched by item, then by URI.
                    if (index == -1 || !AudioItem.isSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOfItem(currentItem);

                            // Example: if the service plays a URI that sits at position 4 in
                            // newPlaylist but is not matched as the same item, the URI search
                            // gives 4.
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                        } else
                            index = -1;
                    }

                    // An index that is -1 or out of range leaves newPlaylist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }

                // The service's player state is copied whenever the service holds a playlist, even
                // an identical one.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }

            // With no playlist in the service, newPlaylist is handed over unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }

    private void saveListPosition() {
        // Stores the first visible row and its pixel offset from the top; refreshList restores
        // both with setSelectionFromTop.
        final int listIndex = getListView().getFirstVisiblePosition();

        View listItemView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int listTop = listItemView == null ? 0 : listItemView.getTop();

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the position is stored before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist when present and stores its name under
     * REPEAT_MODE, so the choice survives the activity.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        final SharedPreferences preferences = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // The options menu passes null, so only the repeat button shows a toast.
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    boolean isPlayingPlaylist() {
        // Compares sources only, so it stays true when the service holds a different instance of
        // the same playlist.
        return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
    }

    final void playTrack(int trackIndex) {
        if (playlist != null) {
            // The current index moves even when the service is unbound and nothing plays.
            playlist.setCurrentIndex(trackIndex);
        }

        // The item is read from the adapter at trackIndex, so the index must also be a valid
        // adapter position.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

        if (item != null && audioService != null) {
            // The service receives the playlist and manual control before the PLAY intent is sent.
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();

            audioService.setManualControl(true);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);

            if (audioCacheService != null) {
                final int startingPoint = audioCacheService.getProgress(item.getUri());

                // A negative stored progress adds no SEEK_TO; 0 and positive values are passed as
                // they are.
                if (startingPoint >= 0)
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", startingPoint);
            }

            startService(intent);

            // Forces setStatusText to look the title view up again.
            trackTitleView = null;

            // Binds with the PLAY intent and marks binding in progress, so onStop knows to unbind.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    private void showRefreshProgress() {
        // Without a menu item the request is remembered in progressActive and replayed by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else
            progressActive = true;
    }

    void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressActive = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-current-track item shows only when the service holds this playlist's source
        // and the playlist has a current track.
        MenuItem item = menu.findItem(R.id.goto_current_track);

        if (item != null) {
            if (playlist != null && audioService != null) {
                final boolean playlistMatches = playlist.isSameSource(audioService.getPlaylist());
                final int currentTrack = playlist.getCurrentIndex();

                item.setVisible(playlistMatches && currentTrack != -1);
            } else
                item.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private Intent buildShareIntent() {
        String label = "";
        // The active service's now-playing text and current URI come first; otherwise the
        // playlist's current track is described, and as a last resort the activity title is used.
        if (audioService != null
                && audioService.isActive()) {
            final String title = audioService.getNowPlayingText();
            // The no_track placeholder text is treated as empty, so it is never shared.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                label += getString(R.string.listening_to, title);

            final AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null) {
                if (label.length() > 0)
                    label += " ";

                label += currentTrack.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1)
            label += describeTrack(playlist.getCurrentItem());

        if (label.length() == 0) {
            final String name = ActionBarHelper.getActivityTitle(this, themeStyle);
            label += getString(R.string.listening_to, name);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, label);
        return shareIntent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        // With the action provider disabled the share item is removed, leaving only the share
        // entries in the context menu and options handling.
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else
            menu.removeItem(R.id.share);

        ActionBarHelper.addMenuItems(inflater, menu);

        // The refresh item is kept only for expandable playlists, and a spinner requested earlier
        // is shown now that the item exists.
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);

        final ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeStyle);

        playerType = PodcastPreferences.getPlayMode(this);

        // bindPlayerService skips the bind when already bound or binding.
        bindPlayerService();

        // The cache service is bound once per start; its connection object sets the bound state.
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            bindService(new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START",
                    null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }

		/*
         * Register to receive audio cache service notifications
		 */
        if (cacheServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            // Each receiver is registered only if its field is null, so repeated onStart calls
            // without onStop do not register twice.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheServiceReceiver = new Podcast380$AudioCacheServiceReceiver(this);
            if (cacheServiceReceiver != null)
                registerReceiver(cacheServiceReceiver, filter);
        }

		/*
		 * Register to receive audio service notifications
		 */
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast380$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

		/*
		 * Register to receive ringtone messages
		 */
        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast380$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

		/*
		 * Register to receive playlist manager broadcasts
		 */
        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev84358.app115045.Podcast380.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast380$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast380_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinds only if a bind happened or is pending, then clears both flags.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        // The adapter drops the cache service before the cache connection is released, so rows no
        // longer read from it.
        if (adapter != null)
            adapter.setCacheMap((AudioCacheMap) null);

        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
        }

        // Receivers are unregistered here, so no broadcast reaches this activity's views while it
        // is stopped.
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are cleared so they are looked up again after a restart, and any refresh
        // spinner is removed.
        trackTitleView = null;
        progressBar = null;
        hideRefreshProgress();

        LifecycleTracker.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);

        super.onDestroy();

        // Cancels a running info fetch so its callback does not reach a destroyed activity.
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

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);

        super.onPause();

        // Stores the scroll position every time the activity leaves the foreground.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then cleared.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleTracker.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists, an EXPANDED manager status triggers a fresh expansion and
        // SAVED a load with a maximum age of 24 hours.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();

            final DataState state = Podcast380_PlaylistManager.readStatus(this);

            if (state == DataState.EXPANDED)
                expandPlaylist();
            else if (state == DataState.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    void bindPlayerService() {
        // Binding starts only when neither bound nor binding; the START intent carries PLAYER_TYPE
        // 2, as the play button does.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view != null) {

            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Playback starts at the playlist's current index, or 0 when there is no
                    // playlist.
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    startService(intent);

                    Analytics.trackEvent("Podcast", "Play", "Podcast380");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // While the service plays this playlist, previous and next go to the service;
                // otherwise only the playlist's own pointer moves and the rows are redrawn.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder playOrder;
                playOrder = getPlaybackOrder();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    playOrder = PlayOrder.SHUFFLE;
                } else {
                    playOrder = PlayOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting
                // from the stored mode, so OFF becomes ONE_TRACK with the repeating_current_song
                // toast.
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
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Track info dialog
        if (id == 2) {
            // Fills the track info dialog; each section's heading icon, line and text are hidden
            // when its value is null or empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    // An empty title shows the track_has_no_title text instead of a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                final View artistHeadingIcon = trackInfoView.findViewById(R.id.artist_heading);
                final View artistHeadingLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingIcon != null) {
                        artistHeadingIcon.setVisibility(View.VISIBLE);
                    }

                    if (artistHeadingLine != null) {
                        artistHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingIcon != null) {
                        artistHeadingIcon.setVisibility(View.GONE);
                    }

                    if (artistHeadingLine != null) {
                        artistHeadingLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                final View albumHeadingIcon = trackInfoView.findViewById(R.id.album_heading);
                final View albumHeadingLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingIcon != null) {
                        albumHeadingIcon.setVisibility(View.VISIBLE);
                    }

                    if (albumHeadingLine != null) {
                        albumHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingIcon != null) {
                        albumHeadingIcon.setVisibility(View.GONE);
                    }

                    if (albumHeadingLine != null) {
                        albumHeadingLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                final View yearHeadingIcon = trackInfoView.findViewById(R.id.year_heading);
                final View yearHeadingLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingIcon != null) {
                        yearHeadingIcon.setVisibility(View.VISIBLE);
                    }

                    if (yearHeadingLine != null) {
                        yearHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingIcon != null) {
                        yearHeadingIcon.setVisibility(View.GONE);
                    }

                    if (yearHeadingLine != null) {
                        yearHeadingLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                final View shoutcastHeadingIcon = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastHeadingLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingIcon != null) {
                        shoutcastHeadingIcon.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastHeadingLine != null) {
                        shoutcastHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingIcon != null) {
                        shoutcastHeadingIcon.setVisibility(View.GONE);
                    }

                    if (shoutcastHeadingLine != null) {
                        shoutcastHeadingLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                final View descriptionHeadingIcon = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionHeadingLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingIcon != null) {
                        descriptionHeadingIcon.setVisibility(View.VISIBLE);
                    }

                    if (descriptionHeadingLine != null) {
                        descriptionHeadingLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // The scroll is posted so it runs on a later pass of the UI thread,
                            // after the description text is set.
                            scrollView.post(new Podcast380ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeadingIcon != null) {
                        descriptionHeadingIcon.setVisibility(View.GONE);
                    }

                    if (descriptionHeadingLine != null) {
                        descriptionHeadingLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        // Track info progress dialog
        } else if (id == 3) {
            final AudioItem item = trackInfoItem;

            if (item != null) {
                // Live streams get their info from StreamInfoTask by URI, assets from
                // IconMetadataTask on an opened file descriptor, and other tracks from
                // FileInfoTask by URI; each task is stored so it can be cancelled.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;

                    final Podcast380TrackInfoCallback infoCallback = new Podcast380TrackInfoCallback(this, item);
                    final StreamInfoTask infoTask = new StreamInfoTask(infoCallback);
                    trackInfoTask = infoTask;
                    infoTask.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    final MetadataCallback metaCallback = new Podcast380MediaMetadataCallback(this, item);

                    if (item.isAsset()) {
                        final IconMetadataTask metaTask = new IconMetadataTask(metaCallback);
                        trackInfoTask = metaTask;

                        try {
                            final String trackEntry = item.getUri();
                            final String folder = playlist.getFolder();
                            final String assetPath;
                            // Example: folder "audio" and entry "a.mp3" give "audio/a.mp3"; a null
                            // or empty folder uses the entry alone.
                            if (folder != null && !"".equals(folder))
                                assetPath = folder + "/" + trackEntry;
                            else
                                assetPath = trackEntry;
                            final AssetFileDescriptor assetDescriptor = getAssets().openFd(assetPath);
                            metaTask.execute(assetDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Podcast380AssetErrorTask(this, item));
                            }
                        }
                    } else {
                        final FileInfoTask metaTask = new FileInfoTask(metaCallback);
                        trackInfoTask = metaTask;
                        metaTask.execute(item.getUri());
                    }
                }
            } else {
                // With no item to fetch, an error toast task is posted and the failure is reported
                // to Analytics.
                if (handler != null) {
                    handler.post(new Podcast380UnableInfoToastTask(this));
                }

                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        // Progress dialog
        } else if (id == 0) {
            // The generic progress dialog is prepared by the same DialogFactory that created it.
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Progress dialog
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;

            // Track info progress dialog
            case 3: {
                // Dialog 3 is the indeterminate wait shown while track info loads; its cancel
                // listener gets this activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Podcast380DialogCancelListener(this));
                break;
            }

            // Track info dialog
            case 2:
                // The info view is inflated once here and kept in trackInfoView, so
                // onPrepareDialog and onSaveInstanceState can fill and read it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Podcast380DialogDismissListener(this))
                        .setOnCancelListener(new Podcast380CancelListener(this))
                        .create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        final int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

            result = true;
        } else if (id == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
            result = true;
        } else if (id == R.id.refresh) {
            // The scroll position is saved before expanding, so refreshList can restore it when
            // the expanded list arrives.
            saveListPosition();
            expandPlaylist();
            result = true;

            Analytics.trackEvent("Podcast", "Refresh", "Podcast380");
            Analytics.trackEvent("Podcast", "Refresh", null);
        } else if (id == R.id.share) {
            startActivity(buildShareIntent());
            result = true;
        } else if (id == R.id.shuffle_mode_on) {
            PlayOrder playOrder = PlayOrder.SHUFFLE;
        } else if (id == R.id.shuffle_mode_off) {
            PlayOrder playOrder = PlayOrder.SEQUENTIAL;
        } else if (id == R.id.repeat_mode_off) {
            // The repeat mode entries act only with a playlist loaded; otherwise result stays
            // false and the item passes on below.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        } else if (id == R.id.goto_current_track) {
            boolean okay = false;

            if (playlist != null && audioService != null) {
                final boolean playlistMatches = playlist.isSameSource(audioService.getPlaylist());
                final int currentTrack = playlist.getCurrentIndex();

                // Opens the current episode only when the service holds this playlist's source and
                // a track is current; otherwise a toast says there is none.
                if (playlistMatches && currentTrack != -1) {
                    okay = true;

                    Intent intent = new Intent(this, Podcast380_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", currentTrack);

                    Podcast380_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                }
            }

            if (!okay)
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            result = true;
        }

        // Items not handled here, including the shuffle entries that leave result false, go to
        // ActionBarHelper and then to the superclass.
        return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept in the field as well as the bundle, so onResume can apply it if
        // the activity is not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // trackInfoItem is saved only while an info fetch is under way.
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                // The dialog's scroll offset is read only while the track info dialog is shown and
                // its view exists.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restored here and applied once in onResume, after the list has been set up.
        listState = savedInstanceState.getParcelable("listState");
    }

}
