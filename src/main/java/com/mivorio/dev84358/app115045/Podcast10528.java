/*
 * Shows a podcast's episodes in a list and connects that list to two bound services: one that
 * plays audio and one that caches (downloads) audio files. The playlist is either built at once
 * from resource arrays or obtained through Podcast10528_PlaylistManager, which loads, expands and
 * saves it and reports back by broadcast; PlaylistManagerReceiver then installs it, hands it to
 * the player with syncServicePlaylist and redraws it with updateListView. onStart binds both
 * services and registers four broadcast receivers, and onStop undoes each of these, so the
 * receivers only act between those two calls. Tapping a row opens the episode screen, and a long
 * press builds a context menu whose group id picks the action and whose item id carries the row
 * position. Track details are fetched by a background task that starts when the "getting track
 * info" progress dialog is prepared.
 */
package com.mivorio.dev84358.app115045;

import com.actionbarsherlock.widget.ShareActionProvider;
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

import java.io.File;
import java.io.IOException;

/**
 * A list activity that also serves as the click listener for the player buttons handled in
 * onClick. Most of its fields are package-visible so that the receivers, service connections and
 * runnables constructed with "this" can read and change them.
 */
public class Podcast10528 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so one value applies to every instance; onCreateContextMenu offers the download
     * entries only while it is true.
     */
    static boolean downloadEnabled = true;

    /**
     * Shared by all instances; onCreate uses it only to look up the "button_grid" drawable id for
     * the action bar home button.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.getActivityIndex, and
     * it then picks the action bar theme and the activity title used as the share-text fallback.
     */
    int themeId = -1;

    /**
     * These three flags guard the ringtone, notification and alarm groups in
     * onContextItemSelected. With all three false, those groups do nothing, and
     * onCreateContextMenu never adds entries for them anyway.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    /**
     * Adds the Share entry to every context menu that has a valid row, and lets the SHARE_ITEM
     * group act.
     */
    private boolean shareEnabled = true;
    /**
     * Saved and restored with the instance state. onPrepareDialog fills the track info dialog only
     * while this is true, and onCreate uses it to choose the max age passed to loadPlaylist.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the track info scroll view. It is read live in onSaveInstanceState only
     * while the dialog is showing; otherwise nothing is saved and onCreate restores 0.
     */
    int trackInfoScrollY;

    /* Number of list rows that precede the first track. */
    private int headerCount;

    /**
     * Dialog ids for showDialog, onCreateDialog and onPrepareDialog. They must stay distinct from
     * each other and from DIALOG_PROGRESS, which is 0.
     */
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Inflated in onCreateDialog for TRACK_INFO_DIALOG and kept, because onPrepareDialog and
     * onSaveInstanceState look up its child views. It stays null until that dialog has been
     * created.
     */
    private View trackInfoView;

    /**
     * Track details shown in the track info dialog. Each is saved and restored with the instance
     * state. A null or empty value hides the heading, divider and text of its section, except the
     * title, which falls back to R.string.track_has_no_title.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose details are being fetched. While it is non-null it is saved under
     * "GettingTrackInfo", and after recreation onCreate treats a restored value as a fetch in
     * progress.
     */
    AudioItem trackInfoItem;
    /**
     * The running details task, kept so that onDestroy can cancel it.
     */
    Cancellable trackInfoTask;

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day. It fits in an int and widens to long when passed
     * to loadPlaylist.
     */
    private static final int MILLIS_IN_DAY = 24 * 3600 * 1000;

    /**
     * True when Playlist.isExpandable says the resource arrays describe a playlist that must be
     * expanded. Only then is the refresh item kept, the playlist saved in onStop, and the playlist
     * reloaded or re-expanded in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * The refresh menu item is only known once onCreateOptionsMenu runs. progressPending records a
     * spinner request made before then, and refreshActionPending decides whether the refresh item
     * stays in the menu.
     */
    private MenuItem refreshItem;
    private boolean progressPending;
    private boolean refreshActionPending;

    /**
     * Null until a playlist is built or loaded, and replaced as a whole by
     * PlaylistManagerReceiver. This is why almost every use checks it for null first.
     */
    Playlist playlist;
    /**
     * Refreshed from PodcastPreferences.getPlayMode on each onStart.
     */
    private PlayMode playbackMode = PlayMode.STREAM;

    /**
     * While false, onCreateOptionsMenu removes the share action item. Sharing through the options
     * menu then relies on the R.id.share case, and sharing a single row uses the context menu.
     */
    private boolean shareMenuEnabled = false;
    /**
     * Created lazily in setRepeatMode and reused, so each repeat-mode press replaces the text of
     * the same toast.
     */
    private Toast toast = null;

    /**
     * Built on the thread that constructs the activity. onPrepareDialog posts its track-info error
     * runnables through it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Reset to null in onStop. AudioServiceReceiver moves it and the time text only while it is
     * set.
     */
    SeekBar seekBar; // Need to update, so we need access to owner
    boolean seeking = false;
    /**
     * Reset to false in onCreate. When true, updateListView may start track 0 once a playlist and
     * the player service are both present, and then clears it.
     */
    boolean needsPlaylistRestore;
    TextView timeCurrentView; // Need to update, so we need access to owner
    /**
     * Its drawables are released in onDestroy.
     */
    private ImageView backgroundImage;

    /**
     * -1 until onCreate reads the current display rotation.
     */
    private int lastRotation = -1;

    private static final int DIALOG_PROGRESS = 0;
    /**
     * Each receiver is non-null exactly while it is registered. onStart creates one only when the
     * field is null, and onStop unregisters it and nulls the field, so repeated starts never
     * register twice.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * List scroll state carried across recreation: written in onSaveInstanceState, read in
     * onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Set when the activity hands over a non-configuration instance and cleared in onPause.
     */
    private boolean retainingInstance;

    /**
     * Name of the shared preferences file that setRepeatMode writes REPEAT_MODE into. It is
     * separate from the getPreferences(0) file that holds the list position and player state.
     */
    final private static String PREFS_NAME = "com.mivorio.dev84358.app115045.SoundBoardActivity";
    private static final String PLAYLIST_BASE_FILENAME = "Podcast10528";
    /**
     * Resolves to "Podcast10528_playlist.json". It is passed as FILENAME to every load, save and
     * expand request sent to the playlist manager.
     */
    private static final String PLAYLIST_FILENAME = PLAYLIST_BASE_FILENAME + "_playlist.json";
    /**
     * Given to PlaylistExpander.setName when building the playlist, both directly and as the empty
     * template in expandPlaylist.
     */
    private static final String PLAYLIST_DIRECTORY = "Podcast10528/podcast_playlist_115045_84358_10528";
    private static final String PLAYLIST_TRACK_CLASSNAME = "com.mivorio.dev84358.app115045.Podcast10528_Episode";

    private String statusText;
    private TextView trackTitleView;

    /**
     * Group ids for context menu entries. onContextItemSelected switches on the group id, while
     * the item id holds the row position, so each value here must differ from the others.
     */
    private static final int SET_RINGTONE_ITEM = 1;
    private static final int SET_NOTIFICATION_SOUND_ITEM = 2;
    private static final int SET_ALARM_SOUND_ITEM = 3;
    private static final int SHARE_ITEM = 4;
    private static final int TRACK_INFO_ITEM = 6;
    private static final int DOWNLOAD_AND_PLAY_ITEM = 11;
    private static final int DOWNLOAD_ITEM = 12;
    private static final int CANCEL_DOWNLOAD_ITEM = 13;
    private static final int STREAM_ITEM = 14;
    private static final int PLAY_ITEM = 15;
    private static final int PAUSE_ITEM = 16;
    private static final int STOP_ITEM = 17;
    private static final int REWIND_ITEM = 18;
    private static final int DELETE_ITEM = 19;
    /**
     * The bound player service. It is null until its connection supplies it and is dropped in
     * onDestroy, so every use checks it for null first.
     */
    AudioService audioService;
    /**
     * serviceBinding is set before bindService and serviceBound once connected. onStop unbinds
     * when either is set, which also undoes a bind that has not connected yet.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Same bound/pending pair as for the player service, for the cache service connection; both
     * are cleared in onStop.
     */
    boolean audioCacheBound;
    private boolean audioCacheBindPending;
    AudioCacheService audioCacheService;
    AudioCacheMap playlistListener;
    /**
     * Created when the cache service broadcasts LOADED for this activity's cache file, and
     * cancelled in onStop.
     */
    CacheCleanupTask cacheLoadTask;

    /**
     * The same connection object must be passed to bindService and unbindService, so it is created
     * once per activity.
     */
    private ServiceConnection audioServiceConnection = new PodcastServiceConnection2(this);

    private ServiceConnection audioCacheConnection = new PodcastCacheConnection22(this);

    private RepeatingTask callbackHandler = new RepeatingTask(new BlinkRunnable22(this));

    Runnable updateRunnable = new ProgressUpdateRunnable2(this);
    boolean blinkVisible;

    /** After either service connects: the rows and the menu follow the service's state. */
    static void updatePlayerViews(Podcast10528 podcast) {
        // The adapter is absent until the first updateListView; in that case only the menu is
        // refreshed.
        BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Makes the menu be prepared again, so onPrepareOptionsMenu re-checks whether the service
        // is playing this playlist and shows or hides "go to current track".
        podcast.invalidateOptionsMenu();
    }

    /** Shows a playback position, already formatted, in the time_current view. */
    void setCurrentTimeText(String text) {
        // Looked up lazily and kept. If the layout has no time_current view, the text is dropped.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Builds the share or now-playing line. With title "Ep 1", album "A", artist "B" and a date,
     * the inner text is "Ep 1 (A, B, <short date>) " followed by the item's uri. It is passed
     * through R.string.listening_to unless empty.
     */
    private String buildNowPlayingText(AudioItem aItem) {
        // With no item the result is empty, and the caller decides the fallback text.
        String nowPlaying = "";
        if (aItem != null) {
            String title = aItem.getTitle();
            if (title != null && title.length() > 0) {
                String album = aItem.getAlbum();
                String artist = aItem.getArtist();
                String date = aItem.getDate();

                // Each part counts only when it is non-null and non-empty. With only an artist
                // "B", the text is "Ep 1 (B)". With nothing, no parentheses are added.
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasAlbum || hasArtist || hasDate) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasDate) {
                            // DateParser.parse turns the stored date text into a value whose
                            // getTime() gives milliseconds; DateUtils then formats it as a date
                            // only, with abbreviated names, in the device locale.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasDate) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    title += ")";
                }
                // title is non-empty on this branch, so a space always separates it from the uri.
                if (title.length() > 0) {
                    title += " ";
                }
                title += aItem.getUri();
                nowPlaying = title;
            } else {
                // Without a title, the text falls back to the uri alone, and to an empty string when
                // the uri is also empty.
                String fileName = aItem.getUri();
                if (fileName != null && fileName.length() > 0) {
                    nowPlaying = aItem.getUri();
                }
            }
        }

        // The uri text is the argument of the listening_to format string. An empty result is
        // returned as is, so buildShareIntent and the share entry can swap in the activity title.
        String selectorText = (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : nowPlaying;
        return selectorText;
    }

    /**
     * Hands the chosen track to SetRingtoneService as a ringtone, notification or alarm sound.
     * Each failed precondition ends in a toast instead: no external storage, no playlist, an
     * invalid index, or a live stream.
     */
    private void setRingtone(int aListIndex, int aType) {
        String state = Environment.getExternalStorageState();

        // External storage must be mounted, since the sound is set from a file by the service; any
        // other state gives the no-storage toast, naming the sound type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(aListIndex)) {
                    selectedItem = playlist.getItem(aListIndex);
                }
                if (selectedItem != null) {
                    // A live stream has no finite file, so it is refused with a toast naming the
                    // sound type.
                    boolean isStream = selectedItem.getTrackType().isLiveStream();
                    if (!isStream) {
                        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone. Only a device reporting
                        // PHONE_TYPE_NONE is refused, and only for TYPE_RINGTONE; notification and
                        // alarm sounds are still set there.
                        boolean isPhone = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (isPhone || aType != RingtoneManager.TYPE_RINGTONE) {
                            // The item, its playlist folder and the sound type go as extras. The
                            // outcome comes back as a RINGTONE_SET or ERROR broadcast to
                            // SetRingtoneReceiver.
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            ringtoneIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", aType);
                            startService(ringtoneIntent);
                        } else {
                            /*
                             * Tell the user we won't set ringtone when on wifi.
                             */
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // getRingtoneTypeName throws for unknown types, but aType only ever comes
                        // from the three RingtoneManager constants used in onContextItemSelected.
                        String ringtoneType = getRingtoneTypeName(aType);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneType);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String ringtoneType = getRingtoneTypeName(aType);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneType);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position, and, once only,
     * starts the first track when a restore was requested.
     */
    void updateListView(ListView aListView) {
        if (aListView != null) {
            // The first call creates the adapter with the current playlist and cache service,
            // either of which may still be null. Later calls update the existing adapter in place,
            // so its row views are reused.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast10528));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    // The cache map is only replaced while the cache service is bound. Otherwise
                    // the adapter keeps whatever it had, which is null after onStop.
                    if (audioCacheService != null) {
                        adapter.setCacheMap(audioCacheService);
                    }
                }
            }

            /* Restore position in playlist. */
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                // Written by savePlaybackState on every pause and before a refresh. The defaults
                // (0, 0) put the first row at the very top.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                // Puts row listIndex listTop pixels below the top of the list; a negative listTop
                // restores a partly scrolled-off first row.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            /* Play the first track if we're waiting for track data. */
            if (needsPlaylistRestore && playlist != null && audioService != null) {
                // Only matters in the isPaused() half of the test below: a paused service that is
                // already on this playlist's source is left alone.
                boolean isCurrentTrackOnService = playlist.isSameSource(audioService.getPlaylist());
                // && binds tighter than ||, so this reads isIdle() || (isPaused() &&
                // !isCurrentTrackOnService). isIdle() alone is enough to start track 0, whatever
                // playlist the service holds.
                if (audioService.isIdle() || audioService.isPaused() && !isCurrentTrackOnService) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the automatic start is attempted at
                // most once per request.
                needsPlaylistRestore = false;
            }
        }
    }

    /*
     * Hands a new playlist to the service, moving the service's current track
     * onto it when the service plays from the same tracks.
     */
    private void syncServicePlaylist(Playlist aPlaylist) {
        // Does nothing until both the service and the new playlist exist.
        if (audioService != null && aPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepareComparison();
                // Both callers pass activity.playlist, which is also the field compared here. When
                // the service already holds that very object, no index transfer is needed and only
                // the player state and hand-over follow.
                if (!servicePlaylist.isIdenticalTo((Object) playlist)) {
                    // A service playing a different source keeps its own playlist: the method
                    // returns before setPlaylist, so loading this podcast never interrupts another
                    // one.
                    if (!servicePlaylist.isSameSource(aPlaylist)) {
                        return;
                    }
                    // -1 is the "no track" value throughout. It is checked before any lookup and
                    // guarded again by isValidIndex(trackIndex) before setCurrentIndex() is called.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // Example: the service's index is 4, but item 4 of its playlist is not the
                    // item it is actually playing, for instance after the list changed. The
                    // playing item is then searched for in the new playlist instead of trusting
                    // index 4.
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem fileItem = audioService.getCurrentItem();
                        if (fileItem != null) {
                            // The track is matched by item first, then by its uri. If both
                            // fail, trackIndex stays -1 and the new playlist's position is left
                            // unchanged.
                            trackIndex = aPlaylist.indexOfItem(fileItem);
                            if (trackIndex == -1) {
                                trackIndex = aPlaylist.indexOfUri(fileItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // When the index is valid, the new playlist starts at the track the service
                    // was already on, so the highlighted row and playback stay in step.
                    if (aPlaylist.isValidIndex(trackIndex)) {
                        aPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // getPlayerState() of the service is applied to aPlaylist only when the service already has a
                // playlist.
                aPlaylist.setPlayerState(audioService.getPlayerState());
            }
            // Reached also when the service has no playlist yet; then aPlaylist is handed over
            // with its own index and state left untouched.
            audioService.setPlaylist(aPlaylist);
            audioService.applyPlaylist();
        }
    }

    boolean isFileCached(String aUri) {
        // This is false when the cache service is unbound or aUri is null or empty. Otherwise it
        // checks the file at the path getFilePath() returns.
        return audioCacheService != null && aUri != null && aUri.length() > 0 && new File(audioCacheService.getFilePath(aUri)).exists();
    }

    /**
     * Builds the ACTION_SEND text for the options-menu share. It prefers what the service is
     * playing, then this playlist's current item, then the activity title.
     */
    private Intent buildShareIntent() {
        String playing = "";
        // The service's now-playing text is used only when it is real, that is non-empty and not
        // the no_track placeholder. The current item's uri is appended after a space, or stands
        // alone when there is no title.
        if (audioService != null && audioService.isActive()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                playing = getString(R.string.listening_to, title);
            }

            AudioItem track = audioService.getCurrentItem();
            if (track != null) {
                if (playing.length() > 0) {
                    playing += " ";
                }
                playing += track.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            playing = buildNowPlayingText(playlist.getCurrentItem());
        }
        // Whatever path ran, an empty result falls back to "listening to" plus the activity title,
        // so the shared text is never blank.
        if (playing.length() == 0) {
            playing = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, playing);
        return intent;
    }

    /**
     * Maps the three RingtoneManager types to user-facing labels for the toasts; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int aType) {
        String name = null;
        switch (aType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + aType);
        }
        return name;
    }

    private void showTrackTitle(String aTitle) {
        // Kept even when the view is missing, so onSaveInstanceState can save it and onCreate can
        // show it again.
        statusText = aTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(aTitle);
        }
    }

    /**
     * Starts playback of one track by index on the player service, passing any resume position the
     * cache service has stored for that track.
     */
    final void playTrack(int aTrackIndex) {
        /*
         * Need to pass the playlist index for proper handling of shuffle mode.
         */
        if (playlist != null) {
            // The index is set on the playlist before the service receives it, so the service sees
            // the right current track even in shuffle mode.
            playlist.setCurrentIndex(aTrackIndex);
        }

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(aTrackIndex);

        if (selectedItem != null && audioService != null) {
            // The service gets this playlist and applies it before the play intent, so TRACK_INDEX
            // refers to this playlist's tracks. Manual control is set so the service treats this
            // as a user request.
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);

            Intent playTrackIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playTrackIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", aTrackIndex);
            if (audioCacheService != null) {
                // A stored progress of 0 or more is sent as SEEK_TO, so playback resumes where it
                // was left; a negative value means none was stored, and no extra is sent.
                int position = audioCacheService.getProgress(selectedItem.getUri());
                if (position >= 0) {
                    playTrackIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", position);
                }
            }
            startService(playTrackIntent);

            /*
             * Drop the cached track title view.
             */
            trackTitleView = null;

            // When not yet bound, it binds with the same intent. serviceBinding is set first so
            // that startAudioService does not bind again and onStop still unbinds a pending bind.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playTrackIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before super handles the press, because super may finish the
        // activity.
        LifecycleTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View aView) {
        // Handles the play, pause, stop, previous, next, shuffle and repeat controls by view id.
        // Views with other ids are ignored.
        if (aView != null) {
            int viewId = aView.getId();
            if (viewId == R.id.play) {
                // Play hands this playlist to the service and starts its current index, or 0 when
                // there is no playlist. PLAYER_TYPE 2 is the same value startAudioService and the
                // autoplay path send.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                    Analytics.trackEvent("Podcast", "Play", "Podcast10528");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop go straight to the service, whatever playlist it is playing.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service plays this playlist, the service itself skips back. Otherwise
                // only the playlist's position moves and the rows are redrawn; nothing starts
                // playing.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // Next works the same way as previous, recording the move as MANUAL.
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder order = getPlayOrder() == PlayOrder.SEQUENTIAL ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL;
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, showing a
                // toast for each new mode. The current mode is read back from the stored setting
                // rather than from the playlist.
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean handled;
        Intent shareIntent = null;
        int itemId = aItem.getItemId();
        // Entries from onCreateContextMenu carry the row position as their id. An id of -1 is left
        // to the superclass.
        if (itemId != -1) {
            // The same position-to-index conversion as in onCreateContextMenu, so both methods
            // refer to the same track.
            int index = itemId + headerCount;
            boolean isNowPlaying;
            // The group id picks the action. Unknown groups go to the superclass, whose answer is
            // returned directly.
            switch (aItem.getGroupId()) {
                case SHARE_ITEM:
                    if (shareEnabled) {
                        if (playlist != null) {
                            // Share describes the long-pressed item, not the track that is
                            // currently playing, and falls back to the activity title when that
                            // text is empty.
                            AudioItem fileItem = playlist.getItem(index);
                            if (fileItem != null) {
                                String selectorText = buildNowPlayingText(fileItem);
                                if (selectorText.length() == 0) {
                                    selectorText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeId));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, selectorText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case SET_RINGTONE_ITEM:
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case SET_NOTIFICATION_SOUND_ITEM:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case SET_ALARM_SOUND_ITEM:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case TRACK_INFO_ITEM:
                    if (playlist != null) {
                        // Track info stores the item and shows the progress dialog. The fetch
                        // itself starts in onPrepareDialog, which reads trackInfoItem.
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            playlistItem.getTrackType().isLiveStream();
                            trackInfoItem = playlistItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                case STREAM_ITEM:
                    /* Regular click also plays stream. */
                    playTrack(index);
                    // Stream and Play both go through playTrack, which resumes from any cached
                    // progress.
                    Analytics.trackEvent("Podcast", "Play", "Podcast10528");
                    break;

                /*
                 * Map Play, Pause, Stop, etc. to pause, play, stop for this
                 * track, depending on the player status.
                 */
                case PLAY_ITEM:
                    playTrack(index);
                    Analytics.trackEvent("Podcast", "Play", "Podcast10528");
                    break;

                case PAUSE_ITEM:
                    // Pause and Stop act only when this row is the current track of the playlist
                    // the service is playing; otherwise the entry does nothing. The playlist is
                    // re-applied and manual control set before the intent is sent.
                    isNowPlaying = audioService != null && playlist != null && (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (isNowPlaying) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }

                    break;

                case STOP_ITEM:
                    isNowPlaying = audioService != null && playlist != null && (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                    if (isNowPlaying) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                case REWIND_ITEM:
                    // Rewind on the playing track seeks the service to 0 and resets the stored
                    // progress. On any other track only the stored progress is reset, so the next
                    // playTrack sends SEEK_TO 0.
                    if (audioService != null && playlist != null) {
                        boolean handledAsStreamingTrack = false;
                        isNowPlaying = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (isNowPlaying) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            }
                            handledAsStreamingTrack = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUriAt(index), 0);
                            handledAsStreamingTrack = true;
                        }
                        /*
                         * Force a UI update if this was a streaming track.
                         */
                        if (handledAsStreamingTrack) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case DELETE_ITEM:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            // With the cache service bound, it is called directly; otherwise the
                            // same request goes out as a DELETE intent with FROM_URI. Either way
                            // the result comes back as a DELETED broadcast to
                            // AudioCacheServiceReceiver.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(playlistItem.getUri());
                            } else {
                                Intent deleteFileIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(),
                                        AudioCacheService.class);
                                deleteFileIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", playlistItem.getUri());
                                startService(deleteFileIntent);
                            }
                        }
                    }
                    break;

                case DOWNLOAD_AND_PLAY_ITEM:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        // Download is only attempted for items that pass isRemote() and are not flagged
                        // as streams. This is the same test used when offering the entry.
                        if (playlistItem != null && playlistItem.isRemote() && !playlistItem.getTrackType().isLiveStream()) {
                            // The intent fallback carries the same true value as AUTOPLAY.
                            // AudioCacheServiceReceiver plays the track when the DOWNLOADED or
                            // ALREADY_IN_CACHE broadcast reports AUTOPLAY true.
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", playlistItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                            // Recorded as a play event even though playback only begins after the
                            // download.
                            Analytics.trackEvent("Podcast", "Play", "Podcast10528");
                        }
                    }
                    break;

                case DOWNLOAD_ITEM:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        // Plain download uses the same checks as download-and-play, with false
                        // instead of true, so nothing plays when it finishes.
                        if (playlistItem != null && playlistItem.isRemote() && !playlistItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playlistItem.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", playlistItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;

                case CANCEL_DOWNLOAD_ITEM:
                    // Cancel needs the bound service; unlike delete and download, it has no intent
                    // fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem playlistItem = playlist.getItem(index);
                        if (playlistItem != null) {
                            audioCacheService.cancelDownload(playlistItem.getUri());
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(aItem);
            }
            // Every known group reports handled, even when a flag or null check meant nothing was
            // done.
            handled = true;
        } else {
            handled = super.onContextItemSelected(aItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // The content view must be set first: getListView, registerForContextMenu and the later
        // findViewById calls all depend on it.
        setContentView(R.layout.audio_list);

        Analytics.init((Context) this);

        // Resolved only on the first onCreate of this instance, since it starts at -1.
        if (themeId == -1) {
            themeId = ActionBarHelper.getActivityIndex((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        /* Set up the list view and its context menu. */
        ListView listView = getListView();
        // Registering the list view makes long presses on rows call onCreateContextMenu.
        registerForContextMenu(listView);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }

        /*
         * Restore track info view, if it was previously displayed.
         */
        boolean gettingTrackInfo = false;
        // A non-null restored trackInfoItem means a details fetch was in progress when the state
        // was saved.
        if (aSavedInstanceState != null) {
            showingTrackInfo = aSavedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) aSavedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null;
            trackInfoTitle = aSavedInstanceState.getString("TrackInfoTitle");
            trackInfoArtist = aSavedInstanceState.getString("TrackInfoArtist");
            trackInfoAlbum = aSavedInstanceState.getString("TrackInfoAlbum");
            trackInfoYear = aSavedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = aSavedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = aSavedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = aSavedInstanceState.getInt("TrackInfoScrollY", 0);

            // The last status or error text is shown again after recreation.
            statusText = aSavedInstanceState.getString("StatusText");
            if (statusText != null) {
                showTrackTitle(statusText);
            }

            // Restored so that a spinner started before recreation reappears once
            // onCreateOptionsMenu finds the refresh item, and so the refresh item itself is kept.
            progressPending = aSavedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = aSavedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = aSavedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on each create, so no automatic first-track start carries over.
        needsPlaylistRestore = false;
        // When the manager reports work already in progress, no new load is sent; the result
        // arrives later through PlaylistManagerReceiver.
        boolean playlistFileExists = Podcast10528_PlaylistManager.isLoading(this);
        if (!playlistFileExists) {
            // Decided from the track type and file resource arrays. Expandable playlists go
            // through the manager, and the others are built locally at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10528_track_types, R.array.Podcast10528_track_files);

            if (playlistExpandable) {
                refreshActionPending = true;
                // A normal start asks for a playlist at most one day old. While track info is
                // showing or being fetched, 0 is passed as the max age instead.
                if (!showingTrackInfo && !gettingTrackInfo) {
                    /* Download a new playlist if it is over 24 hours old. */
                    loadPlaylist(MILLIS_IN_DAY);
                } else {
                    loadPlaylist(0L);
                }
            } else {
                // The non-expandable case builds the playlist at once from the four resource
                // arrays, with manual updates, repeat OFF and the episode activity class, and
                // shows it without waiting for any broadcast.
                playlist = new PlaylistExpander(this).setName(PLAYLIST_DIRECTORY).loadResources(this, R.array.Podcast10528_track_files, R.array.Podcast10528_track_titles,
                        R.array.Podcast10528_track_descriptions, R.array.Podcast10528_track_types).setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity(PLAYLIST_TRACK_CLASSNAME).build();
                updateListView(listView);
            }
        } else {
            /* Playlist is being loaded or expanded. */
            if (aSavedInstanceState == null) {
                // Only on a fresh start. After recreation the restored flags stay, so a pending
                // refresh item is not lost.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10528_track_types, R.array.Podcast10528_track_files);
                refreshActionPending = playlistExpandable;
            }
            // The spinner is shown if isExpanding() reports work in progress. It is deferred if the refresh
            // item does not exist yet.
            if (Podcast10528_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // While this activity is in front, the volume keys adjust the music stream rather than the
        // ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.init(this);

        // The rotation at creation time is kept in lastRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Populate the context menu with different content based on the playlist
     * and the selected item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo) {
        // Builds the menu for one long-pressed row. The entries depend on whether the cache
        // service is bound, whether the item is remote and uncached, its cache status, and whether
        // it is the track the service is playing.
        super.onCreateContextMenu(aMenu, aView, aMenuInfo);
        // The menu is registered only for the list view, so the info is always an adapter
        // context-menu info.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) aMenuInfo;
        int index = adapterMenuInfo.position + headerCount;

        // An invalid index produces an empty menu with no header and not even Share.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem playlistItem = playlist.getItem(index);
            if (playlistItem != null) {
                aMenu.setHeaderTitle(playlistItem.getTitle());
            } else {
                aMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Without a bound cache service, only the header and Share are offered.
            if (audioCacheService != null) {
                boolean showStream = false;
                boolean showDownload = false;

                /*
                 * Offer cache actions only for items that are not yet cached.
                 */
                if (playlistItem != null && playlistItem.isRemote() && !playlistItem.isLocal() && !audioCacheService.isCached(playlistItem.getUri())) {
                    // The item is remote, not local and not cached here.
                    if (downloadEnabled) {
                        /*
                         * Want to cache the file if it is not cached and
                         * not downloading.
                         */
                        CacheStatus status = null;
                        String filename = playlistItem.getUri();
                        if (audioCacheService != null) {
                            status = audioCacheService.getStatus(filename);
                        }

                        // A null status (unknown to the cache) counts as downloadable. Queued,
                        // downloading, downloaded and playing items get no download entries.
                        showDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED
                                && status != CacheStatus.PLAYING;
                        if (showDownload) {
                            /*
                             * Don't offer download and play if it is already
                             * streaming.
                             */
                            if (audioCacheService.getStatus(playlistItem.getUri()) != CacheStatus.STREAMING) {
                                // Download-and-play is left out while the item is already
                                // streaming, but plain download is still offered.
                                aMenu.add(DOWNLOAD_AND_PLAY_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            aMenu.add(DOWNLOAD_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    CacheStatus status = null;
                    String filename = playlistItem.getUri();
                    if (audioCacheService != null) {
                        status = audioCacheService.getStatus(filename);
                    }
                    // Cancel appears only while the status is exactly DOWNLOADING.
                    boolean showCancelDownload = status == CacheStatus.DOWNLOADING;
                    if (showCancelDownload) {
                        aMenu.add(CANCEL_DOWNLOAD_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    CacheStatus status2 = null;
                    String filename2 = playlistItem.getUri();
                    if (audioCacheService != null) {
                        status2 = audioCacheService.getStatus(filename2);
                    }
                    /*
                     * Want to stream the file if it is not cached and not
                     * downloading.
                     */
                    showStream = status2 != CacheStatus.STREAMING && status2 != CacheStatus.DOWNLOADING && status2 != CacheStatus.DOWNLOADED
                            && status2 != CacheStatus.PLAYING;
                    // Stream is offered unless the item is already streaming, downloading,
                    // downloaded or playing.
                    if (showStream) {
                        aMenu.add(STREAM_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_stream);
                    }

                    /*
                     * Pause this track only if it is playing.
                     */
                    boolean isNowPlaying = audioService != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    // Pause needs isPlaying(). Stop also accepts isPaused(), so a track in either state can be
                    // stopped.
                    if (isNowPlaying && audioService.isPlaying()) {
                        // Pause needs isPlaying(), so a paused track is not offered Pause again.
                        aMenu.add(PAUSE_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                    }

                    // Stop also accepts isPaused(). Rewind is offered only when the service
                    // position is past 0.
                    if (isNowPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                        aMenu.add(STOP_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);

                        boolean showRewind = false;
                        /*
                         * Rewind the background service if it is streaming
                         * the selected track.
                         */
                        if (audioService != null) {
                            showRewind = audioService.getPosition() > 0;
                        }

                        if (showRewind) {
                            aMenu.add(REWIND_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        /*
                         * If we are streaming and can rewind, offer that
                         * option.
                         */
                        int position = audioCacheService.getProgress(playlistItem.getUri());
                        // For a track that is not playing, Rewind depends on the progress the
                        // cache service stored for it. Only a value above 0 means there is
                        // something to rewind.
                        if (position > 0) {
                            aMenu.add(REWIND_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    // This branch covers local or already cached items and uses the playlist's own
                    // player state, not the service's.
                    boolean isNowPlaying = audioService != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    PlaybackState playbackState = playlist.getPlayerState();
                    // Play is hidden only when this row is the current playing track and the state
                    // is Playing; a paused or preparing current track can still be played.
                    boolean showPlay = !isNowPlaying || playbackState != PlaybackState.Playing;
                    boolean showPause = isNowPlaying;
                    boolean showStop = isNowPlaying;

                    if (showPlay) {
                        aMenu.add(PLAY_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_play);
                    }
                    if (showPause) {
                        // Pause is offered while the state is Playing or Preparing, and Stop
                        // whenever it is not Stopped.
                        if (isNowPlaying && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing)) {
                            aMenu.add(PAUSE_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_pause);
                        }
                    }
                    if (showStop) {
                        if (playbackState != PlaybackState.Stopped) {
                            aMenu.add(STOP_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_stop);
                        }
                    }

                    // Rewind follows the same rule as in the remote branch: the service position
                    // for the current track, the stored progress otherwise.
                    if (showPause) {
                        boolean showRewind = false;
                        /*
                         * Rewind the background service if it is streaming the
                         * selected track.
                         */
                        if (audioService != null) {
                            showRewind = audioService.getPosition() > 0;
                        }

                        if (showRewind) {
                            aMenu.add(REWIND_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        /*
                         * If we are streaming and can rewind, offer that
                         * option.
                         */
                        int position = audioCacheService.getProgress(playlistItem.getUri());
                        if (position > 0) {
                            aMenu.add(REWIND_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete is offered only for items the cache service reports through isCached().
                    if (playlistItem != null && audioCacheService.isCached(playlistItem.getUri())) {
                        aMenu.add(DELETE_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            // Share is added after all other entries whenever the index is valid, even without the
            // cache service.
            if (shareEnabled) {
                aMenu.add(SHARE_ITEM, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The activity calls this once per dialog id; onPrepareDialog then runs before every showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = DialogFactory.createDialog(this);
                break;

            case TRACK_INFO_DIALOG:
                // The view is kept in a field because onPrepareDialog and onSaveInstanceState read
                // its child views by id.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
                        .setOnCancelListener(new ResetLoadingOnCancel(this)).create();
                break;

            case GETTING_TRACK_INFO_DIALOG:
                // Indeterminate, since the task reports no progress. Cancelling it runs
                // CancelTrackInfoOnCancel.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackInfoOnCancel(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // With shareMenuEnabled false, the share action item is removed. The provider path below
        // only applies when that flag is set.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(inflater, menu);

        // The refresh item exists only while refreshActionPending is true. A spinner requested
        // before the menu existed is attached now.
        if (refreshActionPending) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            // Clearing refreshItem makes showRefreshProgress record a pending request instead of
            // touching a removed item.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The binds and receivers were already released in onStop. Here only the details task, the
        // track info item and the service reference are dropped.
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService tempService = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;

        // Both drawables are cleared so the view stops holding on to its bitmaps.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int aPosition, long aId) {
        /*
         * Need to add header count to position if there are rows that precede
         * the tracks.
         */
        int trackIndex = aPosition + headerCount;
        // Row positions plus headerCount are never negative while headerCount is 0; the check
        // guards against a negative header offset.
        if (trackIndex >= 0) {
            // The playlist itself is stored on the manager; the intent carries only the index.
            // CLEAR_TOP reuses an episode screen already in the task instead of stacking another
            // one.
            Podcast10528_PlaylistManager.setCurrentPlaylist(playlist);
            /*
             * Clear the activity stack above the episode screen.
             */
            Intent intent = new Intent(this, Podcast10528_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            // Started through LifecycleTracker.execute rather than directly.
            LifecycleTracker.execute(this, new StartActivityTask(this, intent));
        }
        super.onListItemClick(l, v, aPosition, aId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
        boolean handled = false;
        switch (aItem.getItemId()) {
            // Stop goes to the service whatever playlist it is playing, and counts as handled even
            // with no service.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before the playlist is rebuilt, so updateListView can
                // restore it afterwards.
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Podcast", "Refresh", "Podcast10528");
                // Logged twice: once tagged with this podcast, once untagged.
                Analytics.trackEvent("Podcast", "Refresh", null);
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                PlayOrder order = PlayOrder.SHUFFLE;
                break;

            case R.id.shuffle_mode_off:
                order = PlayOrder.SEQUENTIAL;
                break;

            case R.id.repeat_mode_off:
                // The options-menu repeat choices pass no message, so no toast is shown. Without a
                // playlist they count as unhandled and fall through to the helper.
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
                // Uses the same test as onPrepareOptionsMenu: the service must play this
                // playlist's source, and the playlist must have a current index.
                if (playlist != null && audioService != null) {
                    boolean hasActiveTrack = playlist.isSameSource(audioService.getPlaylist());
                    int currentTrack = playlist.getCurrentIndex();
                    if (!hasActiveTrack || currentTrack == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, Podcast10528_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", currentTrack);
                        Podcast10528_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            default:
                break;
        }

        // Unhandled items go first to ActionBarHelper and then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, aItem) || super.onOptionsItemSelected(aItem);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // Saved on every pause, so the next updateListView restores the list position even if the
        // process is restarted.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The track info dialog is filled only while showingTrackInfo is true. The title always
        // shows, with a fallback text; the artist, album, year, Shoutcast and description sections
        // each appear only with a non-empty value.
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    String titleText = null;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText = trackInfoTitle;
                    } else {
                        titleText = getString(R.string.track_has_no_title);
                    }
                    titleTextView.setText(titleText);
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View horizontalLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                horizontalLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                horizontalLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                horizontalLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                horizontalLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll happens after layout, when the text height is
                            // known.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (horizontalLine != null) {
                        horizontalLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO_DIALOG) {
            // Each time the progress dialog is prepared, one fetch task starts for trackInfoItem:
            // StreamInfoTask for a live stream, IconMetadataTask for an asset, and FileInfoTask
            // for any other uri.
            AudioItem playlistItem = trackInfoItem;
            if (playlistItem != null) {
                boolean isStream = playlistItem.getTrackType().isLiveStream();
                if (isStream) {
                    trackInfoItem = playlistItem;
                    ShoutcastMetadataCallback callback = new ShoutcastMetadataCallback(this, playlistItem);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    trackInfoTask = task;
                    String url = playlistItem.getUri();
                    task.execute(url);
                } else {
                    trackInfoItem = playlistItem;
                    TrackMetadataCallback callback = new TrackMetadataCallback(this, playlistItem);
                    if (playlistItem.isAsset()) {
                        IconMetadataTask task = new IconMetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String filename = playlistItem.getUri();
                            String resourceDirectory = playlist.getFolder();
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "audio" and uri "ep1.mp3" open "audio/ep1.mp3"; an empty folder
                            // leaves the uri unchanged.
                            if (resourceDirectory != null && !"".equals(resourceDirectory)) {
                                filename = resourceDirectory + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoErrorRunnable3(this, playlistItem));
                            }
                        }
                    } else {
                        FileInfoTask task = new FileInfoTask(callback);
                        trackInfoTask = task;
                        String url = playlistItem.getUri();
                        task.execute(url);
                    }
                }
            } else {
                // Without an item, no task runs; an error runnable is posted and an analytics
                // event recorded.
                if (uiHandler != null) {
                    uiHandler.post(new UnableToGetTrackInfoRunnable(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_PROGRESS) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu aMenu) {
        // The entry is visible only when the service plays this playlist's source and the playlist
        // has a current index.
        MenuItem item = aMenu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean hasActiveTrack = playlist.isSameSource(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                item.setVisible(hasActiveTrack && currentTrack != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(aMenu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. EXPANDED triggers a new expansion,
        // SAVED a load at most a day old; any other state changes nothing.
        if (playlistExpandable) {
            LifecycleTracker.onRestart();
            DataState state = Podcast10528_PlaylistManager.getStatus(this);

            if (state == DataState.EXPANDED) {
                expandPlaylist();
            } else if (state == DataState.SAVED) {
                /* It was saved before the app stopped. If it's over 24 hours old, download a new one. */
                loadPlaylist(MILLIS_IN_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept in a field and applied in onResume, once the list has its data.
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in listState, so an onResume in the same instance re-applies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        /*
         * Save the track info if it is being displayed so it can be redisplayed
         * later.
         */
        if (trackInfoItem != null) {
            // Written only when non-null, so a missing entry means no fetch was pending.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // The play mode is re-read on every start so that preference changes take effect.
        playbackMode = PodcastPreferences.getPlayMode(this);

        startAudioService();

        // The cache service is bound only when neither bound nor pending. The pending flag lets
        // onStop unbind a bind that has not connected yet.
        if (!audioCacheBound && !audioCacheBindPending) {
            audioCacheBindPending = true;
            bindService(new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null. Each one's actions must match
        // what onReceive compares against, or those broadcasts are never delivered.
        if (audioCacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, intentFilter);
            }
        }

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

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // This persists the in-memory playlist only when it can be expanded and
        // Podcast10528_PlaylistManager.isSaving reports false for this context.
        if (playlistExpandable && !Podcast10528_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinding when either flag is set releases both a completed and a pending bind, and then
        // resets the flags.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache map so that rows stop querying the service that is being
            // unbound.
            adapter.setCacheMap((AudioCacheMap) null);
        }

        /*
         * Unbind the download service.
         */
        if (audioCacheBound || audioCacheBindPending) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindPending = false;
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

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cached views are dropped so they are looked up again on the next use.
        trackTitleView = null;
        seekBar = null;

        // Removes any spinner and clears the pending request.
        hideRefreshProgress();
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService tempService = audioService;
    }

    final boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
    }

    final PlayOrder getPlayOrder() {
        /* The order is fixed to sequential, so the fallbacks never apply. */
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
     * Applies the mode to the service and the playlist and stores its enum name under REPEAT_MODE.
     * A toast shows only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode aMode, String aMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(aMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(aMode);
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", aMode.name());
                editor.commit();
            }
        }

        if (aMessage != null && aMessage.length() > 0) {
            if (aMessage != null && aMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(aMessage);
                    toast.show();
                }
            }
        }
    }

    private void savePlaybackState() {
        // Records the first visible row and its top offset. For example, row 5 with 30 px scrolled
        // off gives (5, -30), which setSelectionFromTop restores exactly.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", listIndex);
                edit.putInt("listTop", listTop);

                // With a playlist, its player state name and current index are stored as well.
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                edit.commit();
            }
        }
    }

    /**
     * Before the menu exists, refreshItem is null and only the request is remembered;
     * onCreateOptionsMenu attaches the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    final void startAudioService() {
        /* Bind to the service if it isn't bound and we aren't already binding to it. */
        if (!serviceBound && !serviceBinding) {
            // serviceBinding is set before the bind is requested, so repeated calls during the
            // connection do not bind twice.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Asks the manager to load the saved playlist, passing the max age in milliseconds. The
     * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long aMaxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.action.LOAD", null, this, Podcast10528_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", aMaxAgeMillis);
        startService(intent);
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.action.SAVE", null, this, Podcast10528_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist to save is handed to the manager through a static setter before the intent
        // is sent.
        Podcast10528_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast10528_PlaylistManager.class);
        // An empty template playlist is registered with the manager. The manager fills it from the
        // four resource arrays and, with SAVE_AFTER_EXPANDING, saves it afterwards.
        Playlist tempPlaylist = new PlaylistExpander(this).setName(PLAYLIST_DIRECTORY).setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity(PLAYLIST_TRACK_CLASSNAME).build();
        if (tempPlaylist != null) {
            Podcast10528_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast10528_track_files);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast10528_track_titles);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast10528_track_descriptions);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast10528_track_types);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Turns cache service broadcasts into list redraws, autoplay after a download, delete notices,
     * cache cleanup and error toasts.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast10528 activity;

        public AudioCacheServiceReceiver(Podcast10528 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            Podcast10528 activity = this.activity;
            String action = aIntent.getAction();
            /*
             * Update the list when the service status changes.
             */
            if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // The uri is looked up in this playlist. Autoplay happens only when the uri is
                // found there and AUTOPLAY is true.
                String fileName = aIntent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (fileName != null && fileName.length() > 0) {
                    int position = -1;
                    if (activity.playlist != null) {
                        position = activity.playlist.indexOfUri(fileName);
                    }

                    /*
                     * Play the download if autoplay was requested.
                     */
                    if (position != -1 && aIntent.getBooleanExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false)) {
                        // The playlist is handed to the service when bound; the PLAY intent starts
                        // it either way, and startAudioService binds if needed.
                        if (activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.applyPlaylist();
                            activity.audioService.setManualControl(true);
                        }

                        Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, activity, AudioService.class);
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        activity.startService(playIntent);
                        activity.startAudioService();
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = aIntent.getStringExtra("com.mivorio.dev84358.app115045.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    /*
                     * Tell the user if the deleted file belongs to this
                     * playlist.
                     */
                    if (activity.playlist != null && activity.playlist.indexOfUri(uri) != -1) {
                        // A toast appears only when the deleted file belongs to this playlist.
                        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED".equals(action)) {
                String filename = aIntent.getStringExtra("com.mivorio.dev84358.app115045.extra.FILENAME");
                // Only this podcast's cache file starts the cleanup task. A task already running
                // is cancelled first, so at most one runs.
                if (filename != null && filename.equals("Podcast10528_cache.dat")) {
                    /*
                     * Start the cache task once the cache file is loaded.
                     */
                    if (activity.cacheLoadTask != null) {
                        activity.cacheLoadTask.cancel(true);
                    }
                    activity.cacheLoadTask = new CacheCleanupTask(activity);
                    if (activity.cacheLoadTask != null) {
                        activity.cacheLoadTask.execute();
                    }

                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED".equals(action)) {
                /*
                 * Nothing to do when a download is cancelled.
                 */
            } else if ("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR".equals(action)) {
                String message = aIntent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Relays player service broadcasts to the list, seek bar, time text and title.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast10528 activity;

        public AudioServiceReceiver(Podcast10528 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            // Every broadcast is ignored unless the service is playing this playlist's source.
            boolean playlistIsActive = activity.isCurrentPlaylistPlaying();

            if (playlistIsActive) {
                /*
                 * Update the list when the service status changes.
                 */
                if ("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED".equals(action)) {
                    aIntent.getStringExtra("com.mivorio.dev84358.app115045.extra.STATE");
                    aIntent.getIntExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 0);
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                        // The position is in milliseconds; it sets the seek bar progress and,
                        // formatted by TimeFormatter, the current time text.
                        int seekPosition = aIntent.getIntExtra("com.mivorio.dev84358.app115045.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        if (activity.timeCurrentView == null) {
                            activity.timeCurrentView = (TextView) activity.findViewById(R.id.time_current);
                        }
                        if (activity.timeCurrentView != null) {
                            activity.timeCurrentView.setText(TimeFormatter.formatMillis(seekPosition));
                        }
                    }
                } else if ("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    /*
                     * Nothing to update here.
                     */
                } else if ("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED".equals(action)) {
                    /*
                     * Nothing to update here.
                     */
                } else if ("com.mivorio.dev84358.app115045.broadcast.ERROR".equals(action)) {
                    String message = aIntent.getStringExtra("com.mivorio.dev84358.app115045.extra.ERROR_MESSAGE");
                    if (message != null) {
                        // Player errors replace the title text, which is also saved as statusText.
                        activity.showTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Installs playlists delivered by the manager and ends the refresh spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast10528 activity;

        public PlaylistManagerReceiver(Podcast10528 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            if ("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // callPlay is computed against the playlist being replaced, before
                // activity.playlist is reassigned below. Moving this line after the assignment
                // changes which playlist getPlaylist() is compared with.
                boolean callPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameSource(activity.playlist));
                // The stored repeat mode is set on every load, and the order comes from
                // getPlayOrder.
                RepeatMode repeatMode = RepeatMode.stored(aContext);
                // The order comes from getPlayOrder.
                PlayOrder order = activity.getPlayOrder();
                // The loaded playlist is read from the manager's static slot. A null slot leaves
                // everything unchanged.
                Playlist tempPlaylist = Podcast10528_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    activity.playlist = tempPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(order);
                    // Sync with the service first, then redraw the list, then persist the loaded
                    // playlist.
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListView(activity.getListView());
                    activity.savePlaylist();
                    if (callPlay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }

                    activity.invalidateOptionsMenu();
                }
            } else if ("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                /*
                 * Build the playlist from scratch.
                 */
                activity.expandPlaylist();
            } else if ("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, without savePlaylist, since the expand request itself
                // asked the manager to save afterwards.
                boolean callPlay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameSource(activity.playlist));
                RepeatMode repeatMode = RepeatMode.stored(aContext);
                PlayOrder order = activity.getPlayOrder();
                Playlist tempPlaylist = Podcast10528_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    activity.playlist = tempPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlayOrder(order);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListView(activity.getListView());

                    if (callPlay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.applyPlaylist();
                    }

                    activity.invalidateOptionsMenu();
                }
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev84358.app115045.Podcast10528.PlaylistManager.broadcast.ERROR".equals(action)) {
                // STATUS must hold a DataState constant name, or valueOf throws
                // IllegalArgumentException. Only ERROR_EXPANDING ends the spinner.
                String statusText = aIntent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    DataState status = DataState.valueOf(statusText);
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

    /**
     * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast10528 activity;

        public SetRingtoneReceiver(Podcast10528 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            // Both actions are received but change nothing in the UI.
            if ("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET".equals(action)) {
                /*
                 * No feedback is shown.
                 */
            } else if ("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR".equals(action)) {
                /*
                 * No feedback is shown.
                 */
            }
        }
    }
}
