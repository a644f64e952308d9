/*
 * Shows a podcast's episode list and links it to the audio player service, the audio cache
 * service, the playlist manager service and the ringtone service. onStart binds the player and
 * cache services and registers four receivers; onStop saves an expandable playlist, unbinds and
 * unregisters them, so the broadcasts only reach the activity between those calls. The playlist is
 * either built from resources at once or, when expandable, loaded or expanded by the manager and
 * delivered back through the manager receiver, which calls syncServicePlaylist and
 * updateListAdapter. Before each play command the playlist is handed to the player service again,
 * so track indexes always refer to the list shown.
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

public class Podcast375 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Shared by all instances; here it only looks up the action bar logo drawable.
   */
  private static ThemeHelper styleHelper = new ThemeHelper();

  /**
   * -1 until onCreate resolves it through ActionBarHelper; it also picks the title used in share
   * text.
   */
  int themeIndex = -1;

  /**
   * Read from the preferences again in each onStart.
   */
  private PlayMode playerType = PlayMode.STREAM;

  /**
   * One toast is reused for repeat-mode messages, so a new message replaces the text on screen
   * instead of queuing a second toast.
   */
  private Toast statusToast = null;

  /**
   * Set by the player connection and cleared in onDestroy; onStop does not clear it.
   */
  AudioService audioService;
  int trackInfoScrollY;

  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  private boolean playlistExpandable;

  private MenuItem refreshMenuItem;
  AudioItem trackInfoItem;
  Cancellable trackInfoTask;
  /**
   * When set, the next updateListAdapter may start track 0; onCreate clears it.
   */
  boolean needsSelectionSync;

  /**
   * List scroll state carried from onRestoreInstanceState to the next onResume, then dropped.
   */
  private Parcelable listState;

  /**
   * serviceBound is the connection's state, while serviceBindRequested marks a bindService call
   * not yet undone by onStop, which prevents a second bind.
   */
  boolean serviceBound = false;
  private boolean serviceBindRequested = false;
  /**
   * These flags gate the context-menu groups 1 to 4 in onContextItemSelected; only canShare starts
   * true.
   */
  private boolean canSetRingtone = false;
  private boolean canSetNotification = false;
  private boolean canSetAlarm = false;
  private boolean canShare = true;
  /**
   * While false, onCreateOptionsMenu removes the share item from the action bar.
   */
  private boolean showShareAction = false;
  /**
   * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
   * then starts it. Saved across recreation.
   */
  private boolean refreshStartPending;
  /**
   * Whether the options menu keeps the refresh item; onCreate sets it for expandable playlists.
   */
  private boolean needRefreshAction;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean configChangePending;

  /**
   * Same pair as serviceBound and serviceBindRequested, but for the cache service connection.
   */
  boolean audioCacheBound;
  private boolean audioCacheBindPending;
  private Podcast375$AudioServiceReceiver playerReceiver;
  private Podcast375$AudioCacheServiceReceiver audioCacheReceiver;
  private Podcast375$SetRingtoneReceiver ringtoneReceiver;
  private Podcast375$PlaylistManagerReceiver playlistReceiver;

  /**
   * Static, so it applies to every instance; it gates the download entries in the context menu.
   */
  static boolean downloadMenuEnabled = true;

  /**
   * Saved across recreation; onPrepareDialog fills dialog 2 only while it is set, and onCreate
   * loads the playlist with max age 0 when it or a track-info item was restored.
   */
  boolean showingTrackInfo;
  boolean trackInfoRequested = false;
  private View trackInfoView;

  private String statusText;

  /**
   * Replaced by the manager receiver when a load or expansion finishes; it is also what the
   * service is handed before each play.
   */
  Playlist playlist;

  /**
   * Started by the cache receiver when the cache file has loaded; it is cancelled on replacement
   * and in onStop.
   */
  CacheRefreshTask2 trackInfoLoader;

  private final Handler uiHandler = new Handler();

  private int displayRotation = -1;
  /**
   * Added to list positions to get playlist indexes. Context-menu items carry the raw position as
   * their id, so the offset is added again when an item is selected.
   */
  private int listOffset;

  private TextView titleView;

  private ImageView albumArtView;

  /**
   * The connections are created once per activity so that onStop can unbind the same instances
   * that onStart bound.
   */
  private ServiceConnection playerConnection = new PlaylistServiceConnection(this);

  private ServiceConnection cacheConnection = new PodcastCacheConnection3(this);

  AudioCacheService audioCacheService;
  AudioCacheMap adapterListener;
  
  private RepeatingTask playlistLoader = new RepeatingTask(new BlinkIndicatorRunnable(this));

  Runnable delayedRunnable = new SeekProgressRunnable(this);

  SeekBar progressSeekBar;
  TextView currentTimeView;

  /**
   * Builds the share text for one item as "Title (genre, year, date) uri", using only the parts
   * that are present. For example, title "Show", genre "News", year "2012" and no date give "Show
   * (News, 2012) " plus the uri. With an empty title only the uri is used. A null item or an item
   * with no title and no uri gives "".
   */
  private String buildNowPlayingText(AudioItem item) {
    String nowPlayingText = "";

    if (item != null) {
      String name = item.getTitle();

      if (name != null && name.length() > 0) {
        // The genre slot is filled from the item's artist field and the year slot from its album
        // field.
        String genre = item.getArtist();
        String year = item.getAlbum();
        String publicationDate = item.getDate();

        boolean haveGenre = genre != null && genre.length() > 0;
        boolean haveYear = year != null && year.length() > 0;
        boolean haveDate = publicationDate != null && publicationDate.length() > 0;
        
        if (haveGenre || haveYear || haveDate) {
          StringBuilder titleLine = new StringBuilder(name + " (");

          if (haveGenre) {
            titleLine.append(genre);

            if (haveYear) {
              titleLine.append(", ");
              titleLine.append(year);
            }

            if (haveDate) {
              titleLine.append(", ");
              // The parsed date is shown as a short date with an abbreviated month, in the
              // device's format.
              titleLine.append(DateUtils.formatDateTime(this, DateParser.parse(publicationDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
            }
          } 
          else if (haveYear) {
            titleLine.append(year);

            if (haveDate) {
              titleLine.append(", ");
              titleLine.append(DateUtils.formatDateTime(this, DateParser.parse(publicationDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
            }
          } 
          else if (haveDate) {
            titleLine.append(DateUtils.formatDateTime(this, DateParser.parse(publicationDate).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
          }

          titleLine.append(")");
          name = titleLine.toString();
        }

        // name was checked to be non-empty above, so a space always separates it from the uri.
        if (name.length() > 0) {
          name = name + " ";
        }

        nowPlayingText = name + item.getUri();
      } 
      else {
        String uri = item.getUri();

        if (uri != null && uri.length() > 0) {
          nowPlayingText = item.getUri();
        }
      }
    }

    // Non-empty text is wrapped in the listening_to string; empty text stays empty so callers can
    // fall back to the app name.
    return (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : nowPlayingText;
  }

  /**
   * Checks in order that external storage is mounted, a playlist exists, the position is valid,
   * the item is not a live stream and, for a phone ringtone, that the device has a phone radio.
   * Each failed check shows its own toast. A track that passes is sent with the playlist folder
   * and the tone type to SetRingtoneService.
   */
  private void setAsRingtone(int position, int ringtoneType) {
    String state = Environment.getExternalStorageState();

    if (Environment.MEDIA_MOUNTED.equals(state)) {
      AudioItem item = null;

      if (playlist != null) {
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }

        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
          } 
          else {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            boolean gsm = true;

            if (tm != null) {
              int phoneType = tm.getPhoneType();

              // PHONE_TYPE_NONE means no telephony radio; without one only notification and alarm
              // sounds can be set. When there is no TelephonyManager the device is treated as a
              // phone.
              gsm = phoneType != TelephonyManager.PHONE_TYPE_NONE;
            }

            if (!gsm && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

              startService(intent);
            }
          }
        } 
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds; onCreate
   * passes 0 while track info is being restored and 24 hours (86 400 000 ms) otherwise. The answer
   * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in the manager receiver.
   */
  private void loadPlaylist(long maxAge) {
    Intent managerIntent = new Intent("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.LOAD", null, this, Podcast375_PlaylistManager.class);
    managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast375_playlist.json");
    managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

    startService(managerIntent);
  }

  /**
   * The first call creates the adapter; later calls swap in the current playlist and cache map.
   * Then the scroll position saved by saveListPosition is restored as a row index and the pixel
   * offset of that row's top. If needsSelectionSync is set and the service is idle, or paused on
   * another playlist, track 0 starts playing.
   */
  void updateListAdapter(ListView lv) {
    if (lv != null) {
      if (getListAdapter() == null) {
        int rowType = R.layout.podcast_list_row_podcast375;
        setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, rowType));
      } 
      else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

        if (adapter != null) {
          adapter.setPlaylist(playlist);

          // A null cache service leaves the adapter's map as it is; onStop detaches it separately.
          if (audioCacheService != null) {
            adapter.setCacheMap(audioCacheService);
          }
        }
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null) {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        // With nothing saved, the defaults of 0 and 0 scroll to the top.
        getListView().setSelectionFromTop(listIndex, listTop);
      }

      if (needsSelectionSync && playlist != null && audioService != null) {
        boolean pause = playlist.isSameSource(audioService.getPlaylist());

        if (audioService.isIdle() || (audioService.isPaused() && !pause)) {
          playTrack(0);
        }

        needsSelectionSync = false;
      }
    }
  }

  // Hands a freshly loaded playlist to the service, keeping the service's current track where possible
  final void syncServicePlaylist(Playlist newPlaylist) {
    // Without a bound service or a new playlist nothing happens, and the service keeps whatever it
    // had.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();

      if (servicePlaylist != null) {
        Playlist.prepareComparison();

        // This compares against the playlist field, not newPlaylist; the manager receiver assigns
        // the new playlist to that field first, so both are the same object on that path.
        if (!servicePlaylist.isIdenticalTo(playlist)) {
          // A service playing another source keeps its own playlist: the method returns before
          // anything is handed over.
          if (!servicePlaylist.isSameSource(newPlaylist)) {
            return;
          }

          int currentTrack = servicePlaylist.getCurrentIndex();

          // The service's index is kept if it still points at the item the service is playing.
          // Otherwise the playing item is looked up in the new playlist, first as an item and then
          // by uri. For example, with the service on index 3 and that episode at index 5 after a
          // refresh, index 5 is set.
          if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null) {
              currentTrack = newPlaylist.indexOfItem(currentItem);

              if (currentTrack == -1) {
                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
              }
            }
            else {
              currentTrack = -1;
            }
          }

          // An index of -1, or one out of range, leaves the new playlist's own current index.
          if (newPlaylist.isValidIndex(currentTrack)) {
            newPlaylist.setCurrentIndex(currentTrack);
          }
        }

        // The player state is copied whenever the service had a playlist, so the rows show the
        // service's actual play or pause state.
        newPlaylist.setPlayerState(audioService.getPlayerState());
      }

      // Also reached when the service had no playlist yet; the new one is then handed over
      // unchanged.
      audioService.setPlaylist(newPlaylist);
      audioService.applyPlaylist();
    }
  }

  /**
   * Applies the mode to the service and the playlist, then stores its name under REPEAT_MODE in a
   * named preferences file, so the repeat indicator and the next playlist load see the same mode.
   */
  private void setRepeatMode(RepeatMode mode, String toastMessage) {
    if (audioService != null)
      audioService.setRepeatMode(mode);

    if (playlist != null)
      playlist.setRepeatMode(mode);

    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString("REPEAT_MODE", mode.name());
        // commit writes synchronously, so the stored mode is current before the toast appears.
        editor.commit();
      }
    }

    // The options menu passes null, so choosing a mode there shows no toast; only the indicator
    // button's cycle shows one.
    if (toastMessage != null && toastMessage.length() > 0) {
      if (toastMessage != null && toastMessage.length() > 0) {
        if (statusToast == null)
          statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        if (statusToast != null) {
          statusToast.setText(toastMessage);
          statusToast.show();
        }
      }
    }
  }

  /**
   * statusText keeps the title so that onSaveInstanceState can restore it. The view is looked up
   * lazily because playTrack and onStop reset titleView to null.
   */
  void setTrackTitle(String title) {
    statusText = title;

    if (titleView == null)
      titleView = (TextView) findViewById(R.id.track_title);

    if (titleView != null)
      titleView.setText(title);
  }

  /**
   * Run when either service connects: the rows and the options menu then show the services' state.
   */
  static void updatePlayerViews(Podcast375 podcast) {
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
  final boolean hasCachedFile(String uri) {
    // True only while the cache service is bound and a file exists at the path it gives for the
    // uri; a null or empty uri gives false without asking the service.
    return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Sets the current index, hands the playlist to the service under manual control and sends its
   * play action with the index. If the cache service reports a stored progress of 0 or more for
   * the uri, it is sent as SEEK_TO, so a rewound track gets SEEK_TO 0. Nothing is sent while
   * audioService is null.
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
        
        if (progress >= 0) {
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
        }
      }
      
      startService(playIntent);

      // Assure loading of new track
      titleView = null;

      // audioService is not cleared in onStop, so it can be set while no bind is in place; the
      // play intent is then reused to bind again.
      if (!serviceBound) {
        serviceBindRequested = true;
        bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Only the three RingtoneManager types have labels; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeLabel(int type) {
    String label = "";

    switch (type) {
      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;

      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;

      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    return label;
  }

  /**
   * Builds a playlist with this podcast's name, manual update mode, the play order and repeat off,
   * but without loading the resource arrays. It is published as the manager's current playlist,
   * and the manager is asked to fill it from the four arrays and save it. The spinner shows until
   * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the build gives null, a toast is shown and
   * the list is redrawn with the old playlist.
   */
  final void expandPlaylist() {
    Intent managerIntent = new Intent("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast375_PlaylistManager.class);

    Playlist playlist = new PlaylistExpander(this)
        .setName("Podcast375/podcast_playlist_115045_84358_375")
        .setUpdateMode(UpdateMode.MANUAL)
        .setPlayOrder(this.getPlaybackOrder())
        .setRepeatMode(RepeatMode.OFF)
        .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast375_Episode")
        .build();

    if (playlist != null) {
      // The manager receiver later reads the finished playlist from this same static slot through
      // getCurrentPlaylist.
      Podcast375_PlaylistManager.setCurrentPlaylist(playlist);
      managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast375_track_files);
      managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast375_track_titles);
      managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast375_track_descriptions);
      managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast375_track_types);
      managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast375_playlist.json");
      managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

      startService(managerIntent);

      showRefreshProgress();
    } 
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  final PlayOrder getPlaybackOrder() {
    PlayOrder mode = PlayOrder.SEQUENTIAL;

    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlayOrder();
      } 
      else if (audioService != null) {
        mode = audioService.getPlayOrder();
      } 
      else {
        mode = PlayOrder.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Stores the first visible row and its top offset in pixels, which is negative when the row is
   * partly scrolled off, plus the playlist's player state and current index, in the activity's
   * private preferences. For example, row 7 scrolled 20 px up stores listIndex 7 and listTop -20;
   * updateListAdapter reads these two back.
   */
  private void saveListPosition() {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    // With no rows laid out the offset falls back to 0.
    int top = (v == null) ? 0 : v.getTop();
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

  final boolean isPlaylistPlaying() {
    // True when the service is bound and holds a playlist from the same source, whether or not
    // anything is actually playing.
    if (audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist())) {
      return true;
    } 
    else {
      return false;
    }
  }

  /**
   * While the service is active, the share text is its now-playing text plus the current item's
   * uri. Otherwise it is built from the playlist's current item. If neither gives any text, the
   * message names the activity title instead.
   */
  private Intent createShareIntent() {
    String shareText = "";

    if (audioService != null && audioService.isActive()) {
      String title = audioService.getNowPlayingText();

      // The no_track placeholder is not shared, so in that case only the uri goes into the text.
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        shareText = getString(R.string.listening_to, title);
      }

      AudioItem item = audioService.getCurrentItem();

      if (item != null) {
        if (shareText.length() > 0)
          shareText += " ";

        shareText = shareText + item.getUri();
      }
    } 
    else if (playlist != null) {
      int currentIndex = playlist.getCurrentIndex();

      if (currentIndex != -1) {
        AudioItem item = playlist.getCurrentItem();
        shareText = buildNowPlayingText(item);
      }
    }

    if (shareText.length() == 0) {
      String appName = ActionBarHelper.getActivityTitle(this, themeIndex);
      shareText = getString(R.string.listening_to, appName);
    }

    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

    return shareIntent;
  }

  /**
   * The refresh item exists only after onCreateOptionsMenu; until then the request is kept in
   * refreshStartPending and replayed there.
   */
  private void showRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshStartPending = false;
    } 
    else {
      refreshStartPending = true;
    }
  }

  /**
   * The pending flag is cleared too, so a spinner requested before the menu existed will not
   * appear later.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }

    refreshStartPending = false;
  }

  /**
   * Publishes the playlist in the manager's static slot and asks the manager to write the same
   * JSON file that loadPlaylist reads.
   */
  final void savePlaylist() {
    Intent managerIntent = new Intent("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.SAVE", null, this, Podcast375_PlaylistManager.class);
    managerIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast375_playlist.json");

    Podcast375_PlaylistManager.setCurrentPlaylist(playlist);

    startService(managerIntent);
  }

  /**
   * BIND_AUTO_CREATE creates the service if needed. serviceBindRequested stops onStart and the
   * cache receiver from binding twice before onStop unbinds.
   */
  final void startPlayerService() {
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
      serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
      bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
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

  /**
   * Play, pause and stop go to the service only while it is bound. Previous and next go to the
   * service when it plays this playlist's source; otherwise they only move the playlist's current
   * index and redraw the rows.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();

      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.applyPlaylist();
          Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // Without a playlist, track 0 is requested.
          int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
          playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
          startService(playIntent);
          Analytics.trackEvent("Podcast", "Play", "Podcast375");
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(pauseIntent);
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(stopIntent);
        }
      }
      else if (id == R.id.prev) {
        // isPlaylistPlaying has checked that audioService is non-null, so it can be dereferenced
        // here.
        if (isPlaylistPlaying()) {
          Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(prevIntent);
        } 
        else if (playlist != null) {
          playlist.moveToPrevious();
          
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next) {
        if (isPlaylistPlaying()) {
          Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(nextIntent);
        } 
        else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // The play order is not changed from here
        PlayOrder playOrder = getPlaybackOrder();

        if (playOrder == PlayOrder.SEQUENTIAL) {
        } 
        else {
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // The current mode is the one setRepeatMode stored.
        RepeatMode repeatMode = RepeatMode.stored(this);
        
        // Cycles from off to one track to all tracks and back to off, with a toast naming the new
        // mode.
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
   * As added in onCreateContextMenu, the item id holds the raw list position and the group id the
   * action; listOffset turns the position back into a playlist index. Groups 1 to 3 set tones, 4
   * shares, 6 opens track info, 11 to 13 download or cancel, 14 and 15 play, 16 to 18 pause, stop
   * or rewind the current track, and 19 deletes the cached file.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean processed = true;

    int position = item.getItemId();

    // Items with id -1 go straight to the default handling.
    if (position != -1) {
      position += listOffset;

      switch (item.getGroupId()) {
        case 1:
          if (canSetRingtone) {
            setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;

        case 2:
          if (canSetNotification) {
            setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;

        case 3:
          if (canSetAlarm) {
            setAsRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          break;

        case 4:
          if (canShare) {
            Intent shareIntent = null;

            if (playlist != null) {
              AudioItem mediaItem = playlist.getItem(position);

              if (mediaItem != null) {
                String shareText = buildNowPlayingText(mediaItem);

                // An empty text still shares a message naming the activity title.
                if (shareText.length() == 0) {
                  String appName = ActionBarHelper.getActivityTitle(this, themeIndex);
                  shareText = getString(R.string.listening_to, appName);
                }

                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;

        case 6:
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);

            if (track != null) {
              track.getTrackType().isLiveStream();
              trackInfoItem = track;
              // Dialog 3 is the progress dialog; onPrepareDialog then starts the metadata task for
              // trackInfoItem.
              showDialog(3);
            }
          }
          break;

        case 11:
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);

            if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
              // With the cache service bound, the download runs directly. Otherwise the DOWNLOAD
              // intent starts the service, and its DOWNLOADED broadcast carrying AUTOPLAY true
              // makes the cache receiver play the track.
              if (audioCacheService != null) {
                audioCacheService.download(track.getUri(), false, true);
              }
              else {
                Intent playIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                playIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                playIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                startService(playIntent);
              }

              Analytics.trackEvent("Podcast", "Play", "Podcast375");
            }
          }
          break;
          
        case 12:
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);

            if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
              if (audioCacheService != null) {
                audioCacheService.download(track.getUri(), false, false);
              }
              else {
                Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
            }
          }
          break;
          
        case 13:
          if (playlist != null && audioCacheService != null) {
            AudioItem track = playlist.getItem(position);
            
            if (track != null) {
              audioCacheService.cancelDownload(track.getUri());
            }
          }
          break;
          
        case 14:
          playTrack(position);
          Analytics.trackEvent("Podcast", "Play", "Podcast375");
          break;

        case 15:
          playTrack(position);
          Analytics.trackEvent("Podcast", "Play", "Podcast375");
          break;
          
        case 16:
          boolean processPause = false;
          
          if (audioService != null && playlist != null) {
            // Pause and stop act only when this row is the current track of the playlist the
            // service plays; otherwise nothing is sent.
            if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              processPause = true;
            }
          }
          
          if (processPause) {          
            audioService.applyPlaylist();
            audioService.setManualControl(true);
            
            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(pauseIntent);
          }
          break;
          
        case 17:
          boolean processStop = false;
          
          if (audioService != null && playlist != null) {
            if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              processStop = true;
            }
          }
          
          if (processStop) {
            audioService.applyPlaylist();
            audioService.setManualControl(true);
            
            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(stopIntent);
          }
          break;
          
        case 18:
          boolean rewind = false;
          
          // Rewinding the playing track seeks the player to 0 and resets the stored progress. For
          // any other track only the stored progress is reset, so its next playTrack sends SEEK_TO
          // 0.
          if (audioService != null && playlist != null) {
            if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
              rewind = true;
              audioService.applyPlaylist();
              audioService.setManualControl(true);
              audioService.seekTo(0);
              
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUriAt(position), 0);
              }
            }
            else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUriAt(position), 0);
              rewind = true;
            }
            
            // The rows are redrawn only when something was reset.
            if (rewind) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          
          break;
          
        case 19:
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            
            if (track != null) {
              // Without a bound cache service, the DELETE intent starts it; the DELETED broadcast
              // then shows a toast for tracks in this playlist.
              if (audioCacheService != null) {
                audioCacheService.deleteItem(track.getUri());
              }
              else {
                Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
                startService(deleteIntent);
              }
            }
          }
          
          break;
          
        default:
          processed = super.onContextItemSelected(item);
          break;
      }
    }
    else {
      processed = super.onContextItemSelected(item);
    }

    return processed;
  }

  /**
   * Restores track-info and refresh state from the bundle, then picks how to get the playlist. If
   * the manager is not busy, an expandable playlist is loaded (max age 0 while track info is
   * restored, else 24 hours); any other playlist is built from resources and shown at once. If the
   * manager is busy, its results arrive later through the receiver and only the spinner is
   * restored.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    
    Analytics.init((Context) this);

    if (this.themeIndex == -1) {
      this.themeIndex = ActionBarHelper.getActivityIndex(this);
    }

    // Init ActionBar icon
    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      int logoId = styleHelper.getDrawableId(this, "button_grid");
      ActionBarHelper.setHomeButton(actionBar, false, logoId);

      ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
    }

    ListView lv = getListView();
    registerForContextMenu(lv);

    View backgroundFrostingView = findViewById(R.id.background_frosting);

    if (backgroundFrostingView != null) {
      backgroundFrostingView.setBackgroundColor(2134061875);
    }

    boolean haveTrackInfo = false;

    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

      haveTrackInfo = trackInfoItem != null;

      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");

      // The restored title is shown at once, before any service broadcast arrives.
      if (statusText != null) {
        setTrackTitle(statusText);
      }

      refreshStartPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    needsSelectionSync = false;

    if (!Podcast375_PlaylistManager.isLoading(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Podcast375_track_types, R.array.Podcast375_track_files);

      if (playlistExpandable) {
        boolean getCachedPlaylist = showingTrackInfo || haveTrackInfo;
        needRefreshAction = true;

        // 24 * 60 * 60 * 1000 = 86 400 000 ms.
        long maxAge = getCachedPlaylist ? 0 : (24 * 60 * 60 * 1000);
        loadPlaylist(maxAge);
      }
      else {
        PlayOrder ordering = getPlaybackOrder();

        playlist = new PlaylistExpander(this)
            .setName("Podcast375/podcast_playlist_115045_84358_375")
            .loadResources(this, R.array.Podcast375_track_files, R.array.Podcast375_track_titles,
                R.array.Podcast375_track_descriptions, R.array.Podcast375_track_types)
            .setUpdateMode(UpdateMode.MANUAL)
            .setPlayOrder(ordering)
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast375_Episode")
            .build();

        // A playlist built from resources is shown at once, without a trip through the manager.
        updateListAdapter(lv);
      }
    }
    else {
      // On a fresh start expandability is computed here; after recreation the saved value is kept.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Podcast375_track_types, R.array.Podcast375_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Podcast375_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

    AdHelper.init(this);

    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Builds the menu for one row from the cache and player state, using the raw adapter position as
   * item id. For a remote track that is not cached, the download, cancel, stream, pause, stop and
   * rewind entries depend on the cache status and the service. For other tracks, play, pause, stop
   * and rewind depend on the playlist's player state, and delete is added when the file is cached.
   * Share is added last when canShare is set.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo songInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

    int position = songInfo.position;
    position += listOffset;

    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (audioCacheService != null) {
        if (audioItem != null && audioItem.isRemote() && !audioItem.isLocal() && !audioCacheService.isCached(audioItem.getUri())) {
          if (downloadMenuEnabled) {
            String uri = audioItem.getUri();
            boolean canDownload = false;

            if (audioCacheService != null) {
              CacheStatus status = audioCacheService.getStatus(uri);
              // Download is not offered while the track is queued, downloading, downloaded or
              // playing.
              canDownload = status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                  && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
            }

            if (canDownload) {
              // While the track is streaming, only the plain download is offered, not
              // download-and-play.
              if (audioCacheService.getStatus(audioItem.getUri()) != CacheStatus.STREAMING) {
                menu.add(11, songInfo.position, 0, R.string.audio_context_menu_download_and_play);
              }
              
              menu.add(12, songInfo.position, 0, R.string.audio_context_menu_download);
            }
          }

          String downloadUri = audioItem.getUri();

          if (audioCacheService != null && audioCacheService.getStatus(downloadUri) == CacheStatus.DOWNLOADING) {
            menu.add(13, songInfo.position, 0, R.string.audio_context_menu_cancel_download);
          }

          String streamUri = audioItem.getUri();
          boolean canStream = false;

          if (audioCacheService != null) {
            CacheStatus status = audioCacheService.getStatus(streamUri);
            canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
                && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
          }

          if (canStream) {
            menu.add(14, songInfo.position, 0, R.string.audio_context_menu_stream);
          }

          // A row is the current track only when the service plays this playlist's source and this
          // row is the current index.
          boolean isCurrentTrack = audioService != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

          if (isCurrentTrack && audioService.isPlaying()) {
            menu.add(16, songInfo.position, 0, R.string.audio_context_menu_pause);
          }

          if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
            menu.add(17, songInfo.position, 0, R.string.audio_context_menu_stop);

            // Rewind is offered for the current track only past position 0, and for other tracks
            // only with a stored progress above 0.
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, songInfo.position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else {
            if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
              menu.add(18, songInfo.position, 0, R.string.audio_context_menu_rewind);
            }
          }
        }
        else {
          boolean isCurrentTrack = audioService != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
          // This state comes from the playlist, which syncServicePlaylist fills from the service.
          PlaybackState playerState = playlist.getPlayerState();

          // Play is hidden only for the current track while it is Playing; a current track that is
          // Preparing still offers both play and pause.
          if (!isCurrentTrack || playerState != PlaybackState.Playing) {
            menu.add(15, songInfo.position, 0, R.string.audio_context_menu_play);
          }

          if (isCurrentTrack) {
            if (playerState == PlaybackState.Playing || playerState == PlaybackState.Preparing) {
              menu.add(16, songInfo.position, 0, R.string.audio_context_menu_pause);
            }
            
            if (playerState != PlaybackState.Stopped) {
              menu.add(17, songInfo.position, 0, R.string.audio_context_menu_stop);
            }
            
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(18, songInfo.position, 0, R.string.audio_context_menu_rewind);
            }
          }
          else {
            if (audioCacheService.getProgress(audioItem.getUri()) > 0) {
              menu.add(18, songInfo.position, 0, R.string.audio_context_menu_rewind);
            }
          }
          
          if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
            menu.add(19, songInfo.position, 0, R.string.audio_context_menu_delete);
          }
        }
      }

      if (canShare) {
        menu.add(4, songInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 0 comes from DialogFactory, 2 shows track info and 3 is the progress dialog shown while
   * the info loads. showDialog reuses a dialog once it is created, so their contents are filled in
   * onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case 0:
        dialog = DialogFactory.createDialog(this);
        break;

      case 2:
        LayoutInflater inflater = LayoutInflater.from(this);
        // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach its
        // fields and scroll view.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
            .setOnCancelListener(new ResetFlagOnCancelListener(this));
        dialog = builder.create();
        break;

      case 3:
        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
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

    if (showShareAction) {
      MenuItem shareItem = menu.findItem(R.id.share);

      if (shareItem != null) {
        ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

        shareProvider.setShareHistoryFileName("share_history.xml");

        Intent creatdShareIntent = createShareIntent();
        shareProvider.setShareIntent(creatdShareIntent);
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    ActionBarHelper.addMenuItems(inflater, menu);

    // Without a refresh action, refreshMenuItem is set to null so that showRefreshProgress falls
    // back to the pending flag.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);

      if (refreshStartPending) {
        showRefreshProgress();
      }
    } 
    else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels a pending metadata task and drops the service and track-info references; the album art
   * drawables are cleared so the view no longer holds them.
   */
  @Override
  protected void onDestroy() {
    LifecycleTracker.onDestroy(this);

    super.onDestroy();

    AudioService tempService = audioService;
    
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    
    trackInfoItem = null;
    audioService = null;

    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View view, int position, long id) {
    // Open the episode screen for the clicked track
    int trackIndex = position + listOffset;

    // The playlist reaches the episode screen through the manager's static slot, and the index
    // through TRACK_INDEX. The start is deferred through a StartActivityTask run by
    // LifecycleTracker.
    if (trackIndex >= 0) {
      Intent playIntent = new Intent(this, com.mivorio.dev84358.app115045.Podcast375_Episode.class);
      playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      playIntent.putExtra("TRACK_INDEX", trackIndex);

      Podcast375_PlaylistManager.setCurrentPlaylist(playlist);
      StartActivityTask startTask = new StartActivityTask(this, playIntent);
      LifecycleTracker.execute(this, startTask);
    }

    super.onListItemClick(l, view, position, id);
  }

  /**
   * Handled ids set processed; anything else goes to ActionBarHelper and then to the superclass,
   * in that order.
   */
  @SuppressWarnings("deprecation")
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;

    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(serviceIntent);
        }

        processed = true;
        break;

      case R.id.preferences:
        Intent prefsIntent = new Intent(this, com.mivorio.dev84358.app115045.PodcastPreferences.class);
        startActivity(prefsIntent);

        processed = true;
        break;

      case R.id.refresh:
        // The scroll position is saved first so that updateListAdapter can restore it after the
        // expansion replaces the list.
        saveListPosition();
        expandPlaylist();
        Analytics.trackEvent("Podcast", "Refresh", "Podcast375");
        Analytics.trackEvent("Podcast", "Refresh", null);
        processed = true;
        break;

      case R.id.share:
        Intent shareIntent = createShareIntent();
        startActivity(shareIntent);
        processed = true;
        break;

      case R.id.shuffle_mode_on:
        // The play order is fixed; the item is left to the default handling
        break;

      case R.id.shuffle_mode_off:
        break;

      case R.id.repeat_mode_off:
        // The repeat items count as handled only when a playlist exists; otherwise they fall
        // through to the default handling.
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          processed = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          processed = true;
        }
        break;

      case R.id.repeat_mode_all:
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          processed = true;
        }
        break;
        
      case R.id.goto_current_track:
        boolean available = false;
        
        if (playlist != null && audioService != null) {
          available = playlist.isSameSource(audioService.getPlaylist());
          int currentTrack = playlist.getCurrentIndex();
          
          // Going to the current track needs the service to play this playlist's source and the
          // playlist to have a current index; onPrepareOptionsMenu hides the item on the same
          // test.
          if (available && currentTrack != -1) {
            Intent playIntent = new Intent(this, com.mivorio.dev84358.app115045.Podcast375_Episode.class);
            playIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playIntent.putExtra("TRACK_INDEX", currentTrack);

            Podcast375_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(playIntent);
          }
          else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        }
        else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        
        processed = true;
        break;
    }

    if (!processed && ActionBarHelper.handleMenuItem(this, item)) {
      processed = true;
    }

    if (!processed) {
      processed = super.onOptionsItemSelected(item);
    }

    return processed;
  }

  @Override
  protected void onPause() {
    LifecycleTracker.onPause(this);
    super.onPause();

    // Saving here keeps the scroll position and the player state when the screen is left.
    saveListPosition();
    configChangePending = false;
  }

  /**
   * For dialog 2, each optional field (artist, album, year, shoutcast, description) shows its
   * heading, divider and text only when it is non-empty, otherwise all three are hidden; the title
   * falls back to track_has_no_title. For dialog 3 it starts the matching metadata task: stream
   * info for live streams, asset metadata for bundled assets and file info for anything else.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);

        if (titleTextView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleTextView.setText(trackInfoTitle);
          } 
          else {
            titleTextView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeader != null) {
            artistHeader.setVisibility(View.VISIBLE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }

          if (artistTextView != null) {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        } 
        else {
          if (artistHeader != null) {
            artistHeader.setVisibility(View.GONE);
          }

          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }

          if (artistTextView != null) {
            artistTextView.setVisibility(View.GONE);
          }
        }

        View albumHeader = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);

        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeader != null) {
            albumHeader.setVisibility(View.VISIBLE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }

          if (albumTextView != null) {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        } 
        else {
          if (albumHeader != null) {
            albumHeader.setVisibility(View.GONE);
          }

          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }

          if (albumTextView != null) {
            albumTextView.setVisibility(View.GONE);
          }
        }

        View yearHeader = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);

        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeader != null) {
            yearHeader.setVisibility(View.VISIBLE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }

          if (yearTextView != null) {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        } 
        else {
          if (yearHeader != null) {
            yearHeader.setVisibility(View.GONE);
          }

          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }

          if (yearTextView != null) {
            yearTextView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeader != null) {
            shoutcastHeader.setVisibility(View.VISIBLE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }

          if (shoutcastTextView != null) {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        } 
        else {
          if (shoutcastHeader != null) {
            shoutcastHeader.setVisibility(View.GONE);
          }

          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }

          if (shoutcastTextView != null) {
            shoutcastTextView.setVisibility(View.GONE);
          }
        }

        View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);

        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeader != null) {
            descriptionHeader.setVisibility(View.VISIBLE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }

          if (descriptionTextView != null) {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);

            // The scroll is posted so that it runs later on the UI thread, after the new
            // description text is set.
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
              ScrollToPositionRunnable3 scroller = new ScrollToPositionRunnable3(this, scrollView);
              scrollView.post(scroller);
            }
          }
        } 
        else {
          if (descriptionHeader != null) {
            descriptionHeader.setVisibility(View.GONE);
          }

          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }

          if (descriptionTextView != null) {
            descriptionTextView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3) {
      AudioItem track = trackInfoItem;

      if (track != null) {
        if (track.getTrackType().isLiveStream()) {
          trackInfoItem = track;
          StreamMetadataCallback listener = new StreamMetadataCallback(this, track);
          StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
          trackInfoTask = streamInfoTask;
          streamInfoTask.execute(track.getUri());
        }
        else {
          trackInfoItem = track;
          ShowTrackInfoListener listener = new ShowTrackInfoListener(this, track);

          if (track.isAsset()) {
            IconMetadataTask localMediaTask = new IconMetadataTask(listener);
            trackInfoTask = localMediaTask;

            try {
              String filename = track.getUri();
              String folder = playlist.getFolder();
              // Assets in a playlist folder are opened as folder/filename, so folder "audio" and
              // "ep1.mp3" give "audio/ep1.mp3"; a null or empty folder uses the file name alone.
              String assetName = folder == null || "".equals(folder) ? filename : folder + "/" + filename;

              localMediaTask.execute(getAssets().openFd(assetName));
            }
            catch (IOException ex) {
              ex.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              
              if (uiHandler != null) {
                uiHandler.post(new ShowTrackInfoErrorRunnable(this, track));
              }
            }
          }
          else {
            FileInfoTask fileInfoTask = new FileInfoTask(listener);
            trackInfoTask = fileInfoTask;
            fileInfoTask.execute(track.getUri());
          }
        }
      }
      else {
        // With no track to query, a toast is posted and the failure is logged to analytics.
        if (uiHandler != null) {
          uiHandler.post(new UnableToGetTrackInfoToast(this));
        }

        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
      }
    }

    else if (id == 0) {
      DialogFactory.prepareDialog(dialog);
    }
  }

  /**
   * The go-to-current-track item is visible only when the service plays this playlist's source and
   * a track is current.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);
    
    if (gotoTrackMenuItem != null) {
      if (playlist != null && audioService != null) {
        boolean pause = playlist.isSameSource(audioService.getPlaylist());
        int currentTrack = playlist.getCurrentIndex();
        
        gotoTrackMenuItem.setVisible(pause && currentTrack != -1);
      }
      else {
        gotoTrackMenuItem.setVisible(false);
      }
    }
    
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable playlists the activity syncs with the manager again: the EXPANDED state starts
   * a new expansion, and the SAVED state reloads the file with a 24-hour max age.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      LifecycleTracker.onRestart();

      DataState state = Podcast375_PlaylistManager.getStatus(this);

      if (state == DataState.EXPANDED) {
        expandPlaylist();
      }
      else if (state == DataState.SAVED) {
        long maxAge = 1000 * 60 * 60 * 24;        // 24 hours
        loadPlaylist(maxAge);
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
    configChangePending = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list state and everything needed to rebuild the track-info dialog and the refresh
   * state; onCreate and onRestoreInstanceState read the same keys back.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    if (trackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
    }

    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // The scroll offset is taken from the live dialog only while it is showing.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);

      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }

    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshStartPending);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * Binds the player and cache services and registers the four receivers. The flag and null checks
   * make a second onStart without an onStop bind and register nothing more.
   */
  @Override
  protected void onStart() {
    super.onStart();
    LifecycleTracker.onStart(this);

    // Set custom ActionBar background
    ActionBar actionBar = getSupportActionBar();
    ActionBarHelper.updateTheme(actionBar, themeIndex);

    playerType = PodcastPreferences.getPlayMode(this);
    
    startPlayerService();

    // Binding the cache service lets the adapter and the context menu query its status; the
    // connection sets audioCacheBound.
    if (!audioCacheBound && !audioCacheBindPending) {
      audioCacheBindPending = true;

      Intent cacheServiceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
      bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
    }

    if (audioCacheReceiver == null) {
      IntentFilter cacheReciverFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
      cacheReciverFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
      cacheReciverFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheReciverFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
      cacheReciverFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
      cacheReciverFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
      cacheReciverFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
      cacheReciverFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioCacheReceiver = new Podcast375$AudioCacheServiceReceiver(this);

      if (audioCacheReceiver != null)
        registerReceiver(audioCacheReceiver, cacheReciverFilter);
    }

    if (playerReceiver == null) {
      IntentFilter playlistReceiverFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
      playlistReceiverFilter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
      playlistReceiverFilter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
      playlistReceiverFilter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
      playlistReceiverFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
      playlistReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playerReceiver = new Podcast375$AudioServiceReceiver(this);
  
      if (playerReceiver != null) {
        registerReceiver(playerReceiver, playlistReceiverFilter);
      }
    }
    
    if (ringtoneReceiver == null) {
      IntentFilter ringtoneReceiverFilter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
      ringtoneReceiverFilter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
      ringtoneReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Podcast375$SetRingtoneReceiver(this);
  
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, ringtoneReceiverFilter);
      }
    }
    
    if (playlistReceiver == null) {
      IntentFilter managerReceiverFilter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_LOADED");
      managerReceiverFilter.addAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      managerReceiverFilter.addAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_SAVED");
      managerReceiverFilter.addAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      managerReceiverFilter.addAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.ERROR");
      managerReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistReceiver = new Podcast375$PlaylistManagerReceiver(this);
  
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, managerReceiverFilter);
      }
    }

    Analytics.startSession(this, "Podcast");
  }

  /**
   * Undoes onStart. It saves an expandable playlist unless a save is already running, cancels the
   * loader and unbinds both services, even when a bind was only requested. It also detaches the
   * cache map from the adapter, unregisters the receivers and drops the cached views so they are
   * looked up again.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (playlistExpandable && !Podcast375_PlaylistManager.isSaving(this)) {
      savePlaylist();
    }
    
    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }

    if (serviceBound || serviceBindRequested) {
      unbindService(playerConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }

    // Clear cache map references
    PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();

    if (playlistAdapter != null) {
      playlistAdapter.setCacheMap((AudioCacheMap) null);
    }

    if (audioCacheBound || audioCacheBindPending) {
      unbindService(cacheConnection);
      audioCacheBound = false;
      audioCacheBindPending = false;
    }

    if (audioCacheReceiver != null) {
      unregisterReceiver(audioCacheReceiver);
      audioCacheReceiver = null;
    }

    if (playerReceiver != null) {
      unregisterReceiver(playerReceiver);
      playerReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    
    titleView = null;
    progressSeekBar = null;
    
    // Hides the spinner and clears any pending start; onCreate shows it again only while the
    // manager reports that it is still expanding.
    hideRefreshProgress();

    LifecycleTracker.onStop(this);

    Analytics.endSession(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService tempService = audioService;
  }
}
