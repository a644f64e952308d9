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
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import java.util.ArrayList;
import java.util.List;

/**
 * List screen of Podcast384's episodes. Its episodes are plain files on the podcast host, so the
 * playlist is built from the four track arrays in onCreate. It binds AudioService and
 * AudioCacheService and registers its two broadcast receivers in onStart, and releases them in
 * onStop. A tapped row opens Podcast384_Episode, which takes the playlist from
 * Podcast384_PlaylistManager's static hand-over.
 */
public class Podcast384 extends SherlockListActivity implements View.OnClickListener {
  private static final ThemeHelper themeHelper = new ThemeHelper();

  /** Whether the context menu offers downloads; the service caches what it plays when set. */
  static boolean downloadMenuEnabled = true;

  int themeIndex = -1;

  AudioService audioService;
  boolean serviceBound;
  private boolean serviceBindRequested;

  AudioCacheService audioCache;
  boolean cacheServiceBound;
  private boolean cacheBindRequested;

  Playlist playlist;
  boolean pendingSync;

  AudioItem trackInfoItem;
  Cancellable trackInfoTask;
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private View trackInfoView;

  Podcast384CacheRefreshTask cacheRefreshTask;

  SeekBar seekBar;
  TextView timeCurrentView;
  boolean blinkVisible;
  Runnable progressUpdater = new Podcast384ProgressUpdater(this);
  private final RepeatingTask blinker = new RepeatingTask(new Podcast384Blinker(this));

  private final Handler uiHandler = new Handler();
  private Toast statusToast;
  private TextView titleView;

  private final ServiceConnection audioConnection = new Podcast384AudioConnection(this);
  private final ServiceConnection cacheConnection = new Podcast384CacheConnection(this);
  private Podcast384$AudioServiceReceiver audioReceiver;
  private Podcast384$AudioCacheServiceReceiver cacheReceiver;

  /**
   * "Listening to Title (artist, album, date) uri", with only the details the item has; an item
   * without a title is shared by its uri alone.
   */
  private String buildShareText(AudioItem item) {
    String title = item.getTitle();

    if (title == null || title.length() == 0) {
      return getString(R.string.listening_to, item.getUri());
    }

    List<String> details = new ArrayList<String>();

    for (String detail : new String[] {item.getArtist(), item.getAlbum()}) {
      if (detail != null && detail.length() > 0) {
        details.add(detail);
      }
    }

    String date = item.getDate();

    if (date != null && date.length() > 0) {
      details.add(DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
    }

    if (!details.isEmpty()) {
      title += " (" + TextUtils.join(", ", details) + ")";
    }

    return getString(R.string.listening_to, title + " " + item.getUri());
  }

  /**
   * Sets the adapter on the first call; later calls hand it the current playlist and cache.
   */
  void updateListAdapter(ListView lv) {
    if (lv == null) {
      return;
    }

    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

    if (adapter == null) {
      setListAdapter(new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast384));
    }
    else {
      adapter.setPlaylist(playlist);

      if (audioCache != null) {
        adapter.setCacheMap(audioCache);
      }
    }
  }

  /**
   * Run when either service connects: the rows and the options menu then show the services' state.
   */
  static void updatePlayerViews(Podcast384 podcast) {
    BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();

    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }

    podcast.invalidateOptionsMenu();
  }

  /** Shows a playback position, already formatted, in the time_current view. */
  void setCurrentTimeText(String text) {
    if (timeCurrentView == null)
      timeCurrentView = (TextView) findViewById(R.id.time_current);

    if (timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  /** The service's error text, or another status, in place of the track title. */
  void setTrackTitle(String title) {
    if (titleView == null)
      titleView = (TextView) findViewById(R.id.track_title);

    if (titleView != null)
      titleView.setText(title);
  }

  /** The cached file of the uri is on storage; false without the cache service. */
  final boolean hasCachedFile(String uri) {
    return audioCache != null && uri != null && uri.length() > 0 && new File(audioCache.getFilePath(uri)).exists();
  }

  /** True whenever the service holds this playlist, playing, paused or stopped. */
  final boolean isPlaylistPlaying() {
    return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
  }

  /** The row is the service's current track of this playlist. */
  private boolean isCurrentTrack(int position) {
    return isPlaylistPlaying() && playlist.isCurrentIndex(position);
  }

  /** Sends an AudioService action (play, pause, stop, next, previous). */
  private void sendToPlayer(String action) {
    startService(new Intent(action, null, this, audioService.getClass()));
  }

  /**
   * Plays the row from its saved position, handing this playlist to the service first. Nothing is
   * played without the item or the service.
   */
  final void playTrack(int index) {
    if (playlist == null || !playlist.isValidIndex(index) || audioService == null) {
      return;
    }

    playlist.setCurrentIndex(index);
    audioService.setPlaylist(playlist);
    audioService.applyPlaylist();
    audioService.setManualControl(true);

    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);
    playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

    if (audioCache != null) {
      int progress = audioCache.getProgress(playlist.getUriAt(index));

      if (progress >= 0) {
        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
      }
    }

    startService(playIntent);
  }

  /**
   * Binds the audio service unless it is bound or a bind is on its way.
   */
  final void startPlayerService() {
    if (!serviceBound && !serviceBindRequested) {
      serviceBindRequested = true;
      Intent serviceIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
      serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
      bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Applies the mode to the service and the playlist and keeps it as REPEAT_MODE in the
   * SoundBoardActivity preferences. A null message shows no toast.
   */
  private void setRepeatMode(RepeatMode mode, String toastMessage) {
    if (audioService != null)
      audioService.setRepeatMode(mode);

    if (playlist != null)
      playlist.setRepeatMode(mode);

    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
    prefs.edit().putString("REPEAT_MODE", mode.name()).commit();

    if (toastMessage != null) {
      // One toast is reused, so repeated taps replace its text.
      if (statusToast == null)
        statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

      statusToast.setText(toastMessage);
      statusToast.show();
    }
  }

  /** Opens the episode screen at the index; the playlist goes over through the manager. */
  private Intent episodeIntent(int trackIndex) {
    Intent intent = new Intent(this, Podcast384_Episode.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("TRACK_INDEX", trackIndex);
    Podcast384_PlaylistManager.setCurrentPlaylist(playlist);
    return intent;
  }

  /** A cache request sent as an intent while the cache service is not bound. */
  private void sendToCache(String action, String uri, Boolean autoplay) {
    Intent intent = new Intent(action, null, getApplicationContext(), AudioCacheService.class);
    intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", uri);

    if (autoplay != null) {
      intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", autoplay.booleanValue());
    }

    startService(intent);
  }

  @Override
  public void onBackPressed() {
    LifecycleTracker.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    if (id == R.id.play) {
      // Plays from the playlist's current index.
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.applyPlaylist();
        Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int trackIndex = playlist.getCurrentIndex();
        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
        playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
        startService(playIntent);
        Analytics.trackEvent("Podcast", "Play", "Podcast384");
      }
    }
    else if (id == R.id.pause) {
      if (audioService != null)
        sendToPlayer(audioService.getPauseAction());
    }
    else if (id == R.id.stop) {
      if (audioService != null)
        sendToPlayer(audioService.getStopAction());
    }
    else if (id == R.id.prev || id == R.id.next) {
      // The service moves when it plays this playlist; otherwise only the list's cursor moves.
      if (isPlaylistPlaying()) {
        sendToPlayer(id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction());
      }
      else if (playlist != null) {
        if (id == R.id.prev)
          playlist.moveToPrevious();
        else
          playlist.moveToNext(AdvanceReason.MANUAL);

        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.indicator_repeat_box) {
      RepeatMode mode = RepeatMode.stored(this);
      if (mode == RepeatMode.OFF)
        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
      else if (mode == RepeatMode.ONE_TRACK)
        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
      else
        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    }
  }

  /**
   * The item id is the row, the group the action: 4 share, 6 track info, 11 download and play, 12
   * download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int position = item.getItemId();
    AudioItem track = playlist != null && playlist.isValidIndex(position) ? playlist.getItem(position) : null;

    switch (item.getGroupId()) {
      case 4:
        if (track != null) {
          Intent shareIntent = new Intent(Intent.ACTION_SEND);
          shareIntent.setType("text/plain");
          shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(track));
          startActivity(shareIntent);
        }
        else {
          Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        break;

      case 6:
        if (track != null) {
          trackInfoItem = track;
          showDialog(3);
        }
        break;

      case 11:
      case 12:
        if (track != null && track.isRemote() && !track.getTrackType().isLiveStream()) {
          boolean autoplay = item.getGroupId() == 11;

          if (audioCache != null)
            audioCache.download(track.getUri(), false, autoplay);
          else
            sendToCache("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", track.getUri(), autoplay);

          if (autoplay)
            Analytics.trackEvent("Podcast", "Play", "Podcast384");
        }
        break;

      case 13:
        if (track != null && audioCache != null)
          audioCache.cancelDownload(track.getUri());
        break;

      case 14:
      case 15:
        playTrack(position);
        Analytics.trackEvent("Podcast", "Play", "Podcast384");
        break;

      case 16:
      case 17:
        // Pause and stop act only on the row the service is on.
        if (isCurrentTrack(position)) {
          audioService.applyPlaylist();
          audioService.setManualControl(true);
          sendToPlayer(item.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction());
        }
        break;

      case 18:
        // The playing row goes back to 0 in the player; any row forgets its saved position.
        if (track != null) {
          if (isCurrentTrack(position)) {
            audioService.applyPlaylist();
            audioService.setManualControl(true);
            audioService.seekTo(0);
          }

          if (audioCache != null)
            audioCache.setProgress(track.getUri(), 0);

          ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
        }
        break;

      case 19:
        if (track != null) {
          if (audioCache != null)
            audioCache.deleteItem(track.getUri());
          else
            sendToCache("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", track.getUri(), null);
        }
        break;

      default:
        return super.onContextItemSelected(item);
    }

    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    Analytics.init(this);

    if (themeIndex == -1) {
      themeIndex = ActionBarHelper.getActivityIndex(this);
    }

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    }

    registerForContextMenu(getListView());

    View backgroundFrostingView = findViewById(R.id.background_frosting);

    if (backgroundFrostingView != null) {
      backgroundFrostingView.setBackgroundColor(0x7F333333);
    }

    // Every entry is an episode file, none a playlist to expand, so the list is built here.
    playlist = new PlaylistExpander(this)
        .setName("Podcast384/podcast_playlist_115045_84358_384")
        .loadResources(this, R.array.Podcast384_track_files, R.array.Podcast384_track_titles,
            R.array.Podcast384_track_descriptions, R.array.Podcast384_track_types)
        .setUpdateMode(UpdateMode.MANUAL)
        .setPlayOrder(PlayOrder.SEQUENTIAL)
        .setRepeatMode(RepeatMode.OFF)
        .setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast384_Episode")
        .build();

    updateListAdapter(getListView());

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

    AdHelper.init(this);
  }

  /**
   * Items carry the row as their id. Without the cache service only share is offered; an uncached
   * episode offers download and stream, a cached one play and delete, and the row the service is on
   * pause, stop and rewind.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

    if (playlist == null || !playlist.isValidIndex(position)) {
      return;
    }

    AudioItem audioItem = playlist.getItem(position);
    menu.setHeaderTitle(audioItem.getTitle());

    if (audioCache != null) {
      String uri = audioItem.getUri();
      CacheStatus status = audioCache.getStatus(uri);
      boolean current = isCurrentTrack(position);

      if (audioItem.isRemote() && !audioCache.isCached(uri)) {
        if (downloadMenuEnabled && status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
            && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
          if (status != CacheStatus.STREAMING) {
            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
          }

          menu.add(12, position, 0, R.string.audio_context_menu_download);
        }

        if (status == CacheStatus.DOWNLOADING) {
          menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
        }

        if (status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
            && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
          menu.add(14, position, 0, R.string.audio_context_menu_stream);
        }
      }
      else if (!current || !audioService.isPlaying()) {
        menu.add(15, position, 0, R.string.audio_context_menu_play);
      }

      if (current && audioService.isPlaying()) {
        menu.add(16, position, 0, R.string.audio_context_menu_pause);
      }

      if (current && (audioService.isPlaying() || audioService.isPaused())) {
        menu.add(17, position, 0, R.string.audio_context_menu_stop);
      }

      if (current ? audioService.getPosition() > 0 : audioCache.getProgress(uri) > 0) {
        menu.add(18, position, 0, R.string.audio_context_menu_rewind);
      }

      if (audioCache.isCached(uri)) {
        menu.add(19, position, 0, R.string.audio_context_menu_delete);
      }
    }

    menu.add(4, position, 0, R.string.audio_context_menu_share);
  }

  /**
   * Dialog 2 shows the fetched track info, dialog 3 is the progress shown while it is fetched.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    if (id == 2) {
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

      return new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new Podcast384OkListener(this))
          .setOnCancelListener(new Podcast384CancelListener(this))
          .create();
    }
    else if (id == 3) {
      ProgressDialog progress = new ProgressDialog(this);
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      progress.setOnCancelListener(new Podcast384DismissListener(this));
      return progress;
    }

    return super.onCreateDialog(id);
  }

  /** Shows one line of the track info with its heading, or hides them when there is no text. */
  private void showInfoLine(int headingId, int lineId, int textId, String text) {
    int visibility = text != null && text.length() > 0 ? View.VISIBLE : View.GONE;
    trackInfoView.findViewById(headingId).setVisibility(visibility);
    trackInfoView.findViewById(lineId).setVisibility(visibility);
    TextView textView = (TextView) trackInfoView.findViewById(textId);
    textView.setText(text);
    textView.setVisibility(visibility);
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == 2 && showingTrackInfo && trackInfoView != null) {
      TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
      titleTextView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));

      showInfoLine(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
      showInfoLine(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
      showInfoLine(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
      showInfoLine(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
      showInfoLine(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);

      ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
      // Posted so the scroll runs after the scroll view has laid out its new text.
      scrollView.post(new Podcast384ScrollTask(this, scrollView));
    }
    else if (id == 3) {
      AudioItem track = trackInfoItem;

      if (track == null) {
        uiHandler.post(new Podcast384TrackInfoErrorTask(this));
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
      }
      // A live stream is asked for its station's status, an asset and a file for their tags.
      else if (track.getTrackType().isLiveStream()) {
        StreamInfoTask streamInfoTask = new StreamInfoTask(new Podcast384StreamInfoCallback(this, track));
        trackInfoTask = streamInfoTask;
        streamInfoTask.execute(track.getUri());
      }
      else if (track.isAsset()) {
        IconMetadataTask assetTask = new IconMetadataTask(new Podcast384MediaInfoCallback(this, track));
        trackInfoTask = assetTask;

        try {
          String folder = playlist.getFolder();
          String assetName = folder == null || folder.length() == 0 ? track.getUri() : folder + "/" + track.getUri();
          assetTask.execute(getAssets().openFd(assetName));
        }
        catch (IOException ex) {
          // What the list knows of the item is shown instead, once this call has returned.
          trackInfoTask = null;
          trackInfoItem = null;
          uiHandler.post(new Podcast384TrackInfoFallback(this, track));
        }
      }
      else {
        FileInfoTask fileInfoTask = new FileInfoTask(new Podcast384MediaInfoCallback(this, track));
        trackInfoTask = fileInfoTask;
        fileInfoTask.execute(track.getUri());
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);

    // The list has nothing to refresh, and sharing is offered on each row.
    menu.removeItem(R.id.share);
    menu.removeItem(R.id.refresh);

    ActionBarHelper.addMenuItems(inflater, menu);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem gotoTrackMenuItem = menu.findItem(R.id.goto_current_track);

    if (gotoTrackMenuItem != null) {
      gotoTrackMenuItem.setVisible(isPlaylistPlaying() && playlist.getCurrentIndex() != -1);
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null)
          sendToPlayer(audioService.getStopAction());
        return true;

      case R.id.preferences:
        startActivity(new Intent(this, PodcastPreferences.class));
        return true;

      case R.id.repeat_mode_off:
        setRepeatMode(RepeatMode.OFF, null);
        return true;

      case R.id.repeat_mode_single:
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        return true;

      case R.id.repeat_mode_all:
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        return true;

      case R.id.goto_current_track:
        if (isPlaylistPlaying() && playlist.getCurrentIndex() != -1) {
          startActivity(episodeIntent(playlist.getCurrentIndex()));
        }
        else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onListItemClick(ListView l, View view, int position, long id) {
    LifecycleTracker.execute(this, new StartActivityTask(this, episodeIntent(position)));
    super.onListItemClick(l, view, position, id);
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleTracker.onStart(this);

    ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

    startPlayerService();

    if (!cacheServiceBound && !cacheBindRequested) {
      cacheBindRequested = true;
      Intent cacheServiceIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
      bindService(cacheServiceIntent, cacheConnection, Context.BIND_AUTO_CREATE);
    }

    if (cacheReceiver == null) {
      IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
      cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
      cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
      cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
      cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
      cacheFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
      cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new Podcast384$AudioCacheServiceReceiver(this);
      registerReceiver(cacheReceiver, cacheFilter);
    }

    if (audioReceiver == null) {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
      audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Podcast384$AudioServiceReceiver(this);
      registerReceiver(audioReceiver, audioFilter);
    }

    Analytics.startSession(this, "Podcast");
  }

  @Override
  protected void onResume() {
    super.onResume();
    LifecycleTracker.onResume(this);
  }

  @Override
  protected void onPause() {
    LifecycleTracker.onPause(this);
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();

    if (cacheRefreshTask != null) {
      cacheRefreshTask.cancel(true);
      cacheRefreshTask = null;
    }

    if (serviceBound || serviceBindRequested) {
      unbindService(audioConnection);
      serviceBound = false;
      serviceBindRequested = false;
    }

    // The rows stop reading the cache until it is bound again.
    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

    if (adapter != null) {
      adapter.setCacheMap((AudioCache) null);
    }

    if (cacheServiceBound || cacheBindRequested) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      cacheBindRequested = false;
    }

    if (cacheReceiver != null) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }

    if (audioReceiver != null) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }

    titleView = null;

    LifecycleTracker.onStop(this);
    Analytics.endSession(this);
  }

  @Override
  protected void onDestroy() {
    LifecycleTracker.onDestroy(this);
    super.onDestroy();

    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    trackInfoItem = null;
    audioService = null;
  }
}
