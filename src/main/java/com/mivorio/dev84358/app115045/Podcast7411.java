/*
 * Shows a podcast episode list and drives playback, downloads and ringtone setting for it through
 * two bound services, the audio player service and the audio cache service. The playlist is built
 * directly from resource arrays or, when expandable, obtained from the playlist manager service,
 * whose broadcasts hand it back through a static field. onStart binds both services and registers
 * four broadcast receivers; onStop saves, unbinds and unregisters them, so any field tied to a
 * service or receiver may be null between those calls. Package-private fields are shared with the
 * receivers and helper classes that update the UI.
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

public class Podcast7411 extends SherlockListActivity implements View.OnClickListener
{
    /*
     * Context menu groups
     */
    private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
    /**
     * Every group id must stay distinct, since onContextItemSelected picks its action from the
     * group alone and reads the row position from the item id.
     */
    private static final int CONTEXT_GROUP_SET_NOTIFICATION = 2;
    private static final int CONTEXT_GROUP_SET_ALARM = 3;
    private static final int CONTEXT_GROUP_SHARE = 4;
    private static final int CONTEXT_GROUP_INFO = 6;
    private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_GROUP_DOWNLOAD = 12;
    private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_GROUP_STREAM = 14;
    private static final int CONTEXT_GROUP_PLAY = 15;
    private static final int CONTEXT_GROUP_PAUSE = 16;
    private static final int CONTEXT_GROUP_STOP = 17;
    private static final int CONTEXT_GROUP_REWIND = 18;
    private static final int CONTEXT_GROUP_DELETE = 19;

    /**
     * Static, so it applies to all instances; when false, onCreateContextMenu leaves out both
     * download entries.
     */
    static boolean allowDownloadMenu = true;
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    private ImageView   backgroundImage;

    /* 
     * The player related fields 
     */
    AudioService        audioService;
    /**
     * Shared by startAudioService and playTrack; onStop unbinds it whenever a bind has completed
     * or is still pending.
     */
    private ServiceConnection   playerConnection = new PlaylistServiceConnection7(this);
    AudioCacheService   audioCacheService;
    /**
     * Bound in onStart and unbound in onStop under the cacheServiceBound and cacheServiceBinding
     * flags.
     */
    private ServiceConnection   cacheConnection = new CacheServiceConnection10(this);

    AudioCacheMap       playbackListener;
    private Podcast7411$AudioServiceReceiver audioServiceReceiver;
    private Podcast7411$AudioCacheServiceReceiver audioCacheReceiver;
    private String    statusText;
    private PlayMode  playerType = PlayMode.STREAM;
    /**
     * A single toast reused by setRepeatMode, so repeated taps change the text of one toast rather
     * than creating new ones.
     */
    private Toast     toast = null;
    SeekBar           seekBar;
    TextView          currentTimeView;
    private TextView  trackTitleView;
    /**
     * The binding and pending flags mark a bind request in flight; together with the bound flags
     * they stop onStart from binding twice and let onStop unbind in either case.
     */
    boolean           cacheServiceBound;
    private boolean   cacheServiceBinding;
    boolean           audioServiceBound = false;
    private boolean   serviceBindPending = false;
    /**
     * Added to every adapter position before indexing the playlist, in the context menu and list
     * click handlers.
     */
    private int listOffset;
    /**
     * refreshActionNeeded decides whether the options menu keeps the refresh item;
     * playlistExpandable decides whether the list goes through the manager service. Both survive
     * recreation in instance state.
     */
    private boolean refreshActionNeeded;
    private boolean playlistExpandable;
    /**
     * -1 marks the theme index as unresolved; onCreate fills it once from ActionBarHelper.
     */
    int themeIndex = -1;

    /*
     * Internal Handler to post actions to the UI thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;

    /*
     * Loading Track Info fields
     */
    Cancellable        trackInfoTask;
    /**
     * Item whose info is loading or shown; saved in instance state so the track info dialog
     * reopens after recreation. trackInfoTask is cancelled in onDestroy.
     */
    AudioItem          trackInfoItem;
    boolean showingTrackInfo;
    private View       trackInfoView;
    /**
     * Scroll offset of the track info view, read in onSaveInstanceState only while the dialog
     * shows.
     */
    int                trackInfoScrollY;
    String             trackInfoTitle;
    String             trackInfoAlbum;
    String             trackInfoArtist;
    String             trackInfoYear;
    String             trackInfoShoutcast;
    String             trackInfoDescription;
    
    /*
     * List of Audio Items
     */
    Playlist playlist;
    /**
     * startCacheLoadTask cancels any previous task before storing the next one, and onStop cancels
     * and clears it.
     */
    CacheRefreshTask5 cacheLoadTask;
    
    /*
     * ListView State
     */
    private Parcelable listState;
    
    /*
     * Playlist Manager Receiver
     */
    private Podcast7411$PlaylistManagerReceiver playlistManagerReceiver;
    
    /*
     * Receiver for SetRingtoneService
     */
    private Podcast7411$SetRingtoneReceiver ringtoneReceiver;
    /**
     * The ringtone, notification and alarm entries only act in onContextItemSelected when their
     * flag is set; the share entry is added and handled only when shareMenuEnabled is true;
     * shareActionEnabled decides whether the options menu keeps the share action provider.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    
    /*
     * Shared fields
     */
    boolean needsInitialSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChangePending;
    boolean pendingFlag = false;
    /**
     * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
     * replays it, and it is saved in instance state.
     */
    private boolean progressPending;
    /**
     * Null whenever the refresh item is absent, which is how showRefreshProgress knows to defer.
     */
    private MenuItem refreshMenuItem;

    private RepeatingTask contextListener =
            new RepeatingTask(new ProgressBlinkTask(this));
    
    Runnable deferredRunnable = new SeekProgressUpdater(this);
    
    /**
     * Builds share text for an item: the title, then the non-empty artist, album and date in
     * parentheses joined by commas, then a space and the URI; with no title the URI alone is used.
     * Example: title "Ep 1", artist "A", album "B", no date gives "Ep 1 (A, B) " plus the URI.
     * Non-empty text is wrapped in the listening_to string; a null item, or one with neither title
     * nor URI, yields an empty string.
     */
    private String describeTrack(AudioItem item) {
        String track = "";
        
        if (item != null) {
            track = item.getTitle();
            
            if (track != null && track.length() > 0) {
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasDate;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String date = item.getDate();
                
                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasDate = date != null && date.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    track += " (";
                    if (hasArtist) {
                        track += artist;
                        if (hasAlbum) {
                            track += ", " + album;
                        }
                        if (hasDate) {
                            // Dates are shown abbreviated and as a date only, with no time of day.
                            track += ", " +
                              DateUtils.formatDateTime(this, DateParser
                                                       .parse(date).getTime(), DateUtils
                                                       .FORMAT_ABBREV_ALL |
                                                       DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasAlbum) {
                        track += album;
                        if (hasDate) {
                            track += ", " +
                            DateUtils.formatDateTime(this, DateParser
                                                     .parse(date).getTime(), DateUtils
                                                     .FORMAT_ABBREV_ALL |
                                                     DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasDate) {
                        track += DateUtils.formatDateTime(this, DateParser
                                                          .parse(date).getTime(), DateUtils
                                                          .FORMAT_ABBREV_ALL |
                                                          DateUtils.FORMAT_SHOW_DATE);
                    }
                    track += ")";
                }
                if (track.length() > 0) {
                    track += " ";
                }
                track += item.getUri();
            } else {
                track = item.getUri();
                if (track == null || track.length() <= 0) {
                    track = "";
                }
            }
        }
        return (track.length() > 0) ? getString(R.string.listening_to, track) : track;
    }
    
    /**
     * Applies a repeat mode to the bound service, the current playlist and the REPEAT_MODE
     * preference; each is updated independently, so a null service or playlist still leaves the
     * others changed. The toast only appears for a non-empty message, so the options menu, which
     * passes null, changes the mode silently.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev84358.app115045.SoundBoardActivity", 0);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum constant name, so renaming a RepeatMode constant would leave old
                // saved values unmatched.
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously on the calling thread before returning.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(message);
                    toast.show();
                }
            }
        }
        
    }
    
    /**
     * Creates the PlaylistAdapter on the first call and afterwards only hands the existing adapter
     * the current playlist and cache service, then restores the scroll position saved by
     * savePlaylistState. When needsInitialSync is set, it starts track 0 if the player is idle, or
     * paused on a different playlist, and then clears the flag so this happens at most once. A
     * null list view skips all of it.
     */
    final void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, 
                        audioCacheService, R.layout
                        .podcast_list_row_podcast7411));
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        // A null cache service is not passed on, so the adapter keeps its previous
                        // map; onStop detaches it explicitly instead.
                        listAdapter.setCacheMap(audioCacheService);
                    }
                }
            }
            
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // listIndex is the first visible row and listTop its pixel offset, as written by
                // savePlaylistState; both default to 0, the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsInitialSync && playlist != null && audioService != null) {
                boolean here = playlist.isSameSource(audioService.getPlaylist());
                if (audioService.isIdle() || 
                        (audioService.isPaused() && !here)) {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }
    
    /**
     * statusText keeps the title across recreation through instance state; the view is looked up
     * lazily and again after playTrack or onStop drop the cached reference.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * True only when the cache service is bound and the file it maps the URI to exists; a null or
     * empty URI is false without asking the service.
     */
    final boolean hasCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }
    
    /**
     * After either service connects: the rows and the options menu follow the services' state.
     */
    static void updatePlayerViews(Podcast7411 podcast) {
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        podcast.invalidateOptionsMenu();
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * True when the service's current playlist has the same source as this activity's, false when
     * either is missing. The audio receiver and the previous and next buttons use it to decide
     * between commanding the service and only moving the local selection.
     */
    final boolean isPlayingHere() {
        if (audioService != null && playlist != null) {
            Playlist svc = audioService.getPlaylist();
            return playlist.isSameSource(svc);
        }
        return false;
    }
    
    /**
     * While the service streams, the text is the now-playing title, unless it is the no_track
     * placeholder, followed by the current item's URI; otherwise it describes the playlist's
     * current item. With nothing to describe, it falls back to listening to the activity title.
     * The plain-text ACTION_SEND intent feeds both the share action provider and the share menu
     * item.
     */
    private Intent createShareIntent() {
        String track = "";
        if (audioService != null && audioService.isStreaming()) {
            String broadcast = audioService.getNowPlayingText();
            
            if (broadcast != null && broadcast.length() > 0 &&
                      !broadcast.equals(getString(R.string.no_track))) {
                track = getString(R.string.listening_to, broadcast);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (track.length() > 0) {
                    track += " ";
                }
                track += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            track = describeTrack(playlist.getCurrentItem());
        }
        if (track.length() == 0) {
            track = getString(R.string.listening_to, ActionBarHelper
                    .getActivityTitle(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, track);
        return (intent);
    }
    
    /**
     * Swaps the refresh item for an indeterminate progress view; if the options menu hasn't been
     * built yet, progressPending makes onCreateOptionsMenu do it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
            .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Always clears progressPending, so a spinner requested before the menu existed won't appear
     * afterwards.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    final PlayOrder getPlayOrder() {
        PlayOrder order = PlayOrder.SEQUENTIAL;
        if (order == null) {
            if (playlist != null) {
            	order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }
    
    /**
     * Cancels any running cache load, interrupting it, before starting a fresh CacheRefreshTask5;
     * the cache receiver calls this when the activity's cache file has loaded.
     */
    final void startCacheLoadTask() {
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
        }
        cacheLoadTask = new CacheRefreshTask5(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }
    
    /**
     * Marks the index current in the playlist, gives the service the playlist and sends the play
     * action with TRACK_INDEX, plus SEEK_TO when the cache service holds a saved position for that
     * URI. The same intent is used to bind the service if it isn't bound yet. Nothing is sent or
     * bound when the service is null or the adapter has no item at that position.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, 
                    audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
            if (audioCacheService != null) {
                int savedPosition = audioCacheService.getProgress(item.getUri());
                // Only saved positions of 0 or more are sent; a negative value leaves SEEK_TO out.
                if (savedPosition >= 0) {
                    intent.putExtra(
                      "com.mivorio.dev84358.app115045.extra.SEEK_TO", 
                      savedPosition);
                }
            }
            startService(intent);
            // Dropping the cached view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            // Bind the player service if it is not already bound
            if (!audioServiceBound) {
                // Marking the bind as pending stops startAudioService from binding a second time
                // and lets onStop unbind it.
                serviceBindPending = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Hands a newly obtained list to the player service without losing its place. If the service's
     * current list differs but has the same source, the service's index is kept when it still
     * points at the item being played; otherwise that item is looked up in the new list by
     * identity and then by URI. The new list also takes the service's player state. A list from
     * another source returns early and the service keeps its own; with no current list the service
     * simply takes the new one.
     */
    final void syncPlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                if (!current.isIdenticalTo((Object)playlist)) {
                    // They aren't the same, so check if they are equivalent
                    if (!current.isSameSource(list)) {
                        // They aren't equivalent, there's nothing to do here.
                        return;
                    }
                    // First check if we have a current index and if it
                    // matches an item in the new playlist.
                    int currentIndex = current.getCurrentIndex();
                    // Example: the service was at index 3 but that entry in its list is no longer
                    // the item it plays; the index is discarded and the playing item is searched
                    // for instead.
                    if (currentIndex == -1 ||
                            !AudioItem.isSame(current.getItem(currentIndex),
                                    audioService.getCurrentItem())) {
                        // We didn't have a current index or it didn't match
                        // an item in the current list. We will search for the
                        // matching item.
                        currentIndex = -1;
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = list.indexOfItem(item);
                            if (currentIndex == -1) {
                                currentIndex = list.indexOfUri(item.getUri());
                            }
                        }
                    }
                    // An index of -1, or one past the new list's end, is not applied, so the list
                    // keeps its own current index.
                    if (list.isValidIndex(currentIndex)) {
                        list.setCurrentIndex(currentIndex);
                    }
                }
                list.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(list);
            audioService.applyPlaylist();
        }
    }

    /**
     * Publishes the playlist through the manager's static field and then asks the manager service
     * to save it to the playlist file; the field is set first so it is in place before the service
     * handles the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.SAVE",
                null, this,
                Podcast7411_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", 
                "Podcast7411_playlist.json");
        
        Podcast7411_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Asks the manager to load the saved playlist file, passing maxAge as MAX_AGE_MILLISECS;
     * onCreate passes 0 while restoring the track info dialog and one day otherwise, and onRestart
     * passes one day. The outcome returns to the playlist manager receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.LOAD",
                null, this,
                Podcast7411_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", 
                "Podcast7411_playlist.json");
        intent.putExtra(
                "com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                maxAge);
        startService(intent);
    }
    
    /**
     * Maps the three RingtoneManager types to labels for toasts; any other type throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String label;

        switch (ringtoneType) {
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: "
                                               + ringtoneType);
        }
        return (label);
    }
    
    /**
     * Checks each precondition before starting SetRingtoneService: external storage mounted, a
     * playlist present, a valid position, an item that isn't a live stream, and telephony for a
     * ringtone. Each failure shows its own toast; on success the item, playlist folder and type go
     * to the service, whose result broadcasts reach the ringtone receiver.
     */
    private void startSetRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? 
                        playlist.getItem(position) : null;

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // It's a shoutcast stream so we can't use it for a
                        // ringtone
                        Toast.makeText(this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG)
                                .show();
                    } else {
                        TelephonyManager tm = (TelephonyManager)
                                getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone being available; only
                        // PHONE_TYPE_NONE blocks, and only for ringtones, so notification and
                        // alarm sounds are allowed either way.
                        boolean phoneUnavailable = tm != null &&
                                tm.getPhoneType() == TelephonyManager
                                .PHONE_TYPE_NONE;
                        if (phoneUnavailable && ringtoneType == 
                            RingtoneManager.TYPE_RINGTONE) {
                            // We're trying to set a ringtone but our phone is
                            // unavailable.
                            Toast.makeText(this, 
                                    R.string.unable_to_set_ringtone_on_wifi, 
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, 
                                    SetRingtoneService.class);
                            intent.putExtra(
                                    "com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", 
                                    item);
                            intent.putExtra(
                                    "com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", 
                                    playlist.getFolder());
                            intent.putExtra(
                                    "com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", 
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string
                            .error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 
                        Toast.LENGTH_LONG)
                .show();
            }
        } else {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, 
                    getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
                    .show();            
        }
    }
    
    /**
     * Builds a playlist template with the fixed name, manual update mode, current play order and
     * repeat off, publishes it through the manager's static field, and asks the manager service to
     * expand it from the four resource arrays and save it afterwards. The refresh spinner then
     * stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the builder returns
     * null, a toast is shown and the list view is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.EXPAND",
                null, 
                getApplicationContext(),
                Podcast7411_PlaylistManager.class);
        
        Playlist result = new PlaylistExpander(this)
            .setName("Podcast7411/podcast_playlist_115045_84358_7411")
            .setUpdateMode(UpdateMode.MANUAL)
            .setPlayOrder(getPlayOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7411_Episode")
            .build();

        if (result != null) {
            Podcast7411_PlaylistManager.setLoadedPlaylist(result);
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", 
                    R.array.Podcast7411_track_files);
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", 
                    R.array.Podcast7411_track_titles);
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Podcast7411_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
                    R.array.Podcast7411_track_types);
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", 
                    "Podcast7411_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            // Just update the list
            updateListAdapter(getListView());
        }
    }

    /**
     * Binds the player service with a START action unless it is already bound or a bind is
     * pending; BIND_AUTO_CREATE creates the service when needed. Called from onStart and from the
     * cache receiver after an autoplay download.
     */
    final void startAudioService() {
        if (!audioServiceBound && !serviceBindPending) {
            serviceBindPending = true;
            Intent intent = new Intent(
                    "com.mivorio.dev84358.app115045.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra(
                    "com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 
                    2);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop always go to the player service when it is bound. Previous and next go
     * to the service only while it plays this playlist; otherwise they just move the playlist's
     * current index and redraw the rows. The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS
     * and back to OFF, announcing each step.
     */
    @Override
    public void onClick(View v)
    {
        int id;
        
        if (v != null) {
            id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, 
                            audioService.getClass());
                    intent.putExtra(
                              "com.mivorio.dev84358.app115045.extra.TRACK_INDEX", 
                              playlist != null ? playlist
                                .getCurrentIndex() : 0);
                    intent.putExtra(
                         "com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 
                         2);
                    startService(intent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7411");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, 
                                audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, 
                                audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getPreviousAction(), 
                                    null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = 
                            (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingHere()) {
                    startService(new Intent(audioService.getNextAction(), 
                                    null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = 
                        (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
                    PlayOrder order = PlayOrder.SHUFFLE;
                } else {
                    PlayOrder order = PlayOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle starts from RepeatMode.stored rather than the playlist, so it works
                // before any playlist has loaded.
                RepeatMode mode = RepeatMode.stored(this);
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string
                                                    .repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string
                                                    .repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string
                                                    .repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Called when a context menu item is selected.
     * 
     * @param item The current menu item.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();
        // An id of -1 is not one of this list's entries, so the superclass handles it.
        if (itemId != -1) {
            // Items carry the adapter position as their id; adding listOffset turns it into a
            // playlist index, matching onCreateContextMenu. Example: with listOffset 0, the third
            // row gives id 2 and index 2.
            int menuPosition = itemId + listOffset;
            Intent intent = null;
            boolean handled = false;
            boolean allowed = false;
            
            // Any group handled here makes the method return true, even when its action is
            // skipped; unknown groups go to the superclass.
            switch (item.getGroupId()) {
            case CONTEXT_GROUP_SET_RINGTONE:
                if (ringtoneMenuEnabled) {
                    startSetRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_GROUP_SET_NOTIFICATION:
                if (notificationMenuEnabled) {
                    startSetRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_GROUP_SET_ALARM:
                if (alarmMenuEnabled) {
                    startSetRingtone(menuPosition, 
                            RingtoneManager.TYPE_ALARM);
                }
                break;
            case CONTEXT_GROUP_SHARE:
                if (shareMenuEnabled) {
                    if (playlist != null) {
                        AudioItem audioItem = 
                            playlist.getItem(menuPosition);
                        if (audioItem != null) {
                            String track = describeTrack(audioItem);
                            if (track.length() == 0) {
                                track = getString(R.string.listening_to, 
                                        ActionBarHelper.getActivityTitle(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, track);
                        } else {
                            Toast.makeText(this, R.string
                                           .error_could_not_get_selected_item,
                                           Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 
                                       Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            case CONTEXT_GROUP_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuPosition);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        trackInfoItem = audioItem;
                        // Dialog 3 is the progress dialog whose preparation starts the metadata
                        // task for trackInfoItem, so the item must be set before showDialog.
                        showDialog(3);
                    }
                }
                break;
            case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuPosition);
                    // Only remote items that aren't live streams can be downloaded.
                    if (audioItem != null && 
                            audioItem.isRemote() &&
                            !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            // The bound cache service is called directly; the last argument is
                            // true here, as AUTOPLAY is in the intent fallback below.
                            audioCacheService.download(
                                    audioItem.getUri(), false, true);
                        } else {
                            // Without a bound cache service, the download is sent to it as a
                            // started-service intent instead.
                            intent = new Intent(
                                    "com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), 
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev84358.app115045.extra.FROM_URI", 
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev84358.app115045.extra.AUTOPLAY", 
                                    true);
                            startService(intent);
                        }
                        Analytics.trackEvent("Podcast", "Play",
                                        "Podcast7411");
                    }
                }
                break;
            case CONTEXT_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuPosition);
                    if (audioItem != null && 
                        audioItem.isRemote() &&
                        !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(
                                audioItem.getUri(), false, false);
                        } else {
                            intent = new Intent(
                                "com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            intent.putExtra(
                                "com.mivorio.dev84358.app115045.extra.FROM_URI",
                                audioItem.getUri());
                            intent.putExtra(
                                    "com.mivorio.dev84358.app115045.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(menuPosition);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case CONTEXT_GROUP_STREAM:
            // Stream and Play share playTrack.
            case CONTEXT_GROUP_PLAY:
                playTrack(menuPosition);
                Analytics.trackEvent("Podcast", "Play", "Podcast7411");
                break;
            case CONTEXT_GROUP_PAUSE:
                if (audioService != null && playlist != null) {
                    // Pause, stop and rewind only act on the row the service is currently playing
                    // from this playlist; selections on other rows do nothing here.
                    allowed = playlist.isSameSource(audioService.getPlaylist()) && 
                                   playlist.isCurrentIndex(menuPosition);
                    if (allowed) {
                        // The playlist is applied and manual control set before the command, as in
                        // playTrack.
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, 
                                    audioService.getClass()));
                    }
                }
                break;
            case CONTEXT_GROUP_STOP:
                if (audioService != null && playlist != null) {
                    allowed = playlist.isSameSource(audioService.getPlaylist()) && 
                                   playlist.isCurrentIndex(menuPosition);
                    if (allowed) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getStopAction(), null, this, 
                                            audioService.getClass()));
                    }
                }
                break;
            case CONTEXT_GROUP_REWIND:
                // A playing row is sought to 0 and its saved cache position reset; for any other
                // row only the saved position is reset, so playTrack later sends SEEK_TO 0. Rows
                // are redrawn if either happened.
                if (audioService != null &&  playlist != null) {
                    allowed = playlist.isSameSource(audioService.getPlaylist()) && 
                                   playlist.isCurrentIndex(menuPosition);
                    if (allowed) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                        playlist.getUriAt(menuPosition), 
                                        0);
                        }
                        handled = true;
                    }
                    if (!handled && audioCacheService != null) {
                        audioCacheService.setProgress(
                                    playlist.getUriAt(menuPosition), 
                                    0);
                        handled = true;
                    }
                    if (handled) {
                        BaseAdapter listAdapter = 
                            (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case CONTEXT_GROUP_DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(menuPosition);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            // Fall back on the intent service.
                            intent = new Intent(
                                    "com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
                                    getApplicationContext(), 
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev84358.app115045.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the list screen and restores the track info state, then decides how the playlist is
     * obtained. Unless the manager is already loading or expanding, an expandable playlist is
     * requested from it and a fixed one is built directly from resources and shown. When the
     * manager is busy, its broadcast will supply the list, so only the expandable flags are set
     * and the spinner is shown for a running expansion.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.audio_list);
        Analytics.init(this);
        // The theme index is resolved only while it is -1.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getActivityIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, 
                    themeHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Alpha 0x7F makes the grey frosting about half transparent.
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean showInfo = false;
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            // The dialog is restored if it was showing or its item was still loading.
            showInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = 
                    savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = 
                    savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = 
                    savedState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = 
                    savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        // Starting false keeps updateListAdapter from autostarting playback on creation.
        needsInitialSync = false;
        if (!Podcast7411_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                            .isExpandable(this, 
                                    R.array.Podcast7411_track_types, 
                                    R.array.Podcast7411_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                if (showingTrackInfo || showInfo) {
                    // Restoring the track info dialog asks for the list with a max age of 0; a
                    // normal start accepts one day.
                    loadPlaylist(0l);
                } else {
                    loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown immediately.
                playlist = new PlaylistExpander(this)
                .setName("Podcast7411/podcast_playlist_115045_84358_7411")
                .loadResources(
                        this,
                        R.array.Podcast7411_track_files,
                        R.array.Podcast7411_track_titles,
                        R.array.Podcast7411_track_descriptions,
                        R.array.Podcast7411_track_types)
                .setUpdateMode(UpdateMode.MANUAL)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7411_Episode")
                .build();
                updateListAdapter(listView);
            }
        } else {
            // After recreation the saved flags are kept; only a first launch computes them.
            if (savedState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this, 
                           R.array.Podcast7411_track_types, 
                           R.array.Podcast7411_track_files);
                refreshActionNeeded = playlistExpandable;
            }
            if (Podcast7411_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onCreate(this, (LinearLayout)findViewById(
                R.id.contentLayout));
        AdHelper.init(this);

        final Display display = ((WindowManager) 
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();                
        }
    }

    /**
     * Called when items are added to the context menu.
     * 
     * @param menu The menu being constructed.
     * @param v The view the menu applies.
     * @param menuInfo Information for the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The shifted position indexes the playlist, while menu items store the unshifted
        // info.position, which onContextItemSelected shifts again.
        int itemPosition = info.position + listOffset;
        
        // Rows outside the playlist get no entries at all, not even share.
        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            AudioItem item = playlist.getItem(itemPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // Without a bound cache service only the share entry can appear.
            if (audioCacheService != null) {
                // Remote, non-local, uncached items get download and stream entries; everything
                // else is treated as playable from a local or cached file.
                if ((item != null && item.isRemote()) && 
                    !item.isLocalFile() && 
                    !audioCacheService.isCached(item.getUri())) {
                    // This is a streaming download
                    if (allowDownloadMenu) {
                        String uri = item.getUri();
                        CacheStatus status = audioCacheService != null ?
                            audioCacheService.getStatus(uri) : null;
                        // Download is offered unless the item is queued, downloading, downloaded
                        // or playing; Download and Play is hidden as well while it streams.
                        boolean showDownloadMenu = audioCacheService != null &&
                            status != CacheStatus.QUEUED && 
                            status != CacheStatus.DOWNLOADING &&
                            status != CacheStatus.DOWNLOADED &&
                            status != CacheStatus.PLAYING;
                        if (showDownloadMenu) {
                            if (audioCacheService.getStatus(item.getUri()) !=
                                    CacheStatus.STREAMING) {
                                menu.add(CONTEXT_GROUP_DOWNLOAD_AND_PLAY,
                                         info.position,
                                         0,
                                         R.string
                                         .audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_GROUP_DOWNLOAD,
                                     info.position,
                                     0,
                                     R.string.audio_context_menu_download);
                        }
                    }
                    String audioUri = item.getUri();
                    boolean cancelEnabled = audioCacheService != null &&
                            audioCacheService.getStatus(audioUri) ==
                            CacheStatus.DOWNLOADING;
                    if (cancelEnabled) {
                        menu.add(CONTEXT_GROUP_CANCEL_DOWNLOAD,
                                 info.position,
                                 0,
                                 R.string
                                 .audio_context_menu_cancel_download);
                    }
                    String streamUri = item.getUri();
                    CacheStatus streamStatus = audioCacheService != null ?
                            audioCacheService.getStatus(streamUri) : null;
                    // Stream is offered unless the item is streaming, downloading, downloaded or
                    // playing, so a queued item can still be streamed.
                    boolean showStreamMenu = audioCacheService != null &&
                            streamStatus != CacheStatus.STREAMING &&
                            streamStatus != CacheStatus.DOWNLOADING && 
                            streamStatus != CacheStatus.DOWNLOADED &&
                            streamStatus != CacheStatus.PLAYING;
                    if (showStreamMenu) {
                        menu.add(CONTEXT_GROUP_STREAM, info.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    // isCurrent means the service plays this playlist and this row is its current
                    // index; pause needs it playing, stop also allows paused, and rewind needs a
                    // position above 0. Other rows get rewind when the cache holds a saved
                    // position above 0.
                    boolean isCurrent = this.audioService != null &&
                            playlist.isSameSource(this.audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemPosition);
                    if (isCurrent && this.audioService.isPlaying()) {
                        menu.add(CONTEXT_GROUP_PAUSE, info.position,
                                0,
                                R.string.audio_context_menu_pause);
                    }
                    if (isCurrent && (this.audioService.isPlaying() || 
                            this.audioService.isPaused())) {
                        menu.add(CONTEXT_GROUP_STOP, info.position,
                                0,
                                R.string.audio_context_menu_stop);
                        if (this.audioService != null && 
                        		this.audioService.getPosition() > 0) {
                            menu.add(CONTEXT_GROUP_REWIND, info
                                                   .position, 0,
                                     R.string
                                     .audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(
                                            item.getUri()) > 0) {
                        menu.add(CONTEXT_GROUP_REWIND, info
                                               .position, 0,
                                 R.string
                                 .audio_context_menu_rewind);
                    }
                } else {
                    boolean isCurrent = this.audioService != null &&
                            playlist.isSameSource(this.audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(itemPosition);
                    // For local or cached items the playlist's own player state decides the
                    // entries; Play is hidden only for the current row while it is Playing.
                    PlaybackState state = playlist.getPlayerState();
                    if (!isCurrent || state != PlaybackState.Playing) {
                        menu.add(CONTEXT_GROUP_PLAY,
                                info.position,
                                0,
                                R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        // Preparing counts as playing here, so a track still buffering can be
                        // paused.
                        if (state == PlaybackState.Playing ||
                            state == PlaybackState.Preparing) {
                            menu.add(CONTEXT_GROUP_PAUSE,
                                    info.position,
                                    0,
                                    R.string
                                    .audio_context_menu_pause);
                        }
                        if (state != PlaybackState.Stopped) {
                            menu.add(CONTEXT_GROUP_STOP,
                                    info.position,
                                    0,
                                    R.string
                                    .audio_context_menu_stop);
                        }
                        if (this.audioService != null && 
                        		this.audioService.getPosition() > 0) {
                            menu.add(CONTEXT_GROUP_REWIND, info
                                                   .position, 0,
                                     R.string
                                     .audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getProgress(
                                            item.getUri()) > 0) {
                        menu.add(CONTEXT_GROUP_REWIND, info
                                               .position, 0,
                                 R.string
                                 .audio_context_menu_rewind);
                    }
                    // Delete appears only for items the cache holds.
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(CONTEXT_GROUP_DELETE,
                                 info.position,
                                 0,
                                 R.string
                                 .audio_context_menu_delete);
                    }
                }
            }
            // See if the share menu item is enabled
            if (shareMenuEnabled) {
                menu.add(CONTEXT_GROUP_SHARE,
                          info.position,
                          0,
                          R.string.audio_context_menu_share);
            }
        }        
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog 0 comes from DialogFactory; 2 shows collected track info in a view kept in
        // trackInfoView for onPrepareDialog; 3 is the indeterminate progress shown while metadata
        // loads, and cancelling it goes to CancelTrackInfoListener.
        Dialog dialog;
        
        switch (id) {
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        case 2:
            trackInfoView = LayoutInflater.from(this)
                .inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, 
                    new LoadingDismissListener(this))
                .setOnCancelListener(new LoadingCancelListener(this))
                .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return (dialog);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Drops the share action unless shareActionEnabled and keeps the refresh item only when
        // refreshActionNeeded. The refresh item is stored so showRefreshProgress can swap in the
        // spinner, and a spinner requested before the menu existed is shown now.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (!shareActionEnabled) {
            menu.removeItem(R.id.share);
        } else {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = 
                    (ShareActionProvider)shareItem.getActionProvider();
                // The share intent is captured when the menu is built; invalidateOptionsMenu
                // rebuilds it, as the receivers and updatePlayerViews do after changes.
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        if (!refreshActionNeeded) {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        } else {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        // Cancels the running track info task and drops references to its item, the service and
        // the background image's drawables; unbinding happens in onStop.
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
     * Switch to page associated with item.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative shifted positions are ignored; the playlist is handed to the episode screen
        // through the manager's static field, and the start goes through LifecycleTracker.
        // CLEAR_TOP reuses an episode screen already in the task.
        final int newPosition = position + listOffset;
        if (newPosition >= 0) {
            final Intent intent = new Intent(Podcast7411.this,
                    Podcast7411_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // TRACK_INDEX carries the playlist index, not the raw row.
            intent.putExtra("TRACK_INDEX", newPosition);
            Podcast7411_PlaylistManager.setLoadedPlaylist(playlist);
            LifecycleTracker.execute(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // customHandled stays true for items fully handled here; items that clear it fall through
        // to ActionBarHelper and then the superclass, whose answer becomes the result.
        boolean handled = false;
        boolean customHandled = true;
        
        switch(item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(
                                audioService.getStopAction(), null, this, 
                                audioService.getClass());
                startService(intent);
            }
            break;
        case R.id.preferences:
            Intent prefIntent = new Intent(this, 
                                  PodcastPreferences.class);
            startActivity(prefIntent);
            break;
        case R.id.refresh:
            // The scroll position is saved before the expansion replaces the list, so
            // updateListAdapter can restore it.
            savePlaylistState();
            expandPlaylist();
            Analytics.trackEvent("Podcast", "Refresh", "Podcast7411");
            Analytics.trackEvent("Podcast", "Refresh", null);
            break;
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            break;
        case R.id.shuffle_mode_on: {
            PlayOrder order = PlayOrder.SHUFFLE;
            customHandled = false;
            break;
        }
        case R.id.shuffle_mode_off: {
            PlayOrder order = PlayOrder.SEQUENTIAL;
            customHandled = false;
            break;
        }
        case R.id.repeat_mode_off:
            // Repeat items only act with a playlist loaded; otherwise they fall through to the
            // helper.
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                customHandled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                customHandled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                customHandled = false;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null && audioService != null) {
                boolean here = playlist.isSameSource(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                // Opens the episode screen only when the service plays this playlist and a track
                // is current, the same test onPrepareOptionsMenu uses for visibility.
                if (here && current != -1) {
                    final Intent currentIntent = 
                        new Intent(this, Podcast7411_Episode.class);
                    currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    currentIntent.putExtra("TRACK_INDEX", 
                                       current);
                    Podcast7411_PlaylistManager.setLoadedPlaylist(playlist);
                    startActivity(currentIntent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, 
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, 
                        Toast.LENGTH_LONG).show();
            }
            break;
        default:
            customHandled = false;
            break;
        }
        if (!customHandled) {
            if (!ActionBarHelper.handleMenuItem(this, item) &&
                    !super.onOptionsItemSelected(item)) {
                handled = false;
            } else {
                handled = true;
            }
        } else {
            handled = true;
        }
        return (handled);
    }

    @Override
    protected void onPause() {
        // Saves scroll position and playback index on every pause, and clears the flag set by
        // onRetainNonConfigurationInstance.
        LifecycleTracker.onPause(this);
        super.onPause();
        savePlaylistState();
        configChangePending = false;
    }

    /**
     * Called before the dialog is about to appear
     * @param id The id of the dialog being prepared.
     * @param d The dialog being prepared.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        // For dialog 2 each metadata field fills its section, and an empty field hides that
        // section's heading, divider and text together; an empty title shows track_has_no_title.
        // For dialog 3 the matching metadata task starts: StreamInfoTask for live streams,
        // IconMetadataTask on an opened asset, and FileInfoTask on the URI otherwise.
        super.onPrepareDialog(id, d);
        if (id == 2) {
            // Nothing is filled until showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(
                                                   R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && 
                        trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string
                                             .track_has_no_title));
                    }
                }                    
                View heading = trackInfoView.findViewById(
                                               R.id.artist_heading);
                View line = trackInfoView.findViewById(
                                          R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(
                                                R.id.artist_text);
                if (trackInfoArtist != null &&
                    trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                                        R.id.album_heading);
                line = trackInfoView.findViewById(
                                        R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(
                                         R.id.album_text);
                if (trackInfoAlbum != null &&
                    trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                                               R.id.year_heading);
                line = trackInfoView.findViewById(
                                          R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(
                                                R.id.year_text);
                if (trackInfoYear != null &&
                    trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                                               R.id.shoutcast_heading);
                line = trackInfoView.findViewById(
                                          R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(
                                                R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                    trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(
                                               R.id.description_heading);
                line = trackInfoView.findViewById(
                                          R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(
                                                R.id.description_text);
                if (trackInfoDescription != null &&
                    trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posted to the scroll view so it runs after this method returns and
                            // the new text has been applied.
                            scroll.post(new ScrollToPositionTask(this, scroll));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Handle shoutcast stream
                    trackInfoItem = item;
                    ShowStreamInfoListener7411 receiver = 
                            new ShowStreamInfoListener7411(this, item);
                    StreamInfoTask task = new StreamInfoTask(receiver);
                    trackInfoTask = task;
                    // Each task is kept in trackInfoTask so onDestroy can cancel it.
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    ShowTrackInfoCallback2 receiver = 
                            new ShowTrackInfoCallback2(this, item);
                    if (item.isAsset()) {
                        IconMetadataTask task = new IconMetadataTask(receiver);
                        trackInfoTask = task;
                        try {
                            String assetName = item.getUri();
                            // Asset names are relative to a non-empty playlist folder, e.g. folder
                            // "pod" and URI "a.mp3" open "pod/a.mp3".
                            String name = playlist.getFolder();
                            if (name != null && !"".equals(name)) {
                                assetName = name + "/" + assetName;
                            }
                            AssetFileDescriptor assetFd = 
                                    getAssets().openFd(assetName);
                            task.execute(assetFd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoErrorTask(this, 
                                        item));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(receiver);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // A null item leaves nothing to load, so an error toast is posted and the case is
                // sent to analytics.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", 
                    "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(d);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The current-track item is visible only when the service plays this playlist and it has a
        // current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean here = playlist.isSameSource(audioService.getPlaylist());
                int current = playlist.getCurrentIndex();
                item.setVisible(here && current != -1);
            } else {
                item.setVisible(false);
            }
        }
        return (super.onPrepareOptionsMenu(menu));
    }

    @Override
    protected void onRestart() {
        // An expandable playlist is refreshed on return according to the manager's stored status:
        // EXPANDED triggers a new expansion, SAVED a load with a one-day max age, and any other
        // status leaves the list as is.
        super.onRestart();
        // See if we need to reload the playlist
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            DataState status = Podcast7411_PlaylistManager
                    .readStatus(this);
            if (status == DataState.EXPANDED) {
                expandPlaylist();
            } else if (status == DataState.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle b) {
        // The list state is held here and applied once in onResume, which then clears it.
        super.onRestoreInstanceState(b);
        listState = b.getParcelable("listState");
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
    
    /**
     * Marks that a configuration change is in progress.
     * 
     * @return Data to be retained across configuration changes.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configChangePending = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Writes the list scroll state and every key onCreate reads back: the track info item,
        // visibility, scroll offset and fields, the pending spinner, the refresh and expandable
        // flags and the status text.
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        // Written only while set, so onCreate reads null otherwise and reopens the dialog only if
        // ShowingTrackInfo is true.
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", 
                    this.trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                // Read only while the dialog shows; otherwise the key is left out and onCreate
                // falls back to 0.
                trackInfoScrollY = scroll.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", 
                trackInfoShoutcast);
        state.putString("TrackInfoDescription", 
                trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", 
                progressPending);
        state.putBoolean("NeedRefreshAction", 
                refreshActionNeeded);
        state.putBoolean("PlaylistIsExpandable", 
                playlistExpandable);
        state.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
        // Binds the player and cache services and registers the four receivers, each guarded by a
        // flag or null check so repeated starts don't bind or register twice; onStop undoes each
        // step. The play mode preference is read again on every start.
        super.onStart();
        LifecycleTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayMode(this);
        startAudioService();
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev84358.app115045.AudioCache.action.START",
                    null, this, 
                    AudioCacheService.class);
            bindService(serviceIntent, cacheConnection, 
                    BIND_AUTO_CREATE);
        }
        if (audioCacheReceiver == null) {
            // Every cache action the receiver handles has to be listed here; an action left out
            // would never reach it.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = 
                    new Podcast7411$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = 
                    new Podcast7411$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = 
                        new Podcast7411$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = 
                    new Podcast7411$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        Analytics.startSession(this, "Podcast");
    }
    
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding it,
        // cancels the cache load, unbinds both services whether bound or still binding, and
        // unregisters every receiver, nulling each so onStart re-creates it. Cached views are
        // dropped and the spinner hidden.
        super.onStop();
        
        if (playlistExpandable) {
            if (!Podcast7411_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        // A pending bind is unbound too, since bindService was already called for it.
        if (audioServiceBound || serviceBindPending) {
            unbindService(playerConnection);
            audioServiceBound = false;
            serviceBindPending = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // The adapter is detached from the cache service before that service is unbound.
            adapter.setCacheMap((AudioCacheMap)null);
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = this.audioService;
    }
    
    private void savePlaylistState() {
        // Stores the first visible row and its top offset in pixels for updateListAdapter's
        // setSelectionFromTop, plus the player state name and current index. Example: row 5
        // scrolled up by 40 pixels saves listIndex 5 and listTop -40; with no rows visible the
        // offset is 0.
        int index = getListView().getFirstVisiblePosition();
        View row = getListView().getChildAt(0);
        int top = (row == null ? 0 : row.getTop());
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

}
