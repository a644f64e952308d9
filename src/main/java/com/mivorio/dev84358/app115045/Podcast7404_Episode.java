/*
 * Activity that shows one podcast episode from the shared playlist, with play/pause buttons, a
 * seek bar, a status line and download/cache actions. onStart loads the playlist, shows the track
 * taken from saved state or the TRACK_INDEX extra, binds the audio and cache services and
 * registers three broadcast receivers. onStop saves the cache file, unbinds both services,
 * unregisters the receivers and drops the service references. showTrack fills the views and status
 * from both services, and startPlayback chooses between local play, cached play, streaming and
 * starting a download. The receivers report back through package methods and static forwarders,
 * and menu visibility is recomputed from the cache status of the current URI.
 */
package com.mivorio.dev84358.app115045;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

public class Podcast7404_Episode
  extends SherlockActivity
{
  /**
   * Index into the playlist of the shown episode; -1 means none. It is saved under "Track" and
   * compared by the receivers to decide whether a broadcast concerns this screen.
   */
  int currentTrack = -1;
  /**
   * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
   */
  private boolean shareEnabled = false;
  /**
   * Used by the plain Play context item. onStart replaces it with the preference value each time
   * the screen starts.
   */
  PlayMode playbackMode = PlayMode.STREAM;
  /**
   * Null while unbound; onStop sets both service references back to null. Code here checks for
   * null before most uses.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  private MenuItem gotoCurrentTrackItem;
  private MenuItem downloadItem;
  private MenuItem cancelDownloadItem;
  private MenuItem deleteItem;
  Playlist playlist;
  int iconId = -1;
  /**
   * The binding flags are set when bindService is called, so onStart does not bind twice. onStop
   * unbinds when either the bound or the binding flag is set, then clears both.
   */
  boolean audioServiceBound;
  private boolean audioServiceBinding;
  boolean cacheServiceBound;
  private boolean cacheServiceBinding;
  boolean seekTracking;
  /**
   * Static switch that gates the download entries in the context menu and the options menu.
   */
  private static boolean downloadEnabled = true;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.podcast_episode_podcast7404);
    
    Context context = this;
    Analytics.init(context);
    
    // An unparsable colour leaves the TextView's default colour, because the exception is
    // swallowed.
    TextView statusText = (TextView)findViewById(R.id.status_text);
    if (statusText != null) {
      try
      {
        statusText.setTextColor(
          ColorParser.parseColor("#bebebe"));
      }
      catch (IllegalArgumentException localIllegalArgumentException) {}
    }
    // Views are looked up lazily and cached in fields. Other methods repeat the same
    // null-then-find pattern, because onStop clears some of these fields.
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this.playClickListener);
      // Registering play, pause and the buttons container lets a long press open the audio menu
      // built in onCreateContextMenu.
      registerForContextMenu(this.playButton);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this.pauseClickListener);
      registerForContextMenu(this.pauseButton);
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      registerForContextMenu(this.buttonsView);
    }
    // Looked up only once. A negative index means no matching activity entry, and the title then
    // falls back to the app name.
    if (this.iconId == -1) {
      this.iconId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast7404");
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setHomeButton(actionBar, true, resourceLookup.getDrawableId(this, "button_grid"));
      if (this.iconId >= 0) {
        ActionBarHelper.setTitle(actionBar, 
          ActionBarHelper.getActivityTitle(this, this.iconId));
      } else {
        ActionBarHelper.setTitle(actionBar, 
          getString(R.string.app_name));
      }
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    // A restored track is shown here only if a playlist is already held. Otherwise onStart shows
    // currentTrack once it has loaded the playlist.
    if (savedInstanceState != null)
    {
      this.currentTrack = savedInstanceState.getInt("Track");
      if ((this.playlist != null) && (this.currentTrack != -1)) {
        showTrack(this.currentTrack);
      }
    }
    // The playlist is loaded from the manager before showTrack. showTrack returns without changes
    // when the TRACK_INDEX extra is missing (-1) and no item exists at that index.
    if ((this.playlist != null) && (this.currentTrack == -1))
    {
      Intent intent = getIntent();
      if (intent != null)
      {
        int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
        
        this.playlist = 
          Podcast7404_PlaylistManager.getCurrentPlaylist();
        
        showTrack(trackIndex);
      }
    }
    LifecycleTracker.onCreate(this);
    
    setVolumeControlStream(3);
  }
  
  private void showTrack(int trackIndex)
  {
    // currentTrack is updated only after an item is found. A null playlist or a missing item
    // leaves the previous track on screen.
    if (this.playlist == null) {
      return;
    }
    AudioItem trackInfo = this.playlist.getItem(trackIndex);
    if (trackInfo == null) {
      return;
    }
    String description = null;
    
    this.currentTrack = trackIndex;
    
    String title = trackInfo.getTitle();
    description = trackInfo.getDescription();
    String artist = "";
    

    String date = "";
    // A parsable date is shown relative to now with a minimum resolution of 60000 ms, that is one
    // minute. An unparsable date is shown as its raw string.
    if ((trackInfo.getDate() != null) && (trackInfo.getDate().length() > 0))
    {
      Date dt = DateParser.parse(trackInfo.getDate());
      Date now = new Date();
      if (dt != null) {
        date = DateUtils.getRelativeTimeSpanString(
          dt.getTime(), now.getTime(), 60000L, 
          327680).toString();
      } else {
        date = trackInfo.getDate();
      }
    }
    TextView titleText = (TextView)findViewById(R.id.title_text);
    if (titleText != null) {
      titleText.setText(title);
    }
    TextView trackText = (TextView)findViewById(R.id.track_text);
    if ((this.currentTrack != -1) && (this.playlist != null))
    {
      // The position is 1-based: with currentTrack 0 in a 12-item playlist, the x_of_y string gets
      // the values 1 and 12.
      String trackString = getString(R.string.x_of_y, 
        new Object[] { Integer.valueOf(this.currentTrack + 1), 
        Integer.valueOf(this.playlist.size()) });
      if (trackText != null)
      {
        trackText.setText(trackString);
        trackText.setVisibility(View.VISIBLE);
      }
    }
    else if (trackText != null)
    {
      trackText.setVisibility(View.GONE);
    }
    TextView dateText = (TextView)findViewById(R.id.date_text);
    if ((date != null) && (date.length() > 0))
    {
      if (dateText != null)
      {
        dateText.setText(date);
        dateText.setVisibility(View.VISIBLE);
      }
    }
    else if (dateText != null)
    {
      dateText.setVisibility(View.GONE);
    }
    TextView descText = (TextView)findViewById(R.id.description_text);
    if (descText != null) {
      if (description != null) {
        descText.setText(description);
      } else {
        descText.setText(getString(R.string.no_description));
      }
    }
    TextView artistHeading = 
      (TextView)findViewById(R.id.artist_heading);
    View artistLine = findViewById(R.id.artist_line);
    TextView artistText = (TextView)findViewById(R.id.artist_text);
    if (artist.length() > 0)
    {
      if (artistHeading != null) {
        artistHeading.setVisibility(View.VISIBLE);
      }
      if (artistLine != null) {
        artistLine.setVisibility(View.VISIBLE);
      }
      if (artistText != null)
      {
        artistText.setText(artist);
        artistText.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      if (artistHeading != null) {
        artistHeading.setVisibility(View.GONE);
      }
      if (artistLine != null) {
        artistLine.setVisibility(View.GONE);
      }
      if (artistText != null) {
        artistText.setVisibility(View.GONE);
      }
    }
    // The saved status and resume position come first. The duration is in seconds while the seek
    // bar works in ms, so 125 s becomes a max of 125000, and this can change the max that
    // updateSeekFromCache may have raised.
    updateCacheStatus(trackInfo.getUri());
    updateSeekFromCache(trackInfo.getUri());
    if (trackInfo.getDuration() > 0)
    {
      setTimeTotal(TimeFormatter.formatSeconds(trackInfo.getDuration()));
      if (getSeekBar() != null) {
        this.seekBar.setMax(trackInfo.getDuration() * 1000);
      }
    }
    updateMenuItems();
    
    updateDownloadMenu();
    // This mirrors the static updatePlaybackState branch by branch, so both need the same change.
    // The state of whatever the bound service holds is applied to the shown track.
    if (this.audioService != null)
    {
      updatePlayPauseButtons(this.audioService.isPlaying());
      
      PlaybackState state = this.audioService.getPlayerState();
      if (state == PlaybackState.Playing)
      {
        updateSeekBar();
        stopTimeUpdates();
        // resolveStatus prefers a cached status such as DOWNLOADED and falls back to PLAYING only
        // when the cache reports NONE or is unbound.
        showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
      }
      else if (state == PlaybackState.Paused)
      {
        startTimeUpdates();
        showStatus(CacheStatus.PAUSED);
      }
      else if (state == PlaybackState.Stopped)
      {
        resetSeekBar();
        stopTimeUpdates();
        showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
      }
      else if (state == PlaybackState.Preparing)
      {
        stopTimeUpdates();
        if (this.playlist != null)
        {
          // "Buffering" is shown only for remote items that the cache service does not hold, or
          // when the cache service is unbound.
          AudioItem currentItem = this.playlist.getItem(this.currentTrack);
          if ((currentItem != null) && (currentItem.isRemote()) && (
            (this.audioCacheService == null) || (
            !this.audioCacheService.isCached(
            currentItem.getUri())))) {
            setStatusText(
              getString(R.string.buffering));
          }
        }
      }
    }
    // The analytics label combines "Podcast" with the activity title for iconId.
    String mode = "Podcast (" + 
      ActionBarHelper.getActivityTitle(this, this.iconId) + ")";
    Analytics.trackEvent(mode, "Show Track", title);
  }
  
  private void startAudioService(Intent intent)
  {
    // The service is started before it is bound, so it keeps running after onStop unbinds. The
    // binding flag makes onStop unbind even if the connection has not been reported yet. An
    // already bound service only needs a seek bar refresh.
    startService(intent);
    if (!this.audioServiceBound)
    {
      this.audioServiceBinding = true;
      bindService(intent, this.audioServiceConnection, 1);
    }
    else
    {
      updateSeekBar();
    }
  }
  
  private static void addMenuItem(ContextMenu audioContextMenu, int id, int title)
  {
    // Skips IDs already present, so a menu that is filled again never gets duplicate entries.
    if (audioContextMenu.findItem(id) == null) {
      audioContextMenu.add(0, id, 0, title);
    }
  }
  
  static void showTrack(Podcast7404_Episode episode, int trackIndex)
  {
    episode.showTrack(trackIndex);
  }
  
  static void updateDownloadProgress(Podcast7404_Episode episode, int progress, int max)
  {
    // The bar is shown while progress is below max and hidden otherwise. For example, 40 of 100
    // stays visible, while 100 of 100 or 120 of 100 is hidden.
    if (episode.downloadProgress == null) {
      episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
    }
    if (episode.downloadProgress != null)
    {
      episode.downloadProgress.setMax(max);
      episode.downloadProgress.setProgress(progress);
      episode.downloadProgress.setVisibility(progress < max ? 0 : 8);
    }
  }
  
  static void startAudioService(Podcast7404_Episode episode, Intent intent)
  {
    episode.startAudioService(intent);
  }
  
  /**
   * Static entry point used by the audio receiver. It keeps the same branches as the state
   * handling in showTrack.
   */
  static void updatePlaybackState(Podcast7404_Episode episode, PlaybackState state)
  {
    episode.updatePlayPauseButtons(state == PlaybackState.Playing);
    if (state == PlaybackState.Playing)
    {
      episode.updateSeekBar();
      episode.stopTimeUpdates();
      episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.PLAYING));
    }
    else if (state == PlaybackState.Paused)
    {
      episode.startTimeUpdates();
      episode.showStatus(CacheStatus.PAUSED);
    }
    else if (state == PlaybackState.Stopped)
    {
      episode.resetSeekBar();
      episode.stopTimeUpdates();
      episode.showStatus(episode.resolveStatus(episode.getCurrentUri(), CacheStatus.STOPPED));
    }
    else if (state == PlaybackState.Preparing)
    {
      episode.stopTimeUpdates();
      if (episode.playlist != null)
      {
        AudioItem currentItem = episode.playlist.getItem(episode.currentTrack);
        if ((currentItem != null) && (currentItem.isRemote()) && (
          (episode.audioCacheService == null) || (
          !episode.audioCacheService.isCached(currentItem.getUri())))) {
          episode.setStatusText(episode.getString(R.string.buffering));
        }
      }
    }
  }
  
  static void showStatus(Podcast7404_Episode episode, CacheStatus status)
  {
    episode.showStatus(status);
  }
  
  static void startPlayback(Podcast7404_Episode episode, PlayMode playmode)
  {
    episode.startPlayback(playmode);
  }
  
  static void saveCacheStatus(Podcast7404_Episode episode, String uri, CacheStatus status)
  {
    // Nothing is saved unless the URI, the cache service and the playlist are all present.
    if ((uri != null) && (episode.audioCacheService != null) && (episode.playlist != null))
    {
      // The audio service position is used when the service is bound, otherwise -1. -1 means only
      // the status is written. Example: a bound service at 73000 ms calls setProgressAndStatus
      // with 73000.
      int seekPos;
      if (episode.audioService != null) {
        seekPos = episode.audioService.getPosition();
      } else {
        seekPos = -1;
      }
      if (seekPos != -1) {
        episode.audioCacheService.setProgressAndStatus(uri, seekPos, status);
      } else {
        episode.audioCacheService.setStatus(uri, status);
      }
    }
  }
  
  private TextView statusText;
  
  private void showStatus(CacheStatus status)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null)
    {
      // STOPPED and READY blank the status line. Every other status shows its label from
      // CacheStatus.getLabel.
      if ((status == CacheStatus.STOPPED) || (status == CacheStatus.READY)) {
        this.statusText.setText("");
      } else {
        this.statusText.setText(status.getLabel(this));
      }
    }
  }
  
  private void startPlayback(PlayMode playmode)
  {
    // An invalid or unset index (-1) does nothing. Live remote streams also match none of the
    // branches below.
    if ((this.playlist == null) || (!this.playlist.isValidIndex(this.currentTrack))) {
      return;
    }
    if (this.audioService != null)
    {
      // When the audio service is bound, it gets this playlist and manual control before the PLAY
      // intent is sent, so TRACK_INDEX refers to this playlist.
      this.audioService.setPlaylist(this.playlist);
      
      this.audioService.applyPlaylist();
      this.audioService.setManualControl(true);
    }
    AudioItem clicked = this.playlist.getItem(this.currentTrack);
    if (clicked == null) {
      return;
    }
    if ((clicked.isLocalFile()) || (clicked.isAsset()))
    {
      Intent play = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", 
        null, getApplicationContext(), AudioService.class);
      play.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", 
        this.currentTrack);
      play.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
      

      // SEEK_TO is the seek bar progress in ms, or 0 without a bar. It is also saved as the URI's
      // cached progress, so both agree on where playback resumes.
      int seekPos = getSeekPosition();
      play.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", 
        seekPos);
      if (this.audioCacheService != null) {
        this.audioCacheService.setProgress(clicked.getUri(), seekPos);
      }
      
      showStatus(CacheStatus.PLAYING);
      
      startAudioService(play);
    }
    else if ((!clicked.isLiveStream()) && (clicked.isRemote()))
    {
      if (this.audioCacheService != null)
      {
        if (this.audioCacheService.isCached(clicked.getUri()))
        {
          Intent play = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", 
            null, getApplicationContext(), AudioService.class);
          play.putExtra(
            "com.mivorio.dev84358.app115045.extra.TRACK_INDEX", 
            this.currentTrack);
          play.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
          


          int seekPos = getSeekPosition();
          play.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", 
            seekPos);
          this.audioCacheService.setProgress(clicked.getUri(), seekPos);
          // A cached file that the service is already streaming for this same URI still shows
          // STREAMING until the player switches.
          if ((this.audioService != null) && 
            (isCurrentFile(this.audioService.getCurrentItem().getUri())) && 
            (this.audioService.isStreaming()))
          {
            showStatus(CacheStatus.STREAMING);
          }
          else
          {
            showStatus(CacheStatus.PLAYING);
          }
          startAudioService(play);
        }
        else if (playmode == PlayMode.STREAM)
        {
          Intent play = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", 
            null, getApplicationContext(), AudioService.class);
          play.putExtra(
            "com.mivorio.dev84358.app115045.extra.TRACK_INDEX", 
            this.currentTrack);
          play.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
          


          int seekPos = getSeekPosition();
          play.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", 
            seekPos);
          this.audioCacheService.setProgress(clicked.getUri(), seekPos);
          if ((this.audioService != null) && 
            (isCurrentFile(this.audioService.getCurrentItem().getUri())) && 
            (this.audioService.isPlayingLocalFile()))
          {
            showStatus(CacheStatus.PLAYING);
          }
          else
          {
            showStatus(CacheStatus.STREAMING);
          }
          startAudioService(play);
        }
        else if (isDownloadable(clicked.getUri()))
        {
          // A download needs a non-empty URI, a cache status that allows downloading and available
          // external storage. Each failure is reported with a long toast.
          String uri = clicked.getUri();
          if ((uri != null) && (uri.length() > 0)) {
            if (StorageUtils.isExternalStorageAvailable())
            {
              this.audioCacheService.setProgress(clicked.getUri(), getSeekPosition());
              
              boolean result = this.audioCacheService.download(uri, false, true);
              if (!result) {
                Toast.makeText(this, 
                  R.string.error_unable_to_start_download, 
                  1).
                  show();
              }
            }
            else
            {
              Toast.makeText(this, 
                R.string.error_external_storage_not_available, 
                1).show();
            }
          }
        }
      }
      else {
        Toast.makeText(this, R.string.error_unable_to_access_cache, 
          1).show();
      }
    }
  }
  
  ProgressBar downloadProgress;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private View buttonsView;
  
  /**
   * Exactly one of play and pause is visible, and a click on the buttons container does whichever
   * action matches the visible button.
   */
  private void updatePlayPauseButtons(boolean isPlaying)
  {
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.buttonsView == null) {
      this.buttonsView = findViewById(R.id.buttons);
    }
    if (this.buttonsView != null) {
      this.buttonsView.setOnClickListener(isPlaying ? this.pauseClickListener : this.playClickListener);
    }
    if (this.playButton != null) {
      this.playButton.setVisibility(isPlaying ? 8 : 0);
    }
    if (this.pauseButton != null) {
      this.pauseButton.setVisibility(isPlaying ? 0 : 8);
    }
  }
  
  /**
   * Returns false when the cache service is unbound. Any status other than QUEUED, DOWNLOADING,
   * DOWNLOADED or PLAYING allows a download, for example NONE, ERROR, CANCELLED or PAUSED.
   */
  private boolean isDownloadable(String uri)
  {
    boolean result = false;
    if (this.audioCacheService != null)
    {
      CacheStatus cacheStatus = this.audioCacheService.getStatus(uri);
      result = (cacheStatus != CacheStatus.QUEUED) && (
        cacheStatus != CacheStatus.DOWNLOADING) && (
        cacheStatus != CacheStatus.DOWNLOADED) && (
        cacheStatus != CacheStatus.PLAYING);
    }
    return result;
  }
  
  /**
   * True whenever the service holds the same playlist source, whatever track it is on and whether
   * or not it is playing.
   */
  private boolean isCurrentTrackPlaying()
  {
    return (this.audioService != null) && 
      (this.playlist != null) && (this.playlist.isSameSource(this.audioService.getPlaylist()));
  }
  
  private boolean isDownloading(String uri)
  {
    boolean result = false;
    if (this.audioCacheService != null)
    {
      CacheStatus cacheStatus = this.audioCacheService.getStatus(uri);
      result = (cacheStatus == CacheStatus.QUEUED) || (
        cacheStatus == CacheStatus.DOWNLOADING);
    }
    return result;
  }
  
  static void hideDownloadProgress(Podcast7404_Episode episode)
  {
    if (episode.downloadProgress == null) {
      episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
    }
    if (episode.downloadProgress != null) {
      episode.downloadProgress.setVisibility(View.GONE);
    }
  }
  
  /**
   * Stricter than isCurrentTrackPlaying: the service's track index must also equal the shown
   * track.
   */
  private boolean isCurrentTrackActive()
  {
    return (this.audioService != null) && 
      (this.playlist != null) && 
      (this.playlist.isSameSource(this.audioService.getPlaylist())) && 
      (this.audioService.getTrackIndex() == this.currentTrack);
  }
  
  final boolean isCurrentFile(String uri)
  {
    // getCurrentUri returns an empty string when nothing is shown, so rejecting null and empty
    // URIs means such URIs never count as current.
    return (uri != null) && (uri.length() > 0) && (uri.equals(getCurrentUri()));
  }
  
  final void pausePlayback()
  {
    // PAUSED is saved in the cache before the PAUSE intent goes out, and only when the shown track
    // is the active one.
    if ((this.audioService != null) && 
      (this.playlist != null) && 
      (this.playlist.isSameSource(this.audioService.getPlaylist())) && (this.audioService.getTrackIndex() == this.currentTrack))
    {
      if (this.audioCacheService != null) {
        this.audioCacheService.setStatus(getCurrentUri(), CacheStatus.PAUSED);
      }
      startService(new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
    }
  }
  
  final void setStatusText(String text)
  {
    if (this.statusText == null) {
      this.statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (this.statusText != null) {
      this.statusText.setText(text);
    }
  }
  
  private int getSeekPosition()
  {
    // Milliseconds from the seek bar, or 0 when the layout has no seek bar.
    return getSeekBar() != null ? this.seekBar.getProgress() : 0;
  }
  
  final void updateCacheStatus(String uri)
  {
    // Without the cache service the status line keeps its current text.
    if (this.audioCacheService != null)
    {
      CacheStatus cacheStatus = this.audioCacheService.getStatus(uri);
      
      showStatus(cacheStatus);
    }
  }
  
  /**
   * Returns "" when there is no playlist or no item at the current index.
   */
  final String getCurrentUri()
  {
    AudioItem item = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
    return item != null ? item.getUri() : "";
  }
  
  final void updateSeekFromCache(String uri)
  {
    if (this.audioCacheService != null)
    {
      int seekPos = this.audioCacheService.getProgress(uri);
      // A zero or negative saved position leaves the current progress alone. The bar's max is
      // raised to the position when needed, since play sends the bar's position as SEEK_TO.
      if (seekPos > 0)
      {
        if (getSeekBar() != null)
        {
          this.seekBar.setMax(Math.max(this.seekBar.getMax(), seekPos));
          this.seekBar.setProgress(seekPos);
          setTimeCurrent(TimeFormatter.formatMillis(seekPos));
        }
      }
    }
  }
  
  final void updateMenuItems()
  {
    if (this.gotoCurrentTrackItem != null)
    {
      boolean visible = this.gotoCurrentTrackItem.isVisible();
      
      // Shown when the service is bound, a track is shown, the service has this playlist, and the
      // playlist's current index differs from the shown track.
      boolean shouldShow = (this.audioService != null) && 
        (this.currentTrack != -1) && (isCurrentTrackPlaying()) && 
        ((this.playlist == null) || (this.playlist.getCurrentIndex() != this.currentTrack));
      // invalidateOptionsMenu is called only when visibility actually changes, which avoids
      // rebuilding the menu on each refresh.
      if (visible != shouldShow)
      {
        this.gotoCurrentTrackItem.setVisible(shouldShow);
        invalidateOptionsMenu();
      }
    }
  }
  
  private TextView timeTotal;
  SeekBar seekBar;
  TextView timeCurrent;
  boolean blinkVisible;
  /**
   * Used by the cache receiver to post the delayed update after a delete.
   */
  final Handler handler = new Handler();
  private EpisodePlayClickListener5 playClickListener = new EpisodePlayClickListener5(this, (byte) 0);
  private EpisodeClickListener2 pauseClickListener = new EpisodeClickListener2(this, (byte) 0);
  
  private void setTimeTotal(String text)
  {
    if (this.timeTotal == null) {
      this.timeTotal = ((TextView)findViewById(R.id.time_total));
    }
    if (this.timeTotal != null) {
      this.timeTotal.setText(text);
    }
  }
  
  final void updateDownloadMenu()
  {
    boolean menuChanged = false;
    if ((this.audioCacheService != null) && (this.playlist != null))
    {
      String currentUri = getCurrentUri();
      AudioItem currentItem = this.playlist.getItem(this.currentTrack);
      // Download and Cancel are only possible for remote tracks that are not cached yet.
      boolean currentDownloadable = 
        ((currentItem != null) && (currentItem.isRemote()) && 
        (!this.audioCacheService.isCached(currentUri)));
      if (this.downloadItem != null)
      {
        boolean visible = this.downloadItem.isVisible();
        boolean shouldShow = (currentDownloadable) && 
          (isDownloadable(currentUri));
        if (visible != shouldShow)
        {
          this.downloadItem.setVisible(shouldShow);
          menuChanged = true;
        }
      }
      if (this.cancelDownloadItem != null)
      {
        boolean visible = this.cancelDownloadItem.isVisible();
        // Cancel appears only for DOWNLOADING. QUEUED does not show it here, while
        // onPrepareOptionsMenu uses isDownloading, which also accepts QUEUED.
        boolean shouldShow = (currentDownloadable) && 
          (this.audioCacheService != null) && 
          (this.audioCacheService.getStatus(currentUri) == CacheStatus.DOWNLOADING);
        if (visible != shouldShow)
        {
          this.cancelDownloadItem.setVisible(shouldShow);
          menuChanged = true;
        }
      }
      if (this.deleteItem != null)
      {
        boolean visible = this.deleteItem.isVisible();
        boolean shouldShow = (currentItem != null) && (currentItem.isRemote()) && 
          (this.audioCacheService.isCached(getCurrentUri()));
        if (visible != shouldShow)
        {
          this.deleteItem.setVisible(shouldShow);
          menuChanged = true;
        }
      }
    }
    else
    {
      // Without the cache service or a playlist, all three items are hidden.
      if ((this.downloadItem != null) && (this.downloadItem.isVisible()))
      {
        this.downloadItem.setVisible(false);
        menuChanged = true;
      }
      if ((this.cancelDownloadItem != null) && 
        (this.cancelDownloadItem.isVisible()))
      {
        this.cancelDownloadItem.setVisible(false);
        menuChanged = true;
      }
      if ((this.deleteItem != null) && (this.deleteItem.isVisible()))
      {
        this.deleteItem.setVisible(false);
        menuChanged = true;
      }
    }
    // All changes share a single menu invalidation.
    if (menuChanged) {
      invalidateOptionsMenu();
    }
  }
  
  final void setTimeCurrent(String text)
  {
    if (this.timeCurrent == null) {
      this.timeCurrent = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeCurrent != null) {
      this.timeCurrent.setText(text);
    }
  }
  
  final void resetSeekBar()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (this.seekBar != null) {
      this.seekBar.setProgress(0);
    }
    setTimeCurrent("0:00");
  }
  
  final void updateSeekBar()
  {
    // Always looked up again rather than lazily, then the method returns if there is no seek bar
    // or no audio service.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((this.seekBar == null) || (this.audioService == null)) {
      return;
    }
    boolean currentTrack_isActive = 
      ((this.playlist != null) && (this.playlist.isSameSource(this.audioService.getPlaylist()))) && (this.audioService.getTrackIndex() == this.currentTrack);
    // Live values are used only when the player is prepared and playing this shown track.
    // Otherwise the position saved in the cache is shown.
    if ((this.audioService.isPrepared()) && (currentTrack_isActive))
    {
      // Max comes from the service duration in ms. A duration of 0 or less shows 0:00 as the
      // total.
      this.seekBar.setMax(this.audioService.getDuration());
      
      int position = this.audioService.getPosition();
      if (position > 0)
      {
        this.seekBar.setProgress(position);
        setTimeCurrent(TimeFormatter.formatMillis(position));
      }
      else
      {
        this.seekBar.setProgress(0);
        setTimeCurrent("0:00");
      }
      int duration = this.audioService.getDuration();
      if (duration > 0) {
        setTimeTotal(TimeFormatter.formatMillis(duration));
      } else {
        setTimeTotal("0:00");
      }
      if (this.audioService.isPlaying()) {
        // While playing, progressRunnable is posted one second later on the seek bar.
        this.seekBar.postDelayed(this.progressRunnable, 1000L);
      }
    }
    else
    {
      AudioItem currentItem = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
      if ((this.audioCacheService != null) && (currentItem != null))
      {
        int cachedPosition = this.audioCacheService.getProgress(currentItem.getUri());
        if (cachedPosition > 0)
        {
          // The max is raised so a saved position beyond the current max, such as 90000 against
          // 60000, can still be set.
          this.seekBar.setMax(Math.max(this.seekBar.getMax(), cachedPosition));
          this.seekBar.setProgress(cachedPosition);
          setTimeCurrent(TimeFormatter.formatMillis(cachedPosition));
        }
        else
        {
          this.seekBar.setProgress(0);
          setTimeCurrent("0:00");
        }
      }
      else
      {
        this.seekBar.setProgress(0);
      }
    }
    // A new listener is attached on each call. Pause is shown only when the service plays this
    // shown track.
    this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
    updatePlayPauseButtons((this.audioService.isPlaying()) && 
      (currentTrack_isActive));
  }
  
  /**
   * Started when playback is paused and stopped in the other states and in onDestroy.
   */
  private RepeatingTask timeUpdater = new RepeatingTask(new EpisodeBlinkRunnable5(this));
  
  final void startTimeUpdates()
  {
    if (this.timeUpdater != null) {
      this.timeUpdater.start();
    }
  }
  
  final void stopTimeUpdates()
  {
    // Nothing happens until the time label has been looked up. On stop the label is forced
    // visible.
    if ((this.timeUpdater != null) && (this.timeCurrent != null))
    {
      this.timeUpdater.stop();
      this.timeCurrent.setVisibility(View.VISIBLE);
    }
  }
  
  static void showPlayButton(Podcast7404_Episode episode)
  {
    episode.updatePlayPauseButtons(false);
  }
  
  @Override
  public void onBackPressed()
  {
    LifecycleTracker.onBackPressed(this);
    finish();
  }
  
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean result = true;
    // The IDs match the entries built in onCreateContextMenu: 11 download and play, 12 download,
    // 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind, 19 delete.
    switch (item.getItemId())
    {
    case 11: 
      if (this.audioCacheService != null)
      {
        this.audioCacheService.download(getCurrentUri(), false, true);
      }
      else
      {
        // Without a bound cache service, the download is requested by intent with AUTOPLAY true,
        // and the cache receiver starts playback when DOWNLOADED arrives.
        Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", 
          null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
        startService(intent);
      }
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast7404");
      break;
    case 12: 
      if (this.audioCacheService != null)
      {
        this.audioCacheService.download(getCurrentUri(), false, false);
      }
      else
      {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", 
          null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
        intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
        startService(intent);
      }
      break;
    case 13: 
      // Cancel needs the bound cache service. With no service it does nothing.
      if (this.audioCacheService != null) {
        this.audioCacheService.cancelDownload(getCurrentUri());
      }
      break;
    case 14: 
      startPlayback(PlayMode.STREAM);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast7404");
      break;
    case 15: 
      // Plays using the preference mode, so an uncached item may start a download instead of
      // streaming.
      startPlayback(this.playbackMode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast7404");
      break;
    case 16: 
      if (isCurrentTrackActive()) {
        pausePlayback();
      }
      break;
    case 17: 
      if (isCurrentTrackPlaying()) {
        startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      break;
    case 18: 
      if (isCurrentTrackPlaying())
      {
        // The service rewinds, and the saved progress of the playlist's current item is zeroed.
        // The seek bar is reset only when that item is the shown track.
        this.audioService.seekTo(0);
        if ((this.audioCacheService != null) && (this.playlist != null))
        {
          AudioItem trackInfo = this.playlist.getCurrentItem();
          if (trackInfo != null) {
            this.audioCacheService.setProgress(trackInfo.getUri(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackActive()))
        {
          this.seekBar.setProgress(0);
          setTimeCurrent("0:00");
        }
      }
      break;
    case 19: 
      if (this.audioCacheService != null)
      {
        this.audioCacheService.deleteItem(getCurrentUri());
      }
      else
      {
        Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", 
          null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
        startService(intent);
      }
      break;
    default: 
      result = super.onContextItemSelected(item);
      break;
    }
    return result;
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu != null)
    {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      // Only the header is set unless both the cache service and the playlist are present.
      if ((this.audioCacheService != null) && (this.playlist != null))
      {
        AudioItem currentItem = this.playlist.getItem(this.currentTrack);
        // Remote tracks that are not cached get download, cancel and stream entries. Local or
        // cached tracks fall through to the play entries below.
        if ((currentItem != null) && (currentItem.isRemote()) && (!this.audioCacheService.isCached(getCurrentUri())))
        {
          if ((downloadEnabled) && (isDownloadable(getCurrentUri())))
          {
            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
            addMenuItem(menu, 12, R.string.audio_context_menu_download);
          }
          if (isDownloading(getCurrentUri())) {
            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
          }
          String currentUri = getCurrentUri();
          boolean streamable = false;
          if (this.audioCacheService != null)
          {
            CacheStatus cacheStatus = this.audioCacheService.getStatus(currentUri);
            // Stream is offered only when the track is not already streaming, downloading,
            // downloaded, playing or paused.
            streamable = (cacheStatus != CacheStatus.STREAMING) && 
              (cacheStatus != CacheStatus.DOWNLOADING) && 
              (cacheStatus != CacheStatus.DOWNLOADED) && 
              (cacheStatus != CacheStatus.PLAYING) && 
              (cacheStatus != CacheStatus.PAUSED);
          }
          if (streamable) {
            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
          }
          if ((isCurrentTrackActive()) && (this.audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isCurrentTrackActive()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else if (this.audioService != null)
        {
          if ((!isCurrentTrackActive()) || (!this.audioService.isPlaying())) {
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
          }
          if ((isCurrentTrackActive()) && (this.audioService.isPlaying())) {
            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
          }
          if ((isCurrentTrackActive()) && ((this.audioService.isPlaying()) || (this.audioService.isPaused()))) {
            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
          }
        }
        else if ((!isCurrentTrackActive()) || (!this.audioService.isPlaying()))
        {
          addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
        // Rewind is offered whenever the seek bar is past zero, including a position restored from
        // the cache.
        if ((this.seekBar != null) && (this.seekBar.getProgress() > 0)) {
          addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        if (this.audioCacheService.isCached(getCurrentUri())) {
          addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
      }
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 0: 
      dialog = DialogFactory.createDialog(this);
      break;
    default: 
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    
    // The item references are kept so updateMenuItems, updateDownloadMenu and onPrepareOptionsMenu
    // can change their visibility later.
    this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    
    this.downloadItem = menu.findItem(R.id.download);
    this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
    this.deleteItem = menu.findItem(R.id.delete);
    if (this.shareEnabled)
    {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null)
      {
        ShareActionProvider sap = (ShareActionProvider)item.getActionProvider();
        sap.setShareHistoryFileName("share_history.xml");
        
        String shareString = "";
        String title = getTitle().toString();
        if (this.playlist != null)
        {
          AudioItem current = 
            this.playlist.getItem(this.currentTrack);
          if (current != null)
          {
            String episodeTitle = current.getTitle();
            String artist = current.getArtist();
            String album = current.getAlbum();
            String date = current.getDate();
            
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasDate = (date != null) && (date.length() > 0);
            // Builds "title (artist, album, date) uri". For example, with title "Ep 5", artist "A"
            // and no album or date, the text is "Ep 5 (A) " followed by the URI. Dates that do not
            // parse are left out.
            if ((hasArtist) || (hasAlbum) || (hasDate))
            {
              episodeTitle = episodeTitle + " (";
              if (hasArtist)
              {
                episodeTitle = episodeTitle + artist;
                if (hasAlbum) {
                  episodeTitle = episodeTitle + ", " + album;
                }
                if (hasDate)
                {
                  Date dt = DateParser.parse(date);
                  if (dt != null) {
                    episodeTitle = episodeTitle + ", " + DateUtils.formatDateTime(this, dt.getTime(), 524304);
                  }
                }
              }
              else if (hasAlbum)
              {
                episodeTitle = episodeTitle + album;
                if (hasDate)
                {
                  Date dt = DateParser.parse(date);
                  if (dt != null) {
                    episodeTitle = episodeTitle + ", " + DateUtils.formatDateTime(this, dt.getTime(), 524304);
                  }
                }
              }
              else if (hasDate)
              {
                Date dt = DateParser.parse(date);
                if (dt != null) {
                  episodeTitle = episodeTitle + DateUtils.formatDateTime(this, dt.getTime(), 524304);
                }
              }
              episodeTitle = episodeTitle + ")";
            }
            shareString = episodeTitle + " ";
            shareString = shareString + current.getUri();
          }
        }
        else
        {
          // Without a playlist the activity title is shared. With a playlist but no current item,
          // the shared text is empty.
          shareString = title;
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", 
          getString(R.string.listening_to, new Object[] { shareString }));
        
        sap.setShareIntent(intent);
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    // ActionBarHelper appends its own items, which the default case of onOptionsItemSelected hands
    // back to it.
    ActionBarHelper.addMenuItems(inflater, menu);
    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  protected void onDestroy()
  {
    LifecycleTracker.onDestroy(this);
    // The time updater is stopped so its repeating task does not outlive the activity.
    this.timeUpdater.stop();
    super.onDestroy();
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      
      this.backgroundImage = null;
    }
  }
  
  Runnable progressRunnable = new EpisodeProgressUpdater4(this);
  private ImageView backgroundImage;
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    if (intent != null)
    {
      setIntent(intent);
      
      // The playlist is replaced only when the manager has one. A missing TRACK_INDEX keeps the
      // shown track.
      Playlist currentPlaylist = 
        Podcast7404_PlaylistManager.getCurrentPlaylist();
      if (currentPlaylist != null) {
        this.playlist = currentPlaylist;
      }
      int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
      if (trackIndex != -1) {
        showTrack(trackIndex);
      }
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = true;
    switch (item.getItemId())
    {
    case R.id.stop: 
      if (isCurrentTrackPlaying()) {
        startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class));
      }
      break;
    case R.id.rewind: 
      if (isCurrentTrackPlaying())
      {
        this.audioService.seekTo(0);
        if ((this.audioCacheService != null) && (this.playlist != null))
        {
          AudioItem trackInfo = this.playlist.getCurrentItem();
          if (trackInfo != null) {
            this.audioCacheService.setProgress(trackInfo.getUri(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackActive()))
        {
          this.seekBar.setProgress(0);
          setTimeCurrent("0:00");
        }
      }
      break;
    case R.id.goto_current_track: 
      if (this.playlist != null)
      {
        // Jumps to the playlist's current index. -1 means nothing is current and only a toast is
        // shown.
        int currentTrack = this.playlist.getCurrentIndex();
        if (currentTrack != -1) {
          showTrack(currentTrack);
        } else {
          Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.download: 
      if (this.audioCacheService != null) {
        // Downloads from the options menu never autoplay, unlike the download-and-play context
        // item.
        this.audioCacheService.download(getCurrentUri(), false, false);
      } else {
        startService(
          new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", 
          null, getApplicationContext(), AudioCacheService.class).
          putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", 
          getCurrentUri()).putExtra(
          "com.mivorio.dev84358.app115045.extra.AUTOPLAY", false));
      }
      break;
    case R.id.cancel_download: 
      if (this.audioCacheService != null) {
        this.audioCacheService.cancelDownload(getCurrentUri());
      }
      break;
    case R.id.delete: 
      if (this.audioCacheService != null) {
        this.audioCacheService.deleteItem(getCurrentUri());
      } else {
        startService(
          new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", 
          null, getApplicationContext(), AudioCacheService.class).
          putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", 
          getCurrentUri()));
      }
      break;
    case R.id.preferences: 
      startActivity(new Intent(this, PodcastPreferences.class));
      break;
    default: 
      // result is false only when neither ActionBarHelper nor the superclass handles the item.
      if ((!ActionBarHelper.handleMenuItem(this, item)) && 
        (!super.onOptionsItemSelected(item))) {
        result = false;
      }
      break;
    }
    return result;
  }
  
  @Override
  protected void onPause()
  {
    LifecycleTracker.onPause(this);
    super.onPause();
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    switch (id)
    {
    case 0: 
      DialogFactory.prepareDialog(dialog);
      break;
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Recomputed each time the menu is shown. Go to current track is visible when the service has
    // this playlist and its current index is set and differs from the shown track.
    if (this.gotoCurrentTrackItem != null)
    {
      boolean active = false;
      if ((this.playlist != null) && (this.audioService != null))
      {
        active = this.playlist.isSameSource(this.audioService.getPlaylist());
        int currentTrackIndex = this.playlist.getCurrentIndex();
        
        boolean shouldShow = (active) && (currentTrackIndex != -1) && (currentTrackIndex != this.currentTrack);
        this.gotoCurrentTrackItem.setVisible(shouldShow);
      }
      else
      {
        this.gotoCurrentTrackItem.setVisible(false);
      }
    }
    // With downloads disabled, or without the cache service or a playlist, every download-related
    // item is hidden.
    if ((downloadEnabled) && (this.audioCacheService != null) && (this.playlist != null))
    {
      String currentUri = getCurrentUri();
      AudioItem currentItem = this.playlist.getItem(this.currentTrack);
      boolean currentDownloadable = (currentItem != null) && (currentItem.isRemote()) && (!this.audioCacheService.isCached(currentUri));
      if (this.downloadItem != null) {
        this.downloadItem.setVisible((currentDownloadable) && 
          (isDownloadable(currentUri)));
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible((currentDownloadable) && 
          (isDownloading(currentUri)));
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible((currentItem != null) && (currentItem.isRemote()) && 
          (this.audioCacheService.isCached(getCurrentUri())));
      }
    }
    else
    {
      if (this.downloadItem != null) {
        this.downloadItem.setVisible(false);
      }
      if (this.cancelDownloadItem != null) {
        this.cancelDownloadItem.setVisible(false);
      }
      if (this.deleteItem != null) {
        this.deleteItem.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle inState)
  {
    super.onRestoreInstanceState(inState);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    LifecycleTracker.onResume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    return super.onRetainNonConfigurationInstance();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Read back as currentTrack in onCreate.
    outState.putInt("Track", this.currentTrack);
  }
  
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleTracker.onStart(this);
    if (this.playlist == null)
    {
      this.playlist = 
        Podcast7404_PlaylistManager.getCurrentPlaylist();
      
      this.playlist = 
        Podcast7404_PlaylistManager.getCurrentPlaylist();
      
      Playlist test = this.playlist;
    }
    // The shown track is redrawn before the bind calls below, so it uses whatever service
    // references are held at that moment.
    if (this.playlist != null) {
      if (this.currentTrack != -1)
      {
        showTrack(this.currentTrack);
      }
      else
      {
        Intent intent = getIntent();
        if (intent != null)
        {
          int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
          if (trackIndex != -1) {
            showTrack(trackIndex);
          }
        }
      }
    }
    this.playbackMode = PodcastPreferences.getPlayMode(this);
    // The binding flag prevents a second bind while one is pending. The bind carries player type 2
    // and uses flag 1 (BIND_AUTO_CREATE).
    if ((!this.audioServiceBound) && (!this.audioServiceBinding))
    {
      this.audioServiceBinding = true;
      Intent e = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, getApplicationContext(), AudioService.class);
      e.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
      
      bindService(e, this.audioServiceConnection, 1);
    }
    if ((!this.cacheServiceBound) && (!this.cacheServiceBinding))
    {
      this.cacheServiceBinding = true;
      Intent i = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
      bindService(i, this.cacheServiceConnection, 1);
    }
    // Each receiver is created once per start. onStop unregisters it and sets it to null, so
    // registration and unregistration stay paired.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
      
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Podcast7404_Episode$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (this.fileDownloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
      
      filter.addCategory("android.intent.category.DEFAULT");
      this.fileDownloaderReceiver = new Podcast7404_Episode$FileDownloaderReceiver(this);
      if (this.fileDownloaderReceiver != null) {
        registerReceiver(this.fileDownloaderReceiver, filter);
      }
    }
    if (this.audioCacheReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
      
      filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
      
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioCacheReceiver = new Podcast7404_Episode$AudioCacheServiceReceiver(this);
      if (this.audioCacheReceiver != null) {
        registerReceiver(this.audioCacheReceiver, filter);
      }
    }
    updateSeekBar();
    Analytics.startSession(this, "Podcast Episode");
  }
  
  private Podcast7404_Episode$AudioServiceReceiver audioServiceReceiver;
  private Podcast7404_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  
  @Override
  protected void onStop()
  {
    super.onStop();
    if (this.audioCacheService != null) {
      // The cache is saved under the same file name that the cache receiver matches for LOADED.
      this.audioCacheService.startSaving("Podcast7404_cache.dat");
    } else {
      startService(
        new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", 
        null, getApplicationContext(), AudioCacheService.class).putExtra(
        "com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast7404_cache.dat"));
    }
    // Unbinding also covers a bind that is still pending, then clears the flags and references so
    // onStart binds again.
    if (this.audioServiceBound || this.audioServiceBinding)
    {
      unbindService(this.audioServiceConnection);
      this.audioServiceBound = false;
      this.audioServiceBinding = false;
      this.audioService = null;
    }
    if (this.cacheServiceBound || this.cacheServiceBinding)
    {
      unbindService(this.cacheServiceConnection);
      this.cacheServiceBound = false;
      this.cacheServiceBinding = false;
      this.audioCacheService = null;
    }
    if (this.audioServiceReceiver != null) {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.fileDownloaderReceiver != null) {
      unregisterReceiver(this.fileDownloaderReceiver);
      this.fileDownloaderReceiver = null;
    }
    if (this.audioCacheReceiver != null) {
      unregisterReceiver(this.audioCacheReceiver);
      this.audioCacheReceiver = null;
    }
    // The cached views are cleared, so the lazy lookups find them again after a restart.
    this.statusText = null;
    this.seekBar = null;
    
    LifecycleTracker.onStop(this);
    
    Analytics.endSession(this);
  }
  
  private ServiceConnection audioServiceConnection = 
    new EpisodeServiceConnection3(this);
  private ServiceConnection cacheServiceConnection = 
    new EpisodeCacheServiceConnection2(this);
  private Podcast7404_Episode$AudioCacheServiceReceiver audioCacheReceiver;
  private static ThemeHelper resourceLookup = 
    new ThemeHelper();
  
  final SeekBar getSeekBar()
  {
    if (this.seekBar == null) {
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    return this.seekBar;
  }
  
  final CacheStatus resolveStatus(String uri, CacheStatus defaultStatus)
  {
    // Falls back to defaultStatus when the cache reports NONE or is unbound. Example: a cached
    // episode that is playing shows DOWNLOADED rather than PLAYING.
    CacheStatus status = this.audioCacheService != null ? this.audioCacheService.getStatus(uri) : CacheStatus.NONE;
    if (status == CacheStatus.NONE) {
      status = defaultStatus;
    }
    return status;
  }
}
