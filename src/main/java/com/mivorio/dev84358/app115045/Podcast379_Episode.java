/*
 * Runs the screen for one podcast episode. It shows a track of the shared playlist, drives
 * playback through a bound audio service and downloads through a bound audio-cache service,
 * offering both in a context menu on the play controls and in an options menu. onStart fetches the
 * playlist, loads the track, binds both services and registers three broadcast receivers that call
 * back into package-visible members here; onStop saves the cache, unbinds and unregisters them.
 * currentTrackIndex is the shared key: getCurrentUri derives the URI from it, and each receiver
 * compares incoming URIs against that value.
 */
package com.mivorio.dev84358.app115045;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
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

/**
 * Plays back one podcast episode.
 */
public class Podcast379_Episode extends SherlockActivity {

   /**
    * Static and shared by every instance; it resolves the drawable id for the action bar's home
    * button in onCreate.
    */
   private static ThemeHelper styleResolver = new ThemeHelper();
   /**
    * Static, so it applies to every instance. It gates the download entries of the context menu,
    * and in onPrepareOptionsMenu it gates the download, cancel and delete items.
    */
   private static boolean downloadsEnabled = true;

   /**
    * Each receiver is non-null exactly between its registration in onStart and its unregistration
    * in onStop.
    */
   private Podcast379_Episode$AudioServiceReceiver audioServiceReceiver;
   private Podcast379_Episode$FileDownloaderReceiver fileDownloaderReceiver;
   private Podcast379_Episode$AudioCacheServiceReceiver audioCacheReceiver;
   /**
    * These hold items of the inflated options menu, kept so updateMenuItems and updateGotoMenuItem
    * can toggle them later. They stay null until onCreateOptionsMenu runs, and every toggle checks
    * for that.
    */
   private MenuItem gotoCurrentTrackItem;
   private MenuItem downloadItem;
   private MenuItem cancelDownloadItem;
   private MenuItem deleteItem;

   /**
    * Package-visible so the cache and downloader receivers can share its lazy lookup.
    */
   ProgressBar downloadProgress;
   private ImageView frostingView;

   SeekBar seekBar;

   private ImageButton playButton;
   private ImageButton pauseButton;
   private View buttonsView;

   TextView currentTimeText;
   private TextView totalTimeText;
   private TextView statusText;

   /**
    * -1 until onCreate resolves this screen's index. A negative result makes the action bar title
    * fall back to the app name.
    */
   int iconResId = -1;

   /**
    * Index into playlist of the track shown, with -1 meaning none. It survives recreation through
    * the "Track" key in the saved state.
    */
   int currentTrackIndex = -1;

   private boolean shareEnabled = false;

   /**
    * The services are null while unbound; onStop sets them back to null, and nearly every method
    * checks them before use.
    */
   Playlist playlist;
   AudioService audioService;
   AudioCacheService audioCache;

   /**
    * The Binding flags are set when a bind request is made. They keep onStart and
    * startPlaybackService from issuing a second request while one is pending, and onStop unbinds
    * if either flag is set.
    */
   boolean audioServiceBound;
   private boolean audioServiceBinding;
   boolean audioCacheBound;
   private boolean audioCacheBinding;

   /**
    * Replaced in onStart from the preferences; the context menu's plain play entry passes it to
    * playTrack.
    */
   PlayMode playerMode = PlayMode.STREAM;
 boolean cacheReady;

   /**
    * Created together with the activity, so tasks posted to it, such as the cache receiver's
    * delayed task, run on that thread.
    */
   final Handler handler = new Handler();

   /**
    * Set on the play and pause buttons in onCreate; updatePlayPauseButtons swaps between them on
    * the buttons container.
    */
   private Podcast379PlayClickListener playClickListener = new Podcast379PlayClickListener(this, (byte) 0);
   private Podcast379ControlClickListener pauseClickListener = new Podcast379ControlClickListener(this, (byte) 0);
   private ServiceConnection audioServiceConnection = new Podcast379ServiceConnection(this);
   private ServiceConnection audioCacheConnection = new Podcast379CacheServiceConnection(this);
   /**
    * Repeats the blink task. stopProgressAnimation starts it, and startProgressAnimation stops it.
    */
   private RepeatingTask loadingIndicator = new RepeatingTask(new Podcast379BlinkTask(this));
   /**
    * updateSeekBar posts this to the bar one second ahead while the player is playing.
    */
   Runnable progressUpdater = new Podcast379ProgressTask(this);

   /**
    * Looks the seek bar up once and keeps it in the field. onStop clears the field, so the next
    * call searches again.
    */
   final SeekBar getSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      return seekBar;
   }

   /**
    * Returns the cache's status for uri unless the cache is unbound or reports NONE, in which case
    * fallback is returned. For example, a DOWNLOADED track stays DOWNLOADED, while an uncached one
    * gets fallback.
    */
   final CacheStatus resolveStatus(String uri, CacheStatus fallback) {
      CacheStatus ret = CacheStatus.NONE;
      if (audioCache != null) {
         ret = audioCache.getStatus(uri);
      }

      return ret == CacheStatus.NONE ? fallback : ret;
   }

   /**
    * Makes index i the shown track and fills the title, position, date and description views. It
    * then restores the status, the saved position and the duration from the cache and the item,
    * refreshes the menus and, if the audio service is bound, mirrors its state. An index with no
    * playlist item changes nothing, including currentTrackIndex.
    */
   void loadTrack(int i) {
      if (playlist != null) {
         AudioItem audioItem = playlist.getItem(i);
         if (audioItem != null) {
            currentTrackIndex = i;

            String title = audioItem.getTitle();
            String caption = audioItem.getDescription();
            String date = "";

            // A parsable date is shown as an abbreviated span relative to now, with minute
            // resolution. An unparsable date is shown as its raw text.
            if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
               Date dateValue = DateParser.parse(audioItem.getDate());
               Date now = new Date();

               if (dateValue != null) {
                  date = DateUtils.getRelativeTimeSpanString(dateValue.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
               } else {
                  date = audioItem.getDate();
               }
            }

            TextView titleText = (TextView) findViewById(R.id.title_text);
            if (titleText != null) {
               titleText.setText(title);
            }

            TextView trackText = (TextView) findViewById(R.id.track_text);
            if (currentTrackIndex != -1 && playlist != null) {
               // Positions are shown 1-based. For example, index 0 of a 12-item playlist formats
               // x_of_y with 1 and 12.
               String trackNumber = getString(R.string.x_of_y, currentTrackIndex + 1, playlist.size());

               if (trackText != null) {
                  trackText.setText(trackNumber);
                  trackText.setVisibility(View.VISIBLE);
               }
            } else if (trackText != null) {
               trackText.setVisibility(View.GONE);
            }

            TextView dateText = (TextView) findViewById(R.id.date_text);
            if (date != null && date.length() > 0) {
               if (dateText != null) {
                  dateText.setText(date);
                  dateText.setVisibility(View.VISIBLE);
               }
            } else if (dateText != null) {
               dateText.setVisibility(View.GONE);
            }

            TextView descriptionText = (TextView) findViewById(R.id.description_text);
            if (descriptionText != null) {
               if (caption != null) {
                  descriptionText.setText(caption);
               } else {
                  descriptionText.setText(getString(R.string.no_description));
               }
            }

                  TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                  View artistLine = findViewById(R.id.artist_line);
                  TextView artistText = (TextView) findViewById(R.id.artist_text);

                  String artist = "";

                  if (artist.length() > 0) {
                     if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                     }

                     if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                     }

                     if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                     }
                  } else {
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
               

            // Both lookups use the cache, so the status and saved position are skipped while the
            // cache service is unbound.
            updateStatus(audioItem.getUri());
            updateSavedPosition(audioItem.getUri());

            // display the duration only if it is specified
            if (audioItem.getDuration() > 0) {
               setTotalTime(TimeFormatter.formatSeconds(audioItem.getDuration()));
               if (getSeekBar() != null) {
                  seekBar.setMax(audioItem.getDuration() * 1000);
               }
            }

            updateGotoMenuItem();
            updateMenuItems();

            // With the player bound, the screen copies its current state using the same steps as
            // the STATE_CHANGED handling in AudioServiceReceiver.
            if (audioService != null) {
               boolean isPlaying = audioService.isPlaying();
               updatePlayPauseButtons(isPlaying);

               PlaybackState state = audioService.getPlayerState();
               if (state == PlaybackState.Playing) {
                  updateSeekBar();
                  startProgressAnimation();
                  showStatus(resolveStatus(getCurrentUri(), CacheStatus.PLAYING));
               } else if (state == PlaybackState.Paused) {
                  stopProgressAnimation();
                  showStatus(CacheStatus.PAUSED);
               } else if (state == PlaybackState.Stopped) {
                  resetProgress();
                  startProgressAnimation();
                  showStatus(resolveStatus(getCurrentUri(), CacheStatus.STOPPED));
               } else if (state == PlaybackState.Preparing) {
                  startProgressAnimation();

                  // only display "Buffering..." if this is not a cached file
                  if (playlist != null) {
                     AudioItem currentItem = playlist.getItem(currentTrackIndex);
                     if (currentItem != null && currentItem.isRemote()) {
                        if (audioCache == null || !audioCache.isCached(currentItem.getUri())) {
                           setStatusText(getString(R.string.buffering));
                        }
                     }
                  }
               }
            }

            // The event category includes the activity title resolved from iconResId, and the
            // label is the track title.
            Analytics.trackEvent("Podcast (" +
               (ActionBarHelper.getActivityTitle(this, iconResId)) + ")", "Show Track", title);
         }
      }
   }

   /**
    * Sends the intent to the audio service and, when not yet bound, binds with the same intent.
    */
   void startPlaybackService(Intent playIntent) {
      startService(playIntent);

      // Binding is set before bindService, so onStop unbinds even if the connection has not
      // arrived yet.
      if (!audioServiceBound) {
         audioServiceBinding = true;
         bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      } else {
         // already bound: refresh the seek bar right away
         updateSeekBar();
      }
   }

   /**
    * Adds an entry only if no item with that id exists yet, so several calls for the same id add
    * it once.
    */
   private static void addMenuItem(ContextMenu menu, int id, int textResId) {
      if (menu.findItem(id) == null) {
         menu.add(0, id, 0, textResId);
      }
   }

   void showStatus(CacheStatus status) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }

      if (statusText != null) {
         // STOPPED and READY clear the status line; every other status shows its localized label.
         if (status != CacheStatus.STOPPED && status != CacheStatus.READY) {
            statusText.setText(status.getLabel(this));
         } else {
            statusText.setText("");
         }
      }
   }

   /**
    * Starts the shown track in one of several ways. Local files and assets play directly, and
    * cached remote items play from the cache. Uncached remote items stream when the mode is
    * STREAM, or else start a download-and-play when the status allows a download. Live streams and
    * invalid indexes do nothing, and remote items need the cache service bound.
    */
   void playTrack(PlayMode playerMode) {
      if (playlist != null && playlist.isValidIndex(currentTrackIndex)) {
         if (audioService != null) {
            // The service receives this playlist before the play intent, so the intent's
            // TRACK_INDEX indexes the same list; manual control is switched on too.
            audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);
         }

         AudioItem audioItem = playlist.getItem(currentTrackIndex);
         if (audioItem != null) {
            if (audioItem.isLocalFile() || audioItem.isAsset()) {
               Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
               playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
               playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

               // The seek-bar position is both sent as SEEK_TO and stored as the track's progress,
               // so playback starts where the bar shows. For example, after a rewind it starts
               // from 0.
               int seekProgress = getSeekProgress();
               playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekProgress);
               if (audioCache != null) {
                  audioCache.setProgress(audioItem.getUri(), seekProgress);
               }

               showStatus(CacheStatus.PLAYING);

               startPlaybackService(playIntent);
            } else if (!audioItem.isLiveStream() && audioItem.isRemote()) {
               if (audioCache != null) {
                  if (audioCache.isCached(audioItem.getUri())) {
                     Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
                     playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

                     int seekProgress = getSeekProgress();
                     playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekProgress);
                     audioCache.setProgress(audioItem.getUri(), seekProgress);

                     // When the service is already streaming this same file the status reads
                     // STREAMING; otherwise it reads PLAYING.
                     if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                        showStatus(CacheStatus.STREAMING);
                     } else {
                        showStatus(CacheStatus.PLAYING);
                     }

                     startPlaybackService(playIntent);
                  } else if (playerMode == PlayMode.STREAM) {
                     Intent playIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                     playIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", currentTrackIndex);
                     playIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);

                     int seekProgress = getSeekProgress();
                     playIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seekProgress);
                     audioCache.setProgress(audioItem.getUri(), seekProgress);

                     if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
                        showStatus(CacheStatus.PLAYING);
                     } else {
                        showStatus(CacheStatus.STREAMING);
                     }

                     startPlaybackService(playIntent);
                  } else if (isDownloadable(audioItem.getUri())) {
                     String uri = audioItem.getUri();

                     if (uri != null && uri.length() > 0) {
                        if (StorageUtils.isExternalStorageAvailable()) {
                           audioCache.setProgress(audioItem.getUri(), getSeekProgress());

                           // The third argument is true here, as in the download-and-play context
                           // entry; the plain download entry passes false. A false return means
                           // the download could not be started.
                           if (!audioCache.download(uri, false, true)) {
                              Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                           }
                        } else {
                           Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                        }
                     }
                  }
               } else {
                  // Remote items are not played without the cache service, because every route for
                  // them goes through it.
                  Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
               }
            }
         }
      }
   }

   /**
    * Shows whichever of play or pause applies, and points the container's click at the matching
    * listener so a tap anywhere on it toggles playback.
    */
   void updatePlayPauseButtons(boolean isPlaying) {
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }

      if (buttonsView == null) {
         buttonsView = findViewById(R.id.buttons);
      }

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
    * Returns false while the cache is unbound. Otherwise it returns false only for QUEUED,
    * DOWNLOADING, DOWNLOADED or PLAYING, so NONE, PAUSED, CANCELLED and ERROR allow a new
    * download.
    */
   private boolean isDownloadable(String uri) {
      boolean ret = false;

      if (audioCache != null) {
         CacheStatus status = audioCache.getStatus(uri);
         if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
            ret = true;
         }
      }

      return ret;
   }

   /**
    * True when the bound service plays from the same source as this screen's playlist, whatever
    * the track.
    */
   private boolean isPlaylistActive() {
      return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
   }

   private boolean isQueuedOrDownloading(String uri) {
      boolean ret = false;

      if (audioCache != null) {
         CacheStatus status = audioCache.getStatus(uri);
         if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
            ret = true;
         }
      }

      return ret;
   }

   /**
    * Narrows isPlaylistActive further: the service's track index must also be the shown one.
    */
   private boolean isCurrentTrackActive() {
      return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
   }

   final boolean isCurrentFile(String uri) {
      return uri != null && uri.length() > 0 && uri.equals(getCurrentUri());
   }

   /**
    * Pauses only when the player is on this screen's track. The cache status is set to PAUSED
    * before the PAUSE intent is sent.
    */
   final void pausePlayback() {
      if (audioService != null) {
         if (playlist != null && playlist.isSameSource(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex) {
            if (audioCache != null) {
               audioCache.setStatus(getCurrentUri(), CacheStatus.PAUSED);
            }

            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
         }
      }
   }

   final void setStatusText(String text) {
      if (statusText == null) {
         statusText = (TextView) findViewById(R.id.status_text);
      }

      if (statusText != null) {
         statusText.setText(text);
      }
   }

   /**
    * Returns 0 when the layout has no seek bar.
    */
   private int getSeekProgress() {
      return getSeekBar() != null ? seekBar.getProgress() : 0;
   }

   /**
    * Does nothing while the cache is unbound, leaving the previous status text in place.
    */
   final void updateStatus(String uri) {
      if (audioCache != null) {
         showStatus(audioCache.getStatus(uri));
      }
   }

   /**
    * Returns an empty string when there is no playlist or no item at currentTrackIndex. Every URI
    * check in this screen and its receivers rejects empty strings, so that case matches no
    * broadcast.
    */
   final String getCurrentUri() {
      String ret = "";

      if (playlist != null) {
         AudioItem toPlay = playlist.getItem(currentTrackIndex);
         if (toPlay != null) {
            ret = toPlay.getUri();
         }
      }

      return ret;
   }

   /**
    * Only a positive stored progress moves the bar; 0 leaves whatever the bar already showed.
    */
   final void updateSavedPosition(String uri) {
      if (audioCache != null) {
         int progress = audioCache.getProgress(uri);
         if (progress > 0 && getSeekBar() != null) {
            seekBar.setProgress(progress);
            setCurrentTime(TimeFormatter.formatMillis(progress));
         }
      }
   }

   /**
    * Does nothing until the options menu has been inflated.
    */
   final void updateGotoMenuItem() {
      if (gotoCurrentTrackItem != null) {
         boolean currentVisible = gotoCurrentTrackItem.isVisible();
         // Visible when the service plays this playlist but the playlist's current index is not
         // the shown track. For example, playing index 2 while showing index 4 makes it visible.
         boolean isVisible = audioService != null && currentTrackIndex != -1 && isPlaylistActive() && !(playlist != null && playlist.getCurrentIndex() == currentTrackIndex);

         if (currentVisible != isVisible) {
            gotoCurrentTrackItem.setVisible(isVisible);
            // The menu is redrawn only when visibility actually changes.
            invalidateOptionsMenu();
         }
      }
   }

   private void setTotalTime(String text) {
      if (totalTimeText == null) {
         totalTimeText = (TextView) findViewById(R.id.time_total);
      }

      if (totalTimeText != null) {
         totalTimeText.setText(text);
      }
   }

   /**
    * Recomputes the visibility of the download, cancel and delete items and invalidates the menu
    * once if any changed. The invalidation leads to onPrepareOptionsMenu, which sets the same
    * items again by its own rules.
    */
   final void updateMenuItems() {
      boolean needsInvalidate = false;

      // first determine if the track is cacheable
      if (audioCache != null && playlist != null) {
         String uri = getCurrentUri();
         AudioItem item = playlist.getItem(currentTrackIndex);
         // Cacheable means a remote item that is not yet in the cache, so a local or cached item
         // shows neither download nor cancel.
         boolean isCacheable = item != null && item.isRemote() && !audioCache.isCached(uri);

         if (downloadItem != null) {
            boolean currentDownloadVisible = downloadItem.isVisible();
            boolean downloadVisible = isCacheable && isDownloadable(uri);

            if (currentDownloadVisible != downloadVisible) {
               downloadItem.setVisible(downloadVisible);
               needsInvalidate = true;
            }
         }

         if (cancelDownloadItem != null) {
            boolean currentCancelVisible = cancelDownloadItem.isVisible();
            // Cancel here depends only on DOWNLOADING; onPrepareOptionsMenu also shows it for
            // QUEUED.
            boolean cancelVisible = isCacheable && audioCache != null && audioCache.getStatus(uri) == CacheStatus.DOWNLOADING;

            if (currentCancelVisible != cancelVisible) {
               cancelDownloadItem.setVisible(cancelVisible);
               needsInvalidate = true;
            }
         }

         if (deleteItem != null) {
            boolean currentDeleteVisible = deleteItem.isVisible();
            // Delete is independent of isCacheable: it shows for any remote item that is present
            // in the cache.
            boolean deleteVisible = item != null && item.isRemote() && audioCache.isCached(getCurrentUri());

            if (currentDeleteVisible != deleteVisible) {
               deleteItem.setVisible(deleteVisible);
               needsInvalidate = true;
            }
         }
      } else {
         // Without the cache or a playlist, all three items are hidden.
         if (downloadItem != null && downloadItem.isVisible()) {
            downloadItem.setVisible(false);
            needsInvalidate = true;
         }

         if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
            cancelDownloadItem.setVisible(false);
            needsInvalidate = true;
         }

         if (deleteItem != null && deleteItem.isVisible()) {
            deleteItem.setVisible(false);
            needsInvalidate = true;
         }
      }

      if (needsInvalidate) {
         invalidateOptionsMenu();
      }
   }

   /**
    * The view is looked up lazily, so until the first call currentTimeText stays null;
    * startProgressAnimation depends on that field.
    */
   final void setCurrentTime(String text) {
      if (currentTimeText == null) {
         currentTimeText = (TextView) findViewById(R.id.time_current);
      }

      if (currentTimeText != null) {
         currentTimeText.setText(text);
      }
   }

   /**
    * Zeroes the bar and the time text but not the progress stored in the cache.
    */
   final void resetProgress() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      if (seekBar != null) {
         seekBar.setProgress(0);
      }

      setCurrentTime("0:00");
   }

   /**
    * With the audio service bound, shows the live position and duration if the player is prepared
    * on this track, otherwise the position saved in the cache. It then re-attaches the seek
    * listener and syncs the buttons. While audioService is null it does nothing after the lookup.
    */
   final void updateSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null && audioService != null) {
         // The same test as isCurrentTrackActive: same playlist source and same track index.
         boolean currentTrackSelected = playlist != null && playlist.isSameSource(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrackIndex;
         // Values come from the player only when it is prepared and on this track, because its
         // position and duration belong to whatever it has loaded.
         if (audioService.isPrepared() && currentTrackSelected) {
            seekBar.setMax(audioService.getDuration());

            int position = audioService.getPosition();
            if (position > 0) {
               seekBar.setProgress(position);
               setCurrentTime(TimeFormatter.formatMillis(position));
            } else {
               seekBar.setProgress(0);
               setCurrentTime("0:00");
            }

            int duration = audioService.getDuration();
            if (duration > 0) {
               setTotalTime(TimeFormatter.formatMillis(duration));
            } else {
               setTotalTime("0:00");
            }

            if (audioService.isPlaying()) {
               // While playing, progressUpdater is queued on the bar one second later.
               seekBar.postDelayed(progressUpdater, 1000);
            }
         } else {
            // Fallback for a player that is unprepared or on another track: show the cache's saved
            // progress for the shown item, or 0.
            AudioItem item = null;
            if (playlist != null) {
               item = playlist.getItem(currentTrackIndex);
            }

            if (audioCache != null && item != null) {
               int progress = audioCache.getProgress(item.getUri());
               if (progress > 0) {
                  seekBar.setProgress(progress);
                  setCurrentTime(TimeFormatter.formatMillis(progress));
               } else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            } else {
               seekBar.setProgress(0);
            }
         }

         // A new listener is attached on every call; it replaces the previous one.
         seekBar.setOnSeekBarChangeListener(new Podcast379SeekBarListener(this));
         // The pause button shows only when the player is playing this screen's track.
         updatePlayPauseButtons(audioService.isPlaying() && currentTrackSelected);
      }
   }

   /**
    * Starts the loading indicator's repeating task; it is called when playback pauses.
    */
   final void stopProgressAnimation() {
      if (loadingIndicator != null) {
         loadingIndicator.start();
      }
   }

   /**
    * Stops the indicator and makes the current time visible. It does nothing until setCurrentTime
    * has looked up currentTimeText.
    */
   final void startProgressAnimation() {
      if (loadingIndicator != null && currentTimeText != null) {
         loadingIndicator.stop();
         currentTimeText.setVisibility(View.VISIBLE);
      }
   }

   /**
    * LifecycleTracker is told before finish closes the screen.
    */
   @Override
   public void onBackPressed() {
      LifecycleTracker.onBackPressed(this);
      finish();
   }

   /**
    * Ids 11 to 19 are the entries added in onCreateContextMenu; any other id goes to the
    * superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean ret = true;
      switch (item.getItemId()) {
         // Download and play: with the cache bound the request is made directly, otherwise it is
         // sent to the cache service as a DOWNLOAD intent with AUTOPLAY true.
         case 11: {
            if (audioCache != null) {
               audioCache.download(getCurrentUri(), false, true);
            } else {
               Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
               downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
               startService(downloadIntent);
            }

            Analytics.trackEvent("Podcast Episode", "Play", "Podcast379");
            break;
         }
         case 12: {
            if (audioCache != null) {
               audioCache.download(getCurrentUri(), false, false);
            } else {
               Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
               downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
               startService(downloadIntent);
            }

            break;
         }
         // Cancel works only through a bound cache; without one, nothing happens.
         case 13:
            if (audioCache != null) {
               audioCache.cancelDownload(getCurrentUri());
            }

            break;
         // Streams regardless of the play-mode preference.
         case 14:
            playTrack(PlayMode.STREAM);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast379");
            break;
         // Play follows the play mode read from the preferences in onStart.
         case 15:
            playTrack(playerMode);
            Analytics.trackEvent("Podcast Episode", "Play", "Podcast379");
            break;
         // Pause runs only for the active track; pausePlayback checks this again.
         case 16:
            if (isCurrentTrackActive()) {
               pausePlayback();
            }

            break;
         // Stop is sent whenever the service uses this playlist, even if it plays another track.
         case 17:
            if (isPlaylistActive()) {
               Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(intent);
            }

            break;
         // Rewind: seeks the service to 0 and clears the stored progress of the playlist's current
         // item, which can differ from the shown track. The bar resets only when the shown track
         // is the one playing.
         case 18:
            if (isPlaylistActive()) {
               audioService.seekTo(0);
               if (audioCache != null && playlist != null) {
                  AudioItem item1 = playlist.getCurrentItem();
                  if (item1 != null) {
                     audioCache.setProgress(item1.getUri(), 0);
                  }
               }

               if (getSeekBar() != null && isCurrentTrackActive()) {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }

            break;
         // Delete: with the cache bound it is done directly, otherwise a DELETE intent is sent to
         // the cache service.
         case 19:
            if (audioCache != null) {
               audioCache.deleteItem(getCurrentUri());
            } else {
               Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
               startService(intent);
            }

            break;
         default:
            ret = super.onContextItemSelected(item);
      }

      return ret;
   }

   /**
    * Inflates the layout, wires the play and pause clicks and context menus, and sets up the
    * action bar. The first track load relies on onStart, which fetches the playlist.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.podcast_episode_podcast379);

      Analytics.init(this);

      TextView statusText = (TextView) findViewById(R.id.status_text);
      if (statusText != null) {
         // If the parser throws IllegalArgumentException, the layout's text color is kept.
         try {
            statusText.setTextColor(ColorParser.parseColor("#bebebe"));
         } catch (IllegalArgumentException ignored) {
         }
      }

      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null) {
         playButton.setOnClickListener(playClickListener);
         registerForContextMenu(playButton);
      }

      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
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

      // iconResId is resolved once per instance; a negative index makes the title fall back to the
      // app name.
      if (iconResId == -1) {
         iconResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast379");
      }

      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setHomeButton(actionBar, true, styleResolver.getDrawableId(this, "button_grid"));

         if (iconResId >= 0) {
            ActionBarHelper.setTitle(actionBar, ActionBarHelper.getActivityTitle(this, iconResId));
         } else {
            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
         }
      }

      View frostingView = findViewById(R.id.background_frosting);
      if (frostingView != null) {
         frostingView.setBackgroundColor(0x7f333333);
      }

      // Restores the shown index saved in onSaveInstanceState; onStart then loads it, because a
      // saved index takes precedence there.
      if (savedInstanceState != null) {
         currentTrackIndex = savedInstanceState.getInt("Track");
         if (playlist != null && currentTrackIndex != -1) {
            loadTrack(currentTrackIndex);
         }
      }

      if (playlist != null && currentTrackIndex == -1) {
         Intent intent = getIntent();
         if (intent != null) {
            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            playlist = Podcast379_PlaylistManager.getCurrentPlaylist();
            loadTrack(trackIndex);
         }
      }
      // Hardware volume keys adjust music playback while this screen is in front.
      LifecycleTracker.onCreate(this);

      setVolumeControlStream(AudioManager.STREAM_MUSIC);
   }

   /**
    * Builds the entries only when both the cache service and a playlist are available. Uncached
    * remote items get download, cancel, stream, pause and stop as their status and the player
    * allow; other items get play, pause and stop. Rewind appears when the bar is past 0, and
    * delete appears when the file is cached.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      if (menu != null) {
         menu.setHeaderTitle(R.string.audio_context_menu_title);

         // first determine if the track is cacheable
         if (audioCache != null && playlist != null) {
            AudioItem item = playlist.getItem(currentTrackIndex);
            boolean isCacheable = item != null && item.isRemote() && !audioCache.isCached(getCurrentUri());

            if (isCacheable) {
               // Download entries also require the static downloadsEnabled switch and a status
               // that allows a new download.
               if (downloadsEnabled && isDownloadable(getCurrentUri())) {
                  addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                  addMenuItem(menu, 12, R.string.audio_context_menu_download);
               }

               if (isQueuedOrDownloading(getCurrentUri())) {
                  addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
               }

               String uri = getCurrentUri();
               CacheStatus status = CacheStatus.NONE;
               if (audioCache != null) {
                  status = audioCache.getStatus(uri);
               }

               // Streaming is offered unless the cache reports STREAMING, DOWNLOADING, DOWNLOADED,
               // PLAYING or PAUSED. For example, QUEUED or ERROR still allow it.
               boolean isStreamable = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING && status != CacheStatus.PAUSED;
               if (isStreamable) {
                  addMenuItem(menu, 14, R.string.audio_context_menu_stream);
               }

               // isCurrentTrackActive returns false while audioService is null, so audioService is
               // only dereferenced when it is bound.
               if (isCurrentTrackActive() && audioService.isPlaying()) {
                  addMenuItem(menu, 16, R.string.audio_context_menu_pause);
               }

               if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                  addMenuItem(menu, 17, R.string.audio_context_menu_stop);
               }
            } else if (audioService != null) {
               if (!isCurrentTrackActive() || !audioService.isPlaying()) {
                  addMenuItem(menu, 15, R.string.audio_context_menu_play);
               }

               if (isCurrentTrackActive() && audioService.isPlaying()) {
                  addMenuItem(menu, 16, R.string.audio_context_menu_pause);
               }

               if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                  addMenuItem(menu, 17, R.string.audio_context_menu_stop);
               }
            } else if (!isCurrentTrackActive() || !audioService.isPlaying()) {
               // Reached only with audioService null, so isCurrentTrackActive is false and play is
               // always added.
               addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }

            // Uses the field as-is, so rewind is missing if the bar has not been looked up since
            // onStop cleared it.
            if (seekBar != null && seekBar.getProgress() > 0) {
               addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
            }

            if (audioCache.isCached(getCurrentUri())) {
               addMenuItem(menu, 19, R.string.audio_context_menu_delete);
            }
         }
      }
   }

   /**
    * Dialog 0 is built and refreshed by DialogFactory; other ids go to the superclass.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog ret = null;
      switch (id) {
         case 0:
            ret = DialogFactory.createDialog(this);
            break;
         default:
            ret = super.onCreateDialog(id);
      }

      return ret;
   }

   /**
    * Keeps references to the toggled items for later updates. Share is configured only when
    * shareEnabled is set; otherwise its item is removed.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);
      gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
      downloadItem = menu.findItem(R.id.download);
      cancelDownloadItem = menu.findItem(R.id.cancel_download);
      deleteItem = menu.findItem(R.id.delete);
      if (shareEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
            // ShareActionProvider keeps its ranking of share targets in this history file.
            shareActionProvider.setShareHistoryFileName("share_history.xml");

            String text = "";
            String subject = getTitle().toString();
            if (playlist != null) {
               AudioItem item = playlist.getItem(currentTrackIndex);
               if (item != null) {
                  text = item.getTitle();

                  String artist = item.getArtist();
                  String album = item.getAlbum();
                  String date = item.getDate();
                  boolean hasArtist = artist != null && artist.length() > 0;
                  boolean hasAlbum = album != null && album.length() > 0;
                  boolean hasDate = date != null && date.length() > 0;

                  // Metadata goes in parentheses after the title, comma-separated in artist,
                  // album, date order, followed by the URI. For example, title T with artist A, no
                  // album and an unparsable date gives "T (A) uri".
                  if (hasArtist || hasAlbum || hasDate) {
                     text = text + " (";
                     if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                           text = text + ", " + album;
                        }

                        if (hasDate) {
                           Date dateObject = DateParser.parse(date);
                           if (dateObject != null) {
                              text = text + ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                           }
                        }
                     } else if (hasAlbum) {
                        text = text + album;
                        if (hasDate) {
                           Date dateObject = DateParser.parse(date);
                           if (dateObject != null) {
                              text = text + ", " + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                           }
                        }
                     } else if (hasDate) {
                        Date dateObject = DateParser.parse(date);
                        if (dateObject != null) {
                           text = text + DateUtils.formatDateTime(this, dateObject.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                     }

                     text = text + ")";
                  }

                  text = text + " ";
                  text = text + item.getUri();
               }
            } else {
               // Without a playlist the activity title is shared instead.
               text = subject;
            }

            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT",
                    getString(R.string.listening_to, text));
            shareActionProvider.setShareIntent(shareIntent);
         }
      } else {
         menu.removeItem(R.id.share);
      }

      // ActionBarHelper adds its own items after the episode menu.
      ActionBarHelper.addMenuItems(menuInflater, menu);
      return super.onCreateOptionsMenu(menu);
   }

   /**
    * The loading indicator is stopped so its repeating task does not outlive the screen.
    */
   @Override
   protected void onDestroy() {
      LifecycleTracker.onDestroy(this);
      loadingIndicator.stop();
      super.onDestroy();
      if (frostingView != null) {
         frostingView.setImageDrawable(null);
         frostingView.setBackgroundDrawable(null);
         frostingView = null;
      }
   }

   /**
    * Adopts the manager's current playlist when it has one, and loads the track named by
    * TRACK_INDEX. An intent without that extra keeps the shown track.
    */
   @Override
   protected void onNewIntent(Intent intent) {
      if (intent != null) {
         setIntent(intent);
         Playlist newPlaylist = Podcast379_PlaylistManager.getCurrentPlaylist();
         if (newPlaylist != null) {
            playlist = newPlaylist;
         }

         int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
         if (trackIndex != -1) {
            loadTrack(trackIndex);
         }
      }
   }

   /**
    * Handles the action bar items with the same service and cache calls as the context menu.
    * Unhandled ids go to ActionBarHelper first, then to the superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean ret = true;
      switch (item.getItemId()) {
         case R.id.stop:
            if (isPlaylistActive()) {
               Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null, getApplicationContext(), AudioService.class);
               startService(intent);
            }

            break;
         case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            break;
         case R.id.download:
            if (audioCache != null) {
               audioCache.download(getCurrentUri(), false, false);
            } else {
               Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
               downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
               downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
               startService(downloadIntent);
            }
            break;
         case R.id.cancel_download:
            if (audioCache != null) {
               audioCache.cancelDownload(getCurrentUri());
            }

            break;
         case R.id.goto_current_track:
            if (playlist != null) {
               // -1 means the playlist has no current track, which is reported with a toast.
               int activeTrackIndex = playlist.getCurrentIndex();
               if (activeTrackIndex != -1) {
                  loadTrack(activeTrackIndex);
               } else {
                  Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
         case R.id.rewind:
            if (isPlaylistActive()) {
               audioService.seekTo(0);
               if (audioCache != null && playlist != null) {
                  AudioItem item1 = playlist.getCurrentItem();
                  if (item1 != null) {
                     audioCache.setProgress(item1.getUri(), 0);
                  }
               }

               if (getSeekBar() != null && isCurrentTrackActive()) {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
            }

            break;
         case R.id.delete:
            if (audioCache != null) {
               audioCache.deleteItem(getCurrentUri());
            } else {
               Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
               intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", getCurrentUri());
               startService(intent);
            }

            break;
         default:
            // The superclass handles the item only if ActionBarHelper did not.
            if (!ActionBarHelper.handleMenuItem(this, item)) {
               ret = super.onOptionsItemSelected(item);
            }
      }

      return ret;
   }

   @Override
   protected void onPause() {
      LifecycleTracker.onPause(this);
      super.onPause();
   }

   /**
    * Dialog 0 is refreshed by DialogFactory each time before it is shown.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      switch (id) {
         case 0:
            DialogFactory.prepareDialog(dialog);
            break;
      }
   }

   /**
    * Runs each time the menu is prepared, including after invalidateOptionsMenu, and sets
    * visibility without comparing it to the current state.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      if (gotoCurrentTrackItem != null) {
         if (playlist != null && audioService != null) {
            boolean isActive = playlist.isSameSource(audioService.getPlaylist());
            int activeTrack = playlist.getCurrentIndex();
            // Go-to shows when the player uses this playlist and its current index is set but
            // differs from the shown one.
            gotoCurrentTrackItem.setVisible(isActive && activeTrack != -1 && activeTrack != currentTrackIndex);
         } else {
            gotoCurrentTrackItem.setVisible(false);
         }
      }

      // first determine if the track is cacheable
      if (downloadsEnabled && audioCache != null && playlist != null) {
         String uri = getCurrentUri();
         AudioItem item = playlist.getItem(currentTrackIndex);
         boolean isCacheable = item != null && item.isRemote() && !audioCache.isCached(uri);

         if (downloadItem != null) {
            downloadItem.setVisible(isCacheable && isDownloadable(uri));
         }

         if (cancelDownloadItem != null) {
            // Unlike updateMenuItems, cancel also shows while the download is only QUEUED.
            cancelDownloadItem.setVisible(isCacheable && isQueuedOrDownloading(uri));
         }

         if (deleteItem != null) {
            deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentUri()));
         }
      } else {
         if (downloadItem != null) {
            downloadItem.setVisible(false);
         }

         if (cancelDownloadItem != null) {
            cancelDownloadItem.setVisible(false);
         }

         if (deleteItem != null) {
            deleteItem.setVisible(false);
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   protected void onResume() {
      super.onResume();
      LifecycleTracker.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Stores the shown index under "Track", which onCreate reads back.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putInt("Track", currentTrackIndex);
   }

   /**
    * Loads the playlist and the track to show, reads the play mode, binds both services unless
    * they are bound or pending, registers the three receivers and syncs the seek bar. A
    * currentTrackIndex kept from before wins over the intent's TRACK_INDEX.
    */
   @Override
   protected void onStart() {
      super.onStart();
      LifecycleTracker.onStart(this);

      if (playlist == null) {
         playlist = Podcast379_PlaylistManager.getCurrentPlaylist();
         playlist = Podcast379_PlaylistManager.getCurrentPlaylist();
      }

      if (playlist != null) {
         if (currentTrackIndex != -1) {
            loadTrack(currentTrackIndex);
         } else {
            Intent intent = getIntent();
            if (intent != null) {
               int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
               if (trackIndex != -1) {
                  loadTrack(trackIndex);
               }
            }
         }
      }

      // Read on every start, so a preference changed while away applies on return.
      playerMode = PodcastPreferences.getPlayMode(this);

      // The audio service is bound with a START intent carrying player type 2. The Binding flag
      // blocks a second request before the connection arrives.
      if (!audioServiceBound && !audioServiceBinding) {
         audioServiceBinding = true;
         Intent startIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, getApplicationContext(), AudioService.class);
         startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
         bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
      }

      // The cache service is bound the same way, guarded by its own pair of flags.
      if (!audioCacheBound && !audioCacheBinding) {
         audioCacheBinding = true;
         Intent startIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
         bindService(startIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is created and registered only while its field is null. onStop unregisters
      // it and nulls the field, so each start-stop cycle registers it once.
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         audioServiceReceiver = new Podcast379_Episode$AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      if (fileDownloaderReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
         intentFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

         fileDownloaderReceiver = new Podcast379_Episode$FileDownloaderReceiver(this);
         if (fileDownloaderReceiver != null) {
            registerReceiver(fileDownloaderReceiver, intentFilter);
         }
      }

      if (audioCacheReceiver == null) {
         IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
         intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
         intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
         intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
         intentFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioCacheReceiver = new Podcast379_Episode$AudioCacheServiceReceiver(this);

         if (audioCacheReceiver != null) {
            registerReceiver(audioCacheReceiver, intentFilter);
         }
      }

      // updateSeekBar does nothing while audioService is still null.
      updateSeekBar();
      Analytics.startSession(this, "Podcast Episode");
   }

   /**
    * Saves the cache, unbinds both services, drops the service references, unregisters the
    * receivers and clears cached views so they are looked up again after a restart.
    */
   @Override
   protected void onStop() {
      super.onStop();

      // The save runs before unbinding, while audioCache may still be set. Without the reference,
      // the save is requested through a SAVE_CACHE intent with the same file name that the cache
      // receiver's LOADED check expects.
      if (audioCache != null) {
         audioCache.startSaving("Podcast379_cache.dat");
      } else {
         Intent saveIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
         saveIntent.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast379_cache.dat");
         startService(saveIntent);
      }

      // Unbinding also covers a pending request, then both flags are cleared so the next onStart
      // binds again.
      if (audioServiceBound || audioServiceBinding) {
         unbindService(audioServiceConnection);
         audioServiceBound = false;
         audioServiceBinding = false;
         audioService = null;
      }

      if (audioCacheBound || audioCacheBinding) {
         unbindService(audioCacheConnection);
         audioCacheBound = false;
         audioCacheBinding = false;
         audioCache = null;
      }

      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }

      if (fileDownloaderReceiver != null) {
         unregisterReceiver(fileDownloaderReceiver);
         fileDownloaderReceiver = null;
      }

      if (audioCacheReceiver != null) {
         unregisterReceiver(audioCacheReceiver);
         audioCacheReceiver = null;
      }

      // These views are looked up again on next use, via showStatus, setStatusText and getSeekBar.
      statusText = null;
      seekBar = null;
      LifecycleTracker.onStop(this);

      // Closes the analytics session that onStart opened.
      Analytics.endSession(this);
   }
}
