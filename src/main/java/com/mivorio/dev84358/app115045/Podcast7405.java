/*
 * Runs the podcast list screen: it shows a playlist, binds the playback and audio cache services
 * and registers four broadcast receivers in onStart, then releases all of them in onStop. The
 * playlist is built from resources or, when expandable, loaded or expanded by the playlist manager
 * service, which answers by broadcast. Lists pass between this screen, the manager and the episode
 * screen through the manager's static current playlist. Taps, buttons and both menus become
 * intents or calls to the services. Scroll and player state go to preferences, and dialog and
 * spinner state go to the saved bundle.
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

public class Podcast7405 extends SherlockListActivity implements View.OnClickListener {

    /**
     * This flag is static, so it applies to every instance. When it is false, the long-press menu
     * leaves out download and download-and-play for remote items that are not cached.
     */
    static boolean showDownloadOptions = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not known yet. onCreate fills it from ActionBarHelper, and it then selects the
     * action bar theme and the title used as fallback share text.
     */
    int themeIndex = -1;
    /**
     * Holds at most one cache refresh task. The cache receiver cancels the old task before
     * starting another, and onStop cancels and clears it.
     */
    CacheRefreshTask4 cacheLoadTask;
    /**
     * List scroll state taken from the saved bundle. onResume applies it once and then clears it,
     * so later resumes do not jump back.
     */
    private Parcelable listState;
    /**
     * The list being shown. Playlist manager broadcasts replace it and the receivers read it, so
     * it can be null until loading finishes.
     */
    Playlist playlist;
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * The bound playback service. It is null until the service connection supplies it and is
     * cleared in onDestroy, so callers check it before use.
     */
    AudioService audioService;

    private Toast toast = null;
    /**
     * serviceBound and serviceStartRequested together keep bindService from being called twice.
     * startPlayerService binds only when both are false, and onStop unbinds when either is true
     * and then resets both.
     */
    boolean serviceBound = false;
    private boolean serviceStartRequested = false;
    /**
     * These three flags gate context menu groups 1, 2 and 3 in onContextItemSelected.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Adds the share item to each long-press menu and gates how group 4 is handled.
     */
    private boolean shareEnabled = true;
    /**
     * When true, the share item gets a ShareActionProvider; when false, the item is removed from
     * the options menu.
     */
    private boolean shareProviderEnabled = false;
    boolean pendingFlag = false;
	/**
	 * A Handler on the creating thread. onPrepareDialog posts its track-info error runnables
	 * through it, so they run after the prepare call has returned.
	 */
	private final Handler handler = new Handler();
    /**
     * Added to each list position before the playlist is indexed, so list row N maps to playlist
     * item N + listOffset.
     */
    private int listOffset;
    private int displayRotation = -1;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * The last text given to setTrackTitle. It is saved and restored, so it reappears after the
     * activity is recreated.
     */
    private String statusText;
    AudioCacheMap playlistLoader;
    AudioCacheService audioCacheService;
    boolean audioCacheBound;
    /**
     * Set when onStart calls bindService for the cache service. Together with audioCacheBound, it
     * stops a second bind and decides whether onStop unbinds.
     */
    private boolean audioCacheBinding;
    SeekBar progressBar;
    TextView timeCurrentView;

    private Podcast7405$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast7405$AudioServiceReceiver audioServiceReceiver;
    private Podcast7405$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast7405$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows the spinner once the item is there.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the options menu keeps the refresh item. It follows playlistExpandable when
     * set in onCreate and is restored from the bundle.
     */
    private boolean needRefreshAction;

    /**
     * When true, and the list is shown while the service is idle or paused on another list,
     * refreshListAdapter starts track 0. onCreate clears it.
     */
    boolean restorePending;

    /**
     * The same connection objects are passed to bindService in onStart, startPlayerService and
     * playTrack, and to unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection5(this);
    private ServiceConnection audioCacheConnection = new CacheServiceConnection6(this);

    private RepeatingTask expandCallback = new RepeatingTask(new ToggleVisibilityRunnable2(this));
    Runnable updateRunnable = new PlaybackProgressRunnable(this);
	private boolean playlistExpandable;
	
	/**
	 * Track-info dialog state. It survives recreation through the saved bundle, and
	 * onPrepareDialog shows it in dialog 2.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched. It is set before showDialog(3) and read when that
     * dialog is prepared.
     */
    AudioItem trackInfoItem;
    /**
     * The running info task, kept so onDestroy can cancel it and clear it.
     */
    Cancellable infoLoadingTask;
	private View trackInfoView;
    
    public Podcast7405() {

    }

    /**
     * Builds "title (artist, album, date) location" and wraps it in R.string.listening_to. Missing
     * parts are left out together with their comma. For example, title "Ep 5" and album "Show",
     * with no artist or year, gives "Ep 5 (Show) " plus the location. With no title, only a
     * non-empty location is used. A null item gives an empty string.
     */
    private String describeItem(AudioItem item) {
        String result = "";
        if (item != null) {
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getDate();
                boolean bHaveArtist = (artist != null) && (artist.length() > 0);
                boolean bHaveAlbum = (album != null) && (album.length() > 0);
                boolean bHaveYear = (year != null) && (year.length() > 0);

                result = title;
                if (bHaveArtist || bHaveAlbum || bHaveYear) {
                    result += " (";
                    if (bHaveArtist) {
                        result += artist;
                        if (bHaveAlbum) result += ", " + album;
                        if (bHaveYear) result += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    } else if (bHaveAlbum) {
                        result += album;
                        if (bHaveYear) result += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    } else if (bHaveYear) {
                        result += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
                    }
                    result += ")";
                }
                
                if (result.length() > 0) {
                    result += " ";
                }
                result += item.getUri();
            } else {
                String location = item.getUri();
                if (location != null && location.length() > 0) {
                    result = item.getUri();
                }
            }
        }
        // The text is wrapped only when it is non-empty. Callers check for length 0 and use the
        // activity title instead.
        return (result.length() > 0) ? getString(R.string.listening_to, result) : result;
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
     * Handles the transport buttons. Play, pause and stop go to the playback service as intents.
     * Previous and next go to the service only when it plays this list; otherwise they just move
     * this list's current index and redraw the rows.
     */
    @Override
    public void onClick(View src) {
        if (src != null) {
                int id = src.getId();

                if (id == R.id.play) {
                    // PLAY
                    if (audioService != null) {
                        // The playlist is handed over and applied before the PLAY intent, so
                        // TRACK_INDEX refers to this list. With no playlist, index 0 is sent.
                        audioService.setPlaylist(playlist);
                        audioService.applyPlaylist();

                        // The action string comes from the service instance and the intent targets
                        // its class, so the command goes through startService and not through the
                        // binding.
                        Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        if (playlist != null) {
                            i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", playlist.getCurrentIndex());
                        } else {
                            i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", 0);
                        }
                        i.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                        startService(i);
                        Analytics.trackEvent("Podcast", "Play", "Podcast7405");
                    }
                } else if (id == R.id.pause) {
                    // PAUSE
                    if (audioService != null) {
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                } else if (id == R.id.stop) {
                    // STOP
                    if (audioService != null) {
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                } else if (id == R.id.prev) {
                    // PREV
                    if (isPlayingThisPlaylist()) {
                        Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(i);
                    } else {
                        if (playlist != null) {
                            playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (id == R.id.next) {
                    // NEXT
                    if (isPlayingThisPlaylist()) {
                        Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(i);
                    } else {
                        if (playlist != null) {
                            playlist.moveToNext(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (id == R.id.indicator_shuffle_box) {
                    // SHUFFLE
					PlayOrder po = getPlayOrder();
					if (po == PlayOrder.SEQUENTIAL) po = PlayOrder.SHUFFLE;
					else po = PlayOrder.SEQUENTIAL;
				} else if (id == R.id.indicator_repeat_box) {
                        // REPEAT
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
     * Applies the mode to the service and to the playlist, then stores its name under REPEAT_MODE
     * in the SoundBoardActivity preferences file. One Toast is reused, so quick taps replace its
     * text instead of queueing new toasts. A null or empty text shows nothing; the options-menu
     * repeat items rely on that.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastString) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastString);
                toast.show();
            }
        }
    }

    /**
     * The item id is the row's list position and the group id chooses the action;
     * onCreateContextMenu sets both. Adding listOffset turns the row position into a playlist
     * index. The groups are: 1 to 3 for the ringtone types, 4 share, 6 info, 11 download and play,
     * 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind and 19
     * delete. An id of -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        final int offset = item.getItemId();

        if (offset != -1) {
            final int pos = offset + listOffset;

            handled = true;

            switch (item.getGroupId()) {

                case 1:
                    if (ringtoneEnabled)
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationSoundEnabled)
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmSoundEnabled)
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    if (shareEnabled) {
                            Intent i = null;
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(pos);
                                if (audioItem != null) {
                                    String text = describeItem(audioItem);
                                    // describeItem returns empty text when the item has neither a
                                    // title nor a location, so the activity title is used instead.
                                    if (text.length() == 0) {
                                        text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
                                    }
                                    i = new Intent(android.content.Intent.ACTION_SEND);
                                    i.setType("text/plain");
                                    i.putExtra(Intent.EXTRA_TEXT, text);
                                } else {
                                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (i != null) {
                                this.startActivity(i);
                            }
                    }
                    break;

                case 6:
                    // SHOW INFO
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            // showDialog(3) shows the progress dialog, and onPrepareDialog starts
                            // the info task from trackInfoItem.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11://download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        // Only remote items that are not live streams can be downloaded. When the
                        // cache service is bound it is called directly. Otherwise the same request
                        // goes out as an intent with AUTOPLAY true, and the cache receiver starts
                        // playback when the DOWNLOADED or ALREADY_IN_CACHE broadcast comes back.
                        if ((audioItem != null) && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(audioItem.getUri(), false, true);
                                } else {
                                    Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", audioItem.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                                    startService(cacheIntent);
                                }
                            Analytics.trackEvent("Podcast", "Play", "Podcast7405");
                        }
                    }
                    break;

                case 12://download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if ((audioItem != null) && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                // Same as download-and-play, but AUTOPLAY is false, so the cache
                                // receiver does not start playback when the download finishes.
                                Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, 
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case 13://cancel download
                    // Cancelling needs the bound cache service; unlike download and delete, there
                    // is no intent fallback.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                case 14://stream
                    // Stream and play both go through playTrack, which resumes from the cache's
                    // saved progress when there is any.
                    playTrack(pos);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7405");
                    break;

                case 15: //play
                    playTrack(pos);
                    Analytics.trackEvent("Podcast", "Play", "Podcast7405");
                    break;

                case 16: //pause
                    // Pause and stop act only on the row the service is currently on, and only
                    // when the service plays this same list.
                    if ((audioService != null) && (playlist != null) && playlist.isSameSource(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos)) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;

                case 17: //stop
                    if ((audioService != null) && (playlist != null) && playlist.isSameSource(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos)) {
                        audioService.applyPlaylist();
                        audioService.setManualControl(true);
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    break;

                case 18: //rewind
                    if ((audioService != null) && (playlist != null)) {
                        // For the playing row, the service seeks to 0 and the cache's saved
                        // progress is reset. For any other row, only the saved progress is reset,
                        // so a later playTrack sends SEEK_TO 0. The rows are redrawn only when
                        // something changed.
                        boolean playingThisTrack = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(pos);

                        boolean redisplay = false;
                        if (playingThisTrack) {
                            audioService.applyPlaylist();
                            audioService.setManualControl(true);
                            audioService.seekTo(0);
                            redisplay = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(pos), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUriAt(pos), 0);
                                redisplay = true;
                            }
                        }
                        if (redisplay) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                                if (audioCacheService != null) {
                                    // Deleting falls back to a DELETE intent when the cache
                                    // service is not bound; the DELETED broadcast then shows a
                                    // toast in the cache receiver.
                                    audioCacheService.deleteItem(audioItem.getUri());
                                } else {
                                    Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, 
                                            getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", audioItem.getUri());
                                    startService(cacheIntent);
                                }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

        /*
         * (non-Javadoc)
         * 
         * @see android.app.Activity#onCreate(android.os.Bundle)
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The layout and the list's context menu are set up before the playlist exists. The
            // playlist arrives either in this method or later through a playlist manager
            // broadcast.
            super.onCreate(savedInstanceState);

            // Set up the content view and register to receive events on the list

            setContentView(R.layout.audio_list);
            Analytics.init(this);

            // themeIndex starts at -1, so this lookup runs once per instance.
            if (themeIndex == -1) {
                themeIndex = ActionBarHelper.getActivityIndex(this);
            }

            ActionBar bar;
            bar = getSupportActionBar();
            if (bar != null) {
                ActionBarHelper.setHomeButton(bar, false, themeHelper.getDrawableId(this, "button_grid"));
                ActionBarHelper.applyTheme(this, bar, themeIndex);
            }

            ListView listView = getListView();
            registerForContextMenu(listView);
            View frostingView = findViewById(R.id.background_frosting);
            if (frostingView != null) {
                frostingView.setBackgroundColor(0x7f333333);
            }

            // Restores the track-info and refresh-spinner state that onSaveInstanceState wrote;
            // the keys must match the ones used there.
            if (savedInstanceState != null) {
                showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
                trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
                trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
                trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
                trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
                trackInfoYear = savedInstanceState.getString("TrackInfoYear");
                trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
                trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
                trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
                statusText = savedInstanceState.getString("StatusText");
                if (statusText != null)
                    setTrackTitle(statusText);
                refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
                needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
                playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            }

            restorePending = false;

    		// There are three paths. If the manager is already loading or expanding, this only
    		// waits for its broadcast and shows the spinner while it expands. An expandable
    		// playlist is loaded from its saved file with a max age of 86400000 ms, or 0 while a
    		// track-info dialog is open or pending. Otherwise the list is built from resources and
    		// shown at once.
    		if (Podcast7405_PlaylistManager.isLoadingOrExpanding(this)) {
    			if (savedInstanceState == null) {
    				// On a fresh start with a busy manager, expandability is read from resources
    				// here. After recreation it already came from the bundle.
    				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7405_track_types, R.array.Podcast7405_track_files);
    				needRefreshAction = playlistExpandable;
    			}
    			if (Podcast7405_PlaylistManager.isExpanding(this))
    				showRefreshProgress();
    		} else {
    			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7405_track_types, R.array.Podcast7405_track_files);
    			if (playlistExpandable) {
    				needRefreshAction = true;
    	            long expirationMillis = 86400000L; // 1 day
    				if (showingTrackInfo || trackInfoItem != null)
    					expirationMillis = 0L;
    				loadPlaylistWithMaxAge(expirationMillis);
    			} else {
    				// A playlist that cannot be expanded is built from the resource arrays right
    				// here, so no manager broadcast is involved.
    				playlist = new PlaylistExpander(this)
    							.setName("Podcast7405/podcast_playlist_115045_84358_7405")
    							.loadResources(this, R.array.Podcast7405_track_files, R.array.Podcast7405_track_titles, R.array.Podcast7405_track_descriptions, R.array.Podcast7405_track_types)
    							.setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7405_Episode").build();
    				refreshListAdapter(listView);
    			}
    		}

            // The hardware volume keys control the music stream while this screen is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
            AdHelper.init(this);

            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // displayRotation stays -1 when there is no default display.
            if (display != null)
                displayRotation = display.getRotation();

        }

    /**
     * Builds the long-press menu for a row. Each item uses info.position, the row and not the
     * playlist index, as its id so onContextItemSelected can add listOffset again. If the row has
     * no valid playlist index, nothing is added. If the cache service is not bound, only the share
     * item is added.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPos = info.position;
        int pos = listPos + listOffset;

        if ((playlist != null) && playlist.isValidIndex(pos)) {
			AudioItem audioItem = playlist.getItem(pos);
        	if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
        	} else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	
            if (audioCacheService != null) {
        		// Items that are local, not remote, null or already cached get player controls.
        		// Remote items that are not cached get download and stream controls instead.
        		if ((audioItem == null) || !audioItem.isRemote()
        				|| audioItem.isLocalFile()
        				|| audioCacheService.isCached(audioItem.getUri())) {

                    boolean isPlayingThisSong = (audioService != null) && playlist.isSameSource(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
                    PlaybackState ps = playlist.getPlayerState();
                    
                    // Play is offered unless this row is the one playing right now, and the state
                    // is read from the playlist. Example: when this row is current in the
                    // service's list and the state is Paused, the menu shows play and stop, plus
                    // rewind if the service position is above 0.
                    if (!isPlayingThisSong || (ps != PlaybackState.Playing)) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }
                    if (isPlayingThisSong) {
                        if ((ps == PlaybackState.Playing) || (ps == PlaybackState.Preparing)) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (ps != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null) {
                            if (audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        // For other rows, rewind depends on the cache's saved progress, which
                        // group 18 resets to 0.
                        boolean showRewind = audioCacheService.getProgress(audioItem.getUri()) > 0;
                        if (showRewind) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    if ((audioItem != null) && audioCacheService.isCached(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
        		} else {
        			if (showDownloadOptions) {
                        String path = audioItem.getUri();
                        CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(path) : null;
                        // Download is offered only when the cache does not report the item as
                        // queued, downloading, downloaded or playing. Download-and-play is also
                        // left out while the item is streaming.
                        boolean showDownload = (audioCacheService != null) && (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
        				if (showDownload) {
                            status = audioCacheService.getStatus(audioItem.getUri());
                            if (status != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                        	menu.add(12, info.position, 0, R.string.audio_context_menu_download);
        				}
        			}

                    String path = audioItem.getUri();
                    // Cancel appears only while the cache reports DOWNLOADING.
                    boolean showStopDownload = (audioCacheService != null) && audioCacheService.getStatus(path) == CacheStatus.DOWNLOADING;
                    if (showStopDownload) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    
                    path = audioItem.getUri();
                    CacheStatus status = audioCacheService != null ? audioCacheService.getStatus(path) : null;
                    // Unlike download, stream stays available for a QUEUED item, but not for an
                    // item that is already STREAMING.
                    boolean showStreamItem = (audioCacheService != null) && (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
        			if (showStreamItem) {
        				menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
        			}

                    boolean isPlayingThisSong = (audioService != null) && playlist.isSameSource(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
        			// For remote items, pause and stop follow the service's isPlaying and
        			// isPaused, not the playlist's player state as in the branch above.
        			if (isPlayingThisSong && audioService.isPlaying()) {
		                menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		            }

                    if (isPlayingThisSong && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        if (audioService != null) {
                            if (audioService.getPosition() > 0) {
                                menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    } else {
                        boolean showRewind = audioCacheService.getProgress(audioItem.getUri()) > 0;
                        if (showRewind) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
        		}
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 2 is the track-info dialog, and dialog 3 is the
     * spinner shown while the info loads; cancelling it goes to
     * CancelMetadataTaskOnCancelListener. Managed dialogs are created once here and then prepared
     * again by onPrepareDialog on each show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case 0:
                result = DialogFactory.createDialog(this);
                break;

            case 2: {
            	LayoutInflater mInflater = LayoutInflater.from(this);
                View trackInfoView = mInflater.inflate(R.layout.audio_track_info, null);
                // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                this.trackInfoView = trackInfoView;
                AlertDialog.Builder b = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this))
                        .setOnCancelListener(new ClearFlagOnCancelListener(this));

                return b.create();
            }

            case 3: {
                ProgressDialog pd = new ProgressDialog(this);
                result = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelMetadataTaskOnCancelListener(this));
                
                return result;
            }

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater infl = getSupportMenuInflater();
        infl.inflate(R.menu.podcast_list_options_menu, menu);
        // The share provider gets a fresh intent only when the menu is built. With the provider
        // off, the share item is removed, and onOptionsItemSelected builds the intent when the
        // item is tapped.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.addMenuItems(infl, menu);
        
        // refreshMenuItem is kept so showRefreshProgress and hideRefreshProgress can swap its
        // action view. A spinner requested earlier through refreshInProgress is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info task and drops the references to the service and the album art drawables;
     * unbinding happens in onStop.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        super.onDestroy();

        AudioService audioService  = this.audioService;
        
    	if (infoLoadingTask != null) {
            infoLoadingTask.cancel(true);
            infoLoadingTask = null;
    	}
    	trackInfoItem = null;
        this.audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
 		   albumArtView.setBackgroundDrawable(null);
 		   albumArtView = null;
        }
    }

    /**
     * Opens the episode screen for the tapped row. Only the index travels in the intent as
     * TRACK_INDEX; the playlist itself goes through the static
     * Podcast7405_PlaylistManager.setCurrentPlaylist. CLEAR_TOP brings back an existing episode screen in
     * the task instead of stacking a new one.
     */
    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        int index = position + listOffset;

        if (index >= 0) {
            Intent показано = new Intent(this, Podcast7405_Episode.class);
            показано.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            показано.putExtra("TRACK_INDEX", index);
            Podcast7405_PlaylistManager.setCurrentPlaylist(playlist);
            LifecycleTracker.execute(this, new StartActivityTask(this, показано));
        }

        super.onListItemClick(lv, v, position, id);
    }

    /**
     * The menu repeat items pass null text, so they show no toast. Without a playlist they leave
     * handled false, and the item falls through to the helpers below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = false;
            switch (item.getItemId()) {
                case R.id.stop:
                    // STOP
                    if (audioService != null) {
                        Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(i);
                    }
                    handled = true;
                    break;

                case R.id.preferences:
                    startActivity(new Intent(this, PodcastPreferences.class));
                    handled = true;
                    break;

                case R.id.refresh:
                    // Scroll position and player state are saved before the EXPAND, so
                    // refreshListAdapter can bring the list back to the same spot when the result
                    // arrives.
                    savePlaybackState();
                    expandPlaylist();

                    Analytics.trackEvent("Podcast", "Refresh", "Podcast7405");
                    Analytics.trackEvent("Podcast", "Refresh", null);
                    handled = true;
                    break;

                case R.id.share: {
                    Intent sendIntent = buildShareIntent();
                    startActivity(sendIntent);
                    handled = true;
                    break;
                }

                case R.id.shuffle_mode_on:
                    PlayOrder playOrder = PlayOrder.SHUFFLE;
                    break;

                case R.id.shuffle_mode_off:
                    playOrder = PlayOrder.SEQUENTIAL;
                    break;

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

                case R.id.goto_current_track:
                    // Opens the episode screen at the current track only when the service plays
                    // this list's source and the list has a current index. onPrepareOptionsMenu
                    // uses the same test to hide the item.
                    int currentTrack = -1;
                    if ((playlist != null) && (audioService != null)) {
                        boolean playingThisPlaylist = playlist.isSameSource(audioService.getPlaylist());
                        currentTrack = playlist.getCurrentIndex();
                        if (playingThisPlaylist && (currentTrack != -1)) {
                            Intent показано = new Intent(this, Podcast7405_Episode.class);
                            показано.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            показано.putExtra("TRACK_INDEX", currentTrack);
                            Podcast7405_PlaylistManager.setCurrentPlaylist(playlist);
                            // Unlike a row tap, this starts the episode screen directly and not
                            // through LifecycleTracker.execute.
                            startActivity(показано);
                        } else {
                            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                    handled = true;
                    break;
            }

            // Items not handled here go to ActionBarHelper and then to the superclass; true is
            // returned if any of them took the item.
            if (!handled && !ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
                return false;
            }
            return true;
        }
	
    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
        // The list scroll and player state go to this activity's preferences every time the screen
        // leaves the foreground.
        savePlaybackState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

    	// Fills the track-info dialog from the trackInfo fields. Artist, album, year, shoutcast
    	// and description each have a heading, a line and a text view. All three are shown when
    	// the value is non-empty and hidden otherwise. A missing title shows track_has_no_title
    	// instead.
    	if (id == 2) {
    		if (showingTrackInfo && trackInfoView != null) {
    			TextView textView;
    			textView = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
    			}
    			
    			View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View trackInfoArtistLine = trackInfoView.findViewById(R.id.artist_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
    				if (trackInfoArtistHeading != null) trackInfoArtistHeading.setVisibility(View.VISIBLE);
    				if (trackInfoArtistLine != null) trackInfoArtistLine.setVisibility(View.VISIBLE);
        			if (textView != null) {
        				textView.setText(trackInfoArtist);
        				textView.setVisibility(View.VISIBLE);
        			}
    			} else {
                    if (trackInfoArtistHeading != null) trackInfoArtistHeading.setVisibility(View.GONE);
                    if (trackInfoArtistLine != null) trackInfoArtistLine.setVisibility(View.GONE);
        			if (textView != null) textView.setVisibility(View.GONE);
    			}
    			
    			View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
    				if (trackInfoAlbumHeading != null) trackInfoAlbumHeading.setVisibility(View.VISIBLE);
    				if (trackInfoAlbumLine != null) trackInfoAlbumLine.setVisibility(View.VISIBLE);
        			if (textView != null) {
        				textView.setText(trackInfoAlbum);
        				textView.setVisibility(View.VISIBLE);
        			}
                    } else {
                        if (trackInfoAlbumHeading != null) trackInfoAlbumHeading.setVisibility(View.GONE);
                        if (trackInfoAlbumLine != null) trackInfoAlbumLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }

                    View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (trackInfoYearHeading != null) trackInfoYearHeading.setVisibility(View.VISIBLE);
                            if (trackInfoYearLine != null) trackInfoYearLine.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (trackInfoYearHeading != null) trackInfoYearHeading.setVisibility(View.GONE);
                            if (trackInfoYearLine != null) trackInfoYearLine.setVisibility(View.GONE);
                            if (textView != null) textView.setVisibility(View.GONE);
                        }

                        View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View trackInfoShoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                                if (trackInfoShoutcastHeading != null) trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
                                if (trackInfoShoutcastLine != null) trackInfoShoutcastLine.setVisibility(View.VISIBLE);
                                if (textView != null) {
                                    textView.setText(trackInfoShoutcast);
                                    textView.setVisibility(View.VISIBLE);
                                }
                        } else {
                            if (trackInfoShoutcastHeading != null) trackInfoShoutcastHeading.setVisibility(View.GONE);
                            if (trackInfoShoutcastLine != null) trackInfoShoutcastLine.setVisibility(View.GONE);
                            if (textView != null) textView.setVisibility(View.GONE);
                        }

                        View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View trackInfoDescriptionLine = trackInfoView.findViewById(R.id.description_line);
    			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
    				if (trackInfoDescriptionHeading != null) trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
    				if (trackInfoDescriptionLine != null) trackInfoDescriptionLine.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The runnable is posted to the scroll view's queue, so it runs after the
                        // new description text has been laid out.
                        if (scrollView != null)
                            scrollView.post(new ScrollToTopRunnable(this, scrollView));
                    }
        			}else {
                        if (trackInfoDescriptionHeading != null) trackInfoDescriptionHeading.setVisibility(View.GONE);
                        if (trackInfoDescriptionLine != null) trackInfoDescriptionLine.setVisibility(View.GONE);
                        if (textView != null) textView.setVisibility(View.GONE);
                    }
        		}
        } else if (id == 3) {
            // Starts one of three info tasks and keeps it in infoLoadingTask so it can be
            // cancelled. StreamInfoTask handles live streams, IconMetadataTask reads an asset file
            // descriptor, and FileInfoTask reads any other location. Asset names get the playlist
            // folder as a prefix when the folder is non-empty; for example, folder pod and
            // location a.mp3 open pod/a.mp3.
            if (trackInfoItem != null) {
            	AudioItem item = trackInfoItem;
                try {
                	if (item.getTrackType().isLiveStream()) {
                    	trackInfoItem = item;
                    	StreamInfoTask t = new StreamInfoTask(new ShowStreamInfoListener(this, item));
                    	infoLoadingTask = t;
                        t.execute(item.getUri());
                	} else {
                    	trackInfoItem = item;
                		ShowMetadataListener listener = new ShowMetadataListener(this, item);
                		if (item.isAsset()) {
                        	IconMetadataTask t = new IconMetadataTask(listener);
                        	infoLoadingTask = t;
                        	String filePath = item.getUri();
                        	String path = playlist.getFolder();
                        	if ((path != null) && (path.length() > 0)) filePath = path + "/" + filePath;
                            // openFd throws IOException for an asset it cannot open. The catch
                            // clears the task and the item and posts an error runnable through the
                            // handler.
                            t.execute(getAssets().openFd(filePath));
                		} else {
                        	FileInfoTask t = new FileInfoTask(listener);
                        	infoLoadingTask = t;
                            t.execute(item.getUri());
                		}
                	}
                } catch (IOException e) {
                    e.printStackTrace();
                	infoLoadingTask = null;
                    trackInfoItem = null;
                	if (handler != null) {
                        handler.post(new ShowTrackInfoErrorRunnable2(this, item));
                    }
                }
            } else {
                // With no item to query, an error runnable is posted and the case is logged to
                // analytics.
                if (handler != null) {
                    handler.post(new ToastTrackInfoErrorRunnable2(this));
                }
                Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == 0) {
            // Dialog 0 is prepared again by DialogFactory each time it is shown.
            DialogFactory.prepareDialog(dialog);
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
 	   // goto_current_track is visible only when the service plays this list's source and the list
 	   // has a current index.
 	   MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if ((playlist != null) && (audioService != null)) {
                boolean playingThisPlaylist = playlist.isSameSource(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (playingThisPlaylist && (currentTrack != -1)) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            } else {
                item.setVisible(false);
            }
        }
 	   
 	   return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable lists, coming back from stopped reads the manager's status again.
        // EXPANDED requests a fresh expansion, and SAVED reloads from the file with a one-day max
        // age. Any other state does nothing here.
        if (playlistExpandable) {
	        LifecycleTracker.onRestart();
	        DataState dataState = Podcast7405_PlaylistManager.readStatus(this);
	        if (dataState == DataState.EXPANDED) {
	        	expandPlaylist();
	        } else if (dataState == DataState.SAVED) {
		        long expirationMillis = 86400000L; // 1 day
	        	loadPlaylistWithMaxAge(expirationMillis);
	        }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        // listState is only held here; onResume applies it and then clears it.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list scroll is restored once from the saved state; clearing listState keeps later
        // resumes from jumping back.
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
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
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        state.putParcelable("listState", listState);
        // trackInfoItem is written only when it is set. Otherwise onCreate reads null for the key
        // and the item stays null.
        if (trackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The info dialog's scroll is read only while the dialog shows and its scroll view exists;
        // otherwise TrackInfoScrollY is not written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
    	   View scrollView = trackInfoView.findViewById(R.id.scrollview);
    	   if (scrollView != null) {
    		   trackInfoScrollY = scrollView.getScrollY();
    		   state.putInt("TrackInfoScrollY", trackInfoScrollY);
    	   }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        // refreshInProgress is restored as a request to show the spinner once onCreateOptionsMenu
        // has the refresh item.
        state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayMode(this);

		// Binds the playback service unless a bind is already active or requested.
		startPlayerService();

        // The binding flag is set before bindService, so another onStart before the connection
        // arrives does not bind a second time.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

		// Each receiver is created and registered only if it is not already held. onStop
		// unregisters it and sets it back to null, so each start and stop pair registers each
		// receiver once.
		if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
	        filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
	        filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
	        filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
	        filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
	        filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
	        filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioCacheReceiver = new Podcast7405$AudioCacheServiceReceiver(this);
	        if (audioCacheReceiver != null)
	             registerReceiver(audioCacheReceiver, filter);
		}

		if (audioServiceReceiver == null) {
        	IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast7405$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            	registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Podcast7405$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Podcast7405$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
		}

        Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved here unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast7405_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        
    	if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
    	}

        // This unbinds even when the bind was only requested and has not connected yet. Both flags
        // are reset so the next onStart binds again.
        if (serviceBound || serviceStartRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }

        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        // The adapter drops the cache map before the cache service is unbound; refreshListAdapter
        // gives it back when the cache service is present.
        if (adapter != null) adapter.setCacheMap((AudioCacheMap)null);

		if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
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

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The view references are looked up again when next needed. hideRefreshProgress also
        // clears refreshInProgress, so the spinner request is not carried past this stop.
        trackTitleView = null;
        progressBar = null;
        hideRefreshProgress();

        LifecycleTracker.onStop(this);

        Analytics.endSession(this);
    }

	@Override
	protected void onUserLeaveHint() {
    	AudioService audioService = this.audioService;
		
	}

    /**
     * The share text prefers what the service reports: the listening_to text with its now-playing
     * text, unless that equals no_track, followed by the current item's location. For example,
     * now-playing Ep 5 and location ep5.mp3 give listening_to of Ep 5, a space, then ep5.mp3.
     * Without an active service, this list's current item is described instead. If all of that is
     * empty, the activity title is used.
     */
    private Intent buildShareIntent() {
        Intent sendIntent;
        String text = "";
        if (audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlaying);

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (text.length() > 0)
                    text += " ";
                text += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            text = describeItem(audioItem);
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
        }
        sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        return sendIntent;
    }
    
    /**
     * Asks the playlist manager to LOAD the saved JSON file. The answer arrives as PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED at the playlist receiver, which is registered only between onStart
     * and onStop.
     */
    private void loadPlaylistWithMaxAge(long expirationMillis) {
        Intent refreshIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.action.LOAD", null, this, Podcast7405_PlaylistManager.class);
        refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7405_playlist.json");
        refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMillis);
    	startService(refreshIntent);
    }

    /**
     * listTop is the pixel offset of the first visible row, or 0 when the list has no child, so
     * setSelectionFromTop in refreshListAdapter can restore the exact scroll. Player state and
     * current track are written only when there is a playlist.
     */
    private void savePlaybackState() {
        int listPos = getListView().getFirstVisiblePosition();
        View listTopView = getListView().getChildAt(0);
        int listTop = (listTopView == null) ? 0 : listTopView.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
    			editor.putInt("listIndex", listPos);
    			editor.putInt("listTop", listTop);

    			if (playlist != null) {
    				editor.putString("playerState", playlist.getPlayerState().name());
    				editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}

    			editor.commit();
            }
        }

    }

    /**
     * Checks, in this order: external storage is mounted, a playlist exists, the item is valid, it
     * is not a live stream, and, for the phone ringtone type, the device has telephony. It then
     * hands the item, the playlist folder and the type to SetRingtoneService. Each failed check
     * shows its own toast.
     */
    private void setAsRingtone(int pos, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem ai = null;

            if (playlist != null) {
                if (playlist.isValidIndex(pos)) {
                    ai = playlist.getItem(pos);
                } else {
                    ai = null;
                }

                if (ai != null) {
                    if (ai.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as having a phone. Notification and
                        // alarm sounds are allowed on devices without one.
                        boolean noPhone = (telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (!noPhone || (type != RingtoneManager.TYPE_RINGTONE)) {
                            Intent srIntent = new Intent(this, SetRingtoneService.class);
                            srIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", ai);
                            srIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            srIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(srIntent);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)),
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels and throws for any other value; setAsRingtone
     * is only called with these three types.
     */
    private String ringtoneTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + type);
    }

    void setTrackTitle(String title) {
    	// The text is stored first, so it is saved even when the view is not found.
    	statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
       if (trackTitleView != null) {
    		trackTitleView.setText(title);
        }
    }

	/**
	 * Replaces the refresh item with an indeterminate spinner. When the menu is not built yet,
	 * refreshInProgress keeps the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	   
	boolean isPlayingThisPlaylist() {
		boolean result = false;
			// The result is false when either the service or the playlist is missing.
			if ((audioService != null) && (playlist != null))
			result = playlist.isSameSource(audioService.getPlaylist());
		return result;
	}

	/**
	 * Run when either service connects: the rows and the options menu then show the services'
	 * state.
	 */
	static void updatePlayerViews(Podcast7405 podcast) {
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		podcast.invalidateOptionsMenu();
	}

	/**
	 * Shows a playback position, already formatted, in the time_current view.
	 */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	// Whether the cached copy of the given location exists on disk
	boolean isCachedFileAvailable(String location) {
		return audioCacheService != null && location != null && location.length() > 0
				&& new File(audioCacheService.getFilePath(location)).exists();
	}

	// Carries the service's current track and state over to a newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called before isIdenticalTo compares the lists.
				Playlist.prepareComparison();
				// When the service's list matches the screen's current list, the index is left
				// alone and only the player state is copied. Otherwise, a new list from another
				// source returns early, before the service is given the new list.
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSameSource(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// If the service's index is unset or points at an item other than the one it
					// plays, the index is looked up in the new list, first by item and then by
					// location. Example: the service index is -1 and the item's location sits at 2
					// in the new list, so the new list's current index becomes 2.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOfItem(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index that was not found (-1) leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// The service switches to the new list whenever it has no playlist or the early return
			// above was not taken.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	final void expandPlaylist() {
        // Puts a list that carries only the name, order, repeat and episode settings into the
        // manager's static slot. It then asks the manager to EXPAND it from the four resource
        // arrays and save the result to the JSON file. The spinner shows until PLAYLIST_EXPANDED
        // or ERROR arrives.
        Intent refreshIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast7405_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
		.setName("Podcast7405/podcast_playlist_115045_84358_7405")
		.setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7405_Episode").build();
		if (playlist != null) {
			Podcast7405_PlaylistManager.setCurrentPlaylist(playlist);
			refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7405_track_files);
            refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7405_track_titles);
            refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7405_track_descriptions);
            refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7405_track_types);
			refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7405_playlist.json");
			refreshIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(refreshIntent);
			showRefreshProgress();
		} else {
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	    	refreshListAdapter(getListView());
		}
	}

	final void savePlaylist() {
        // The list to save travels through the manager's static current playlist and not through
        // the intent, so it is set before the SAVE is sent.
        Intent saveIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.action.SAVE", null, this, Podcast7405_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7405_playlist.json");
		Podcast7405_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(saveIntent);
	}

	final void startPlayerService() {
        if (!serviceBound && !serviceStartRequested) {
            // The flag is set before bindService, so a second call does not bind again until
            // onStop resets it.
            serviceStartRequested = true;
    		Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
    		bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
	}

	final void playTrack(int pos) {
    	if (playlist != null) {
    		// The list's cursor moves even without a service, so the row shows as current.
    		playlist.setCurrentIndex(pos);
    	}
        // The adapter is indexed with pos directly, the same index the playlist was given.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(pos);
        if ((audioItem != null) && (audioService != null)) {
        	audioService.setPlaylist(playlist);
            audioService.applyPlaylist();
            audioService.setManualControl(true);
        	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", pos);
            // Resumes from the cache's saved progress; a negative value sends no SEEK_TO. Example:
            // a saved progress of 90000 adds SEEK_TO 90000, while 0 after a rewind starts from the
            // beginning.
            if (audioCacheService != null) {
            	int progress = audioCacheService.getProgress(audioItem.getUri());
            	if (progress >= 0) {
            		intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
            	}
            }
            startService(intent);

            // The title view is looked up again on the next setTrackTitle.
            trackTitleView = null;
            // When not marked bound, this binds with the same PLAY intent and records the request
            // so onStop unbinds it.
            if (!serviceBound) {
                serviceStartRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
	}
	
	final PlayOrder getPlayOrder() {
		PlayOrder result = PlayOrder.SEQUENTIAL;
		PlayOrder playOrder = PlayOrder.SEQUENTIAL;
		if (playOrder == null) {
			if (playlist != null) playOrder = playlist.getPlayOrder();
			else if (audioService != null) playOrder = audioService.getPlayOrder();
		}
		if (playOrder != null) result = playOrder;
		return result;
	}

	final void refreshListAdapter(ListView listView) {
        if (listView != null) {
        	// The first call creates the PlaylistAdapter with this podcast's row layout. Later
        	// calls swap in the current playlist and, when the cache service is bound, the cache
        	// map.
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast7405));
        	} else {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
					if (audioCacheService != null)
						adapter.setCacheMap(audioCacheService);
				}
        	}

            // Restores the scroll saved by savePlaybackState; listIndex and listTop default to 0,
            // the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listPos = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listPos, listTop);
            }

            // A pending restore starts track 0 when the service is idle, or when it is paused on
            // another list. restorePending is cleared either way, so this fires at most once.
            if (restorePending && (playlist != null) && (audioService != null)) {
            	boolean playingThisPlaylist = playlist.isSameSource(audioService.getPlaylist());
            	if (audioService.isIdle() || (audioService.isPaused() && !playingThisPlaylist)) {
            		playTrack(0);
            	}
            	restorePending = false;
            }
        }
	}

}
