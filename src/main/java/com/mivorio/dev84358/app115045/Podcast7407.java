/*
 * A list activity that shows one podcast's playlist and drives playback and caching through two
 * bound services, AudioService and AudioCacheService. onCreate either asks
 * Podcast7407_PlaylistManager to load or expand the feed, or builds a fixed list from resource
 * arrays at once. The manager answers with broadcasts, and the receiver classes then replace the
 * playlist and call back into updateServicePlaylist, updateListView and savePlaylist. onStart
 * binds both services and registers four receivers; onStop undoes each step, saving an expandable
 * playlist first. Buttons, the context menu and the options menu turn into intents to the services
 * or direct calls on them once bound, and track details are fetched in background tasks shown
 * through dialogs 2 and 3.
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
import android.os.Build;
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

public class Podcast7407 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so it applies to every instance; when false, onCreateContextMenu leaves out both
	 * download entries.
	 */
	static boolean showDownloadOptions = true;
	private static ThemeHelper buttonGridHelper = new ThemeHelper();

	/**
	 * -1 means not yet known; onCreate then reads the index from ActionBarHelper and the same
	 * value themes the action bar in onStart and the share fallback text.
	 */
	int themeStyle = -1;

	/**
	 * Inflated in onCreateDialog for dialog 2 and filled in onPrepareDialog; null until that
	 * dialog is first created.
	 */
	private View trackInfoView;
	Cancellable trackInfoTask;
	int trackInfoScrollY;
	/**
	 * The trackInfo strings and scroll offset are saved in onSaveInstanceState and read back in
	 * onCreate, so the info dialog shows the same text after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched; it must be set before showDialog(3), because
	 * onPrepareDialog for that id reads it, and a non-null value in the saved state marks a fetch
	 * in progress.
	 */
	AudioItem trackInfoItem;

	/**
	 * True when the resource arrays describe a feed to expand; it decides between loading and a
	 * fixed list in onCreate, and whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; onCreateOptionsMenu removes it when false.
	 */
	private boolean needRefreshAction;
	/**
	 * When set, the next updateListView with a bound service may start track 0 once and then
	 * clears it.
	 */
	boolean restorePending;

	private PlayMode playerType = PlayMode.STREAM;

	Playlist playlist;
	AudioCacheMap listAdapterListener;

	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * shows it once the item is found.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshItem;
	/**
	 * Added to every list position to get a playlist index, both for clicks and for context menu
	 * items.
	 */
	private int listOffset;

	/**
	 * Null until the service connection sets it; onDestroy clears it, and most handlers skip their
	 * work while it is null.
	 */
	AudioService audioService;
	boolean cacheBound;
	AudioCacheService audioCacheService;

	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it can be
	 * saved and shown again.
	 */
	private String statusText;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	boolean showingTrackInfo;

	private boolean retainingConfig;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then dropped so a
	 * later resume keeps the user's scroll.
	 */
	private Parcelable listState;
	private Podcast7407$AudioServiceReceiver audioServiceReceiver;
	private Podcast7407$SetRingtoneReceiver setRingtoneReceiver;
	private Podcast7407$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast7407$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Set before bindService is called for the cache, so onStart does not bind twice while the
	 * connection is pending; onStop unbinds when this or cacheBound is set.
	 */
	private boolean cacheBindRequested;
	CacheStateTask2 cacheLoadTask;
	/**
	 * One toast is reused, so repeated repeat-mode taps replace the message instead of queueing
	 * several.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and serviceBinding together stop startAudioService and playTrack from binding
	 * twice; onStop unbinds if either is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags gate context menu groups 1 to 3 for ringtone, notification and alarm sounds;
	 * group 4, share, is offered by default.
	 */
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share
	 * provider.
	 */
	private boolean shareEnabled = false;
	boolean autoplayPending = false;

	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection6(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

	private RepeatingTask progressListener = new RepeatingTask(new BlinkRunnable6(this));
	Runnable pendingRunnable = new ProgressUpdater3(this);

	/**
	 * Builds "title (artist, album, date) uri" and wraps it in the listening_to string. Parts
	 * missing from the metadata are skipped with their commas, and the parentheses are left out
	 * when all three are missing. For a title "Ep 1" with artist "Ann", no album and a date, the
	 * inner text is "Ep 1 (Ann, <formatted date>) " followed by the URI. Without a title the URI
	 * alone is used; a null item, or one with neither title nor URI, gives an empty string so
	 * callers can fall back to the app title.
	 */
	private String describeItem(AudioItem item) {
		String text = "";
		if (item != null) {
			String trackName = item.getTitle();
			if (trackName != null && trackName.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);

				if (hasArtist || hasAlbum || hasYear) {
					trackName += " (";
					if (hasArtist) {
						trackName += artist;
						if (hasAlbum) {
							trackName += ", " + album;
						}
						if (hasYear) {
							// The date text is parsed by DateParser and shown as an abbreviated
							// date in the device's locale.
							String formattedYear = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							trackName += ", " + formattedYear;
						}
					} else if (hasAlbum) {
						trackName += album;
						if (hasYear) {
							String formattedYear = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							trackName += ", " + formattedYear;
						}
					} else if (hasYear) {
						String formattedYear = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						trackName += formattedYear;
					}
					trackName += ")";
				}
				if (trackName.length() > 0) {
					trackName = trackName + " ";
				}
				trackName = trackName + item.getUri();
				text = trackName;
			} else {
				String playlistTitle = item.getUri();
				if (playlistTitle != null && playlistTitle.length() > 0) {
					text = item.getUri();
				}
			}
		}
		// getString fills the text into the listening_to format; an empty result is returned
		// unformatted so callers can test its length.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : text;
	}

	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands the activity's playlist to the service before sending the play intent, so the
	 * index refers to this list; with no playlist it asks for track 0. Play, pause and stop do
	 * nothing until the audio service is bound.
	 */
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					startService(i);
					Analytics.trackEvent("Podcast", "Play", "Podcast7407");
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					this.startService(i);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					this.startService(i);
				}
			} else if (viewId == R.id.prev) {
				// When the service plays this list, previous and next go to the service; otherwise
				// only the list's current index moves and the rows redraw, so a later Play starts
				// from the new track.
				if (isCurrentPlaylistPlaying()) {
					Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					this.startService(i);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter list = (BaseAdapter) getListAdapter();
						if (list != null) {
							list.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					this.startService(i);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter list = (BaseAdapter) getListAdapter();
						if (list != null) {
							list.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder mode = getPlayOrder();
				if (mode == PlayOrder.SEQUENTIAL) {
					mode = PlayOrder.SHUFFLE;
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles from the stored mode, not the playlist's: OFF goes to ONE_TRACK,
				// ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF, each with its own toast.
				RepeatMode mode = RepeatMode.stored(this);
				switch (mode) {
				case OFF:
					mode = RepeatMode.ONE_TRACK;
					setRepeatMode(mode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					mode = RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					mode = RepeatMode.OFF;
					setRepeatMode(mode, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the row position passed to menu.add in onCreateContextMenu, so
	 * listOffset is added again to get the playlist index. The group id picks the action: 4 share,
	 * 6 track info, 11 download and play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17
	 * stop, 18 rewind and 19 delete. Every listed group reports the item as handled, even when its
	 * guard skips the action; other groups go to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		Intent i = null;
		int index = item.getItemId();
		if (index != -1) {
			handled = true;
			index = index + listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (canSetRingtone) {
					handled = true;
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (canSetNotification) {
					handled = true;
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (canSetAlarm) {
					handled = true;
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (canShare) {
					handled = true;
					if (playlist != null) {
						AudioItem curItem = playlist.getItem(index);
						if (curItem != null) {
							String text = describeItem(curItem);
							if (text.length() == 0) {
								// With no usable item text, the shared text names the activity's
								// title instead.
								text = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeStyle));
							}
	
							i = new Intent(Intent.ACTION_SEND);
							i.setType("text/plain");
							i.putExtra(Intent.EXTRA_TEXT, text);
	
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (null != i) {
						startActivity(i);
						i = null;
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Stored before showDialog(3), because preparing that progress dialog
						// starts the fetch for this item.
						trackInfoItem = audioItem;
						this.showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem defectiveItem = playlist.getItem(index);
					// Only remote items that are not live streams can be downloaded; local and
					// live items fall through without action.
					if (defectiveItem != null && defectiveItem.isRemote() && !defectiveItem.getTrackType().isLiveStream()) {
						handled = true;
						if (audioCacheService != null) {
							audioCacheService.download(defectiveItem.getUri(), false, true);
						} else {
							// Without a bound cache service, the download is started by intent
							// with AUTOPLAY true; the cache receiver then starts playback when
							// DOWNLOADED or ALREADY_IN_CACHE arrives for this URI.
							i = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", defectiveItem.getUri());
							i.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
							this.startService(i);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast7407");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem defectiveItem = playlist.getItem(index);
					if (defectiveItem != null && defectiveItem.isRemote() && !defectiveItem.getTrackType().isLiveStream()) {
						handled = true;
						if (audioCacheService != null) {
							audioCacheService.download(defectiveItem.getUri(), false, false);
						} else {
							// Same as group 11, but AUTOPLAY is false, so the cache receiver only
							// refreshes rows when the download ends.
							i = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", defectiveItem.getUri());
							i.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
							this.startService(i);
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem defectiveItem = playlist.getItem(index);
						if (defectiveItem != null) {
							// Cancelling needs the bound cache service; without it the choice has
							// no effect.
							audioCacheService.cancelDownload(defectiveItem.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast7407");
				break;
			case 15:
				playTrack(index);
				Analytics.trackEvent("Podcast", "Play", "Podcast7407");
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause and stop act only when the chosen row is the current index of the list
					// the service is playing.
					boolean isMySong = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isMySong) {
						audioService.applyPlaylist();
						audioService.setManualControl(true);
						i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						this.startService(i);
						i = null;
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isMySong = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (isMySong) {
						audioService.applyPlaylist();
						audioService.setManualControl(true);
						i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						this.startService(i);
						i = null;
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					// Rewinding the current track seeks the service to 0 and clears its cached
					// progress; for any other row only the stored progress is reset, so a later
					// playTrack sends SEEK_TO 0.
					boolean isCurrent = playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					boolean itemRewound = false;
					if (isCurrent) {
						itemRewound = true;
						audioService.applyPlaylist();
						audioService.setManualControl(true);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(index), 0);
						}
					} else if (audioCacheService != null) {
						itemRewound = true;
						audioCacheService.setProgress(playlist.getUriAt(index), 0);
					}
					if (itemRewound) {
						BaseAdapter list = (BaseAdapter) getListAdapter();
						if (list != null) {
							list.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem defectiveItem = playlist.getItem(index);
					if (defectiveItem != null) {
						if (audioCacheService != null) {
							// Deletion goes through the bound service or, without it, a DELETE
							// intent; the cache receiver shows a toast when DELETED arrives for a
							// listed URI.
							audioCacheService.deleteItem(defectiveItem.getUri());
						} else {
							i = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", defectiveItem.getUri());
							this.startService(i);
						}
					}
				}
				break;
			default:
				handled =  super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up theme and list, restores saved dialog and refresh state, then chooses the playlist
	 * source: an ongoing manager job, a load or expansion, or a fixed list built here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.init(this);

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, false, buttonGridHelper.getDrawableId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (null != frosting) {
			// An ARGB color with alpha 0x7F, so the frosting layer is about half transparent.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean restoreDialogs = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// True when the info dialog was open or a fetch was running; it makes the load below
			// ask for a playlist with maximum age 0.
			restoreDialogs = this.showingTrackInfo || (trackInfoItem != null);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			// The spinner cannot be shown before the menu exists, so the flag is restored and
			// applied in onCreateOptionsMenu.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		restorePending = false;
		// The manager is still loading or expanding, for example after recreation. Only a fresh launch
		// checks expandability again; otherwise the saved flags are kept.
		if (Podcast7407_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7407_track_types, R.array.Podcast7407_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast7407_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7407_track_types, R.array.Podcast7407_track_files);
			if (playlistExpandable) {
				needRefreshAction = playlistExpandable;
				// A playlist saved within the last day is reused unless a track info dialog is being restored.
				long maxAge = (this.showingTrackInfo || restoreDialogs ? 0L : 86400000L);
				loadPlaylist(maxAge);
			} else {
				// A fixed list is built at once from the four resource arrays and shown without
				// any round trip to the manager.
				playlist = new PlaylistExpander(this).setName("Podcast7407/podcast_playlist_115045_84358_7407").loadResources(this, R.array.Podcast7407_track_files, R.array.Podcast7407_track_titles, 
					R.array.Podcast7407_track_descriptions, R.array.Podcast7407_track_types).setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity(Podcast7407_Episode.class.getName()).build();
				updateListView(list);
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		AdHelper.init(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (null != display) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu for a long-pressed row; item ids carry the row position, not the playlist
	 * index. Without a bound cache service only the share entry is offered. Remote, non-live items
	 * not yet cached get the download, cancel, stream, pause, stop and rewind entries; local, live
	 * or cached items get play, pause, stop, rewind and delete.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;
		index = index + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
            if (audioCacheService != null) {
				boolean canDownload = item != null && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.getUri());
				if (canDownload) {
					if (showDownloadOptions) {
	            	    String fromUri = item.getUri();
	        			CacheStatus status;
	        			// Download entries are hidden while the item is queued, downloading,
	        			// downloaded or playing; "download and play" is also hidden while it
	        			// streams.
	        			canDownload = audioCacheService != null && (status = audioCacheService.getStatus(fromUri)) != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
	        			if (canDownload) {
	        				if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
		                		menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
	        				}
	                    	menu.add(12, info.position, 0, R.string.audio_context_menu_download);
	        			}
					}
            	    String fromUri = item.getUri();
        			boolean cancellable = audioCacheService != null && audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING;
        			if (cancellable) {
                		menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
        			}
            	    String safeUri = item.getUri();
        			CacheStatus status;
        			// Streaming is offered unless the item is already streaming, downloading,
        			// downloaded or playing.
        			boolean canStream = audioCacheService != null && (status = audioCacheService.getStatus(safeUri)) != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
        			if (canStream) {
                		menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
        			}
        			// True only for the current row of the list the service is playing; pause,
        			// stop and the service position then apply to this row.
        			boolean allowPause = (audioService != null && playlist.isSameSource(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
        			if (allowPause && audioService.isPlaying()) {
                		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
        			}
        			if (allowPause && (audioService.isPlaying() || audioService.isPaused())) {
                		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
	        			if (audioService != null && audioService.getPosition() > 0) {
	                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
        			} else {
	        			// For rows the service is not playing, rewind is offered when the cache
	        			// holds a stored position above 0.
	        			int position = audioCacheService.getProgress(item.getUri());
	        			if (position > 0) {
	                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
        			}
				} else {
					boolean allowPlay = (audioService != null && playlist.isSameSource(audioService.getPlaylist())) && playlist.isCurrentIndex(index);
					PlaybackState state = playlist.getPlayerState();
					// Play is hidden only when this row is the service's current track and the
					// state is Playing.
					if (!allowPlay || state != PlaybackState.Playing) {
                		menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (allowPlay) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
	                		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
	                		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
	        			if (audioService != null && audioService.getPosition() > 0) {
	                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
					} else {
	        			int position = audioCacheService.getProgress(item.getUri());
	        			if (position > 0) {
	                		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
					}
	    			// Delete is offered only for items the cache reports as cached.
	    			if (item != null && audioCacheService.isCached(item.getUri())) {
	                	menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
	    			}
				}
			}
			if (canShare) {
            	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
        }
	}

	/**
	 * Requires mounted external storage, a valid index and an item that is not a live stream. A
	 * ringtone also needs telephony: on a device whose phone type is NONE, TYPE_NOTIFICATION and
	 * TYPE_ALARM still go to SetRingtoneService, while TYPE_RINGTONE shows a toast instead. If no
	 * TelephonyManager is returned, the device is treated as having a phone.
	 */
	private void setAsSound(final int index, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (null != playlist) {
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (null != item) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// A ringtone can only be set on a device with telephony; other sound types need no phone radio.
						boolean hasMobileConnection = true;
				        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				        if (tm != null) {
				        	hasMobileConnection = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
				        }
				        boolean allowRingtone = hasMobileConnection;
				        if (allowRingtone || type != RingtoneManager.TYPE_RINGTONE) {
				        	Intent intent = new Intent(this, SetRingtoneService.class);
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
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
    }

	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager constants;
	 * the shown callers pass only those.
	 */
	private String getRingtoneTypeName(int type) {
		String name = null;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Asks the manager to load Podcast7407_playlist.json if it is no older than maxAge; the answer
	 * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist manager receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent i = new Intent("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.action.LOAD", null, this, Podcast7407_PlaylistManager.class);
		i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7407_playlist.json");
		i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);
	}

	/**
	 * The first call creates the adapter; later calls swap the playlist, and the cache map when
	 * bound, into the existing adapter. The scroll position saved by saveListPosition is then
	 * restored from the activity's preferences.
	 */
	void updateListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast7407));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						playlistAdapter.setCacheMap(audioCacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (restorePending && playlist != null && audioService != null) {
				boolean playingList = playlist.isSameSource(audioService.getPlaylist());
				// With restorePending set, track 0 starts only when the service is idle, or paused
				// on a different list; the flag is then cleared so this happens once.
				if (audioService.isIdle() || (audioService.isPaused() && !playingList)) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping the track it is currently on.
	void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens until the service is bound. If the service has no list, the new one is
		// applied directly. A differing list from another source is left alone. Otherwise the
		// track is kept: the old current index if it still holds the service's current item, else
		// the item's index in the new list, found by item then by URI. Example: the service plays
		// the item at index 3 and a refresh adds one episode at the top; indexOfItem finds it at 4
		// and the new list's current index becomes 4.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.prepareComparison();
				if (!oldPlaylist.isIdenticalTo(playlist)) {
					if (!oldPlaylist.isSameSource(newPlaylist)) {
						return;
					}
					int index = oldPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOfItem(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							// With nothing playing, the index becomes -1 and isValidIndex below
							// leaves the new list's current index unchanged.
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new list takes the service's player state, so the rows show the right
				// playing or paused mark.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * False when the cache service is unbound or the URI is null or empty; otherwise checks the
	 * file at the cache's path for that URI.
	 */
	final boolean isCachedFileOnDisk(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Run when either service connects: the rows and the options menu then show the services' state.
	 */
	static void updatePlayerViews(Podcast7407 podcast) {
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
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

    /**
     * Applies the mode to the service and the playlist, when present, and stores its name under
     * REPEAT_MODE with a synchronous commit. A null or empty message shows no toast, which the
     * options menu uses.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				String modeName = mode.name();
				editor.putString("REPEAT_MODE", modeName);
				editor.commit();	
			}	
		}
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (null == toast) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (null != toast) {
			        toast.setText(message);
			        toast.show();
				}
			}
		}
    }

	/**
	 * Looks the title view up once and keeps it; playTrack and onStop clear it so it is found
	 * again.
	 */
	void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Sets the list's current index, hands the list to the service and sends a play intent for
	 * this index. A stored cache position of 0 or more is sent as SEEK_TO, so playback resumes
	 * where it stopped. The same intent binds the service if it is not bound yet. The adapter must
	 * already be set, as getListAdapter is called without a null check.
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
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", index);

	    	if (audioCacheService != null) {
	    		int position = audioCacheService.getProgress(item.getUri());
	    		if (position >= 0) {
	    			i.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", position);
	    		}
	    	}

			startService(i);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Places an empty playlist with this podcast's name as the manager's current playlist, then
	 * asks the manager to expand it from the four resource arrays and save the result. The answer
	 * comes as PLAYLIST_EXPANDED or ERROR, and the spinner shown here is hidden there. If build
	 * returns null, a toast is shown and the list redraws with the old playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast7407_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setName("Podcast7407/podcast_playlist_115045_84358_7407")
			.setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity(Podcast7407_Episode.class.getName()).
			build();
		if (newPlaylist != null) {
			Podcast7407_PlaylistManager.setCurrentPlaylist(newPlaylist);
			i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7407_track_files);
			i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7407_track_titles);
			i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7407_track_descriptions);
			i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7407_track_types);
			i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7407_playlist.json");
			i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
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
	 * Stores the first visible row and its pixel offset from the top, which updateListView
	 * restores, plus the player state name and current index.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no child views the offset is 0, so the list returns to the top of the stored row.
		int top = (view == null ? 0 : view.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					String state = playlist.getPlayerState().name();
					editor.putString("playerState", state);

					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}

				editor.commit();	
			}
		}
	}

	/**
	 * Compares only the playlists' sources; it does not check whether the service is actually
	 * playing.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
	}
	
	/**
	 * Prefers the service's now-playing text and current item URI while it is active; a
	 * now-playing text equal to no_track is left out. Without an active service, the current item
	 * of the list is described; if all is empty, the activity's title is shared.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (this.audioService != null && this.audioService.isActive()) {
			String title = this.audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
				String url = item.getUri();
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + url;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			String appName = ActionBarHelper.getActivityTitle(this, themeStyle);
			text = getString(R.string.listening_to, appName);
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, text);

		return i;
	}

	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is recorded in
	 * refreshInProgress and applied when the menu is built.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

    /**
     * The current playlist is placed as the manager's current playlist before the SAVE intent
     * starts, since the intent carries only the file name.
     */
    final void savePlaylist() {
		Intent i = new Intent("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.action.SAVE", null, this, Podcast7407_PlaylistManager.class);
		i.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast7407_playlist.json");
		Podcast7407_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
    }

	/**
	 * The binding flag is set before bindService, so a second call before the connection arrives
	 * does not bind again; onStop clears both flags.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts from
	 * this app reach it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Cancels any running info fetch, forgets the item and the service, and drops the background
	 * image drawables.
	 */
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the clicked row; the intent carries only the index, so the
	 * playlist is passed as the manager's current playlist. Negative positions open nothing.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int realPosition = position + listOffset;
		if (realPosition >= 0) {
			Intent intent = new Intent(this, Podcast7407_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", realPosition);
			Podcast7407_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.execute(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.preferences:			
			Intent intent = new Intent(this, PodcastPreferences.class);
			startActivity(intent);
			break;
		case R.id.refresh:
			// The scroll position is saved first so updateListView can restore it when the
			// expanded list arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast7407");
			Analytics.trackEvent("Podcast", "Refresh", null);
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		case R.id.shuffle_mode_on:
		{
			PlayOrder order = PlayOrder.SHUFFLE;
			handled = false;
		}
			break;
		case R.id.shuffle_mode_off:
		{
			PlayOrder order = PlayOrder.SEQUENTIAL;
			handled = false;
		}
			break;
		case R.id.repeat_mode_off:
			handled = false;
			// Repeat items act only when a playlist exists; otherwise they count as unhandled and
			// go on to ActionBarHelper and the superclass.
			if (playlist != null) {
				handled = true;
				RepeatMode mode = RepeatMode.OFF;
				setRepeatMode(mode, null);
			}
			break;
		case R.id.repeat_mode_single:
			handled = false;
			if (playlist != null) {
				handled = true;
				RepeatMode mode = RepeatMode.ONE_TRACK;
				setRepeatMode(mode, null);
			}
			break;
		case R.id.repeat_mode_all:
			handled = false;
			if (playlist != null) {
				handled = true;
				RepeatMode mode = RepeatMode.ALL_TRACKS;
				setRepeatMode(mode, null);
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent i1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				this.startService(i1);
			}
			break;
		case R.id.goto_current_track:
			// Opens the current track only when the service plays this list and it has a current
			// index, the same test onPrepareOptionsMenu uses to show the item.
			if (playlist != null && audioService != null) {
				boolean currentPlaylist = playlist.isSameSource(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (currentPlaylist && index != -1) {
					Intent intent1 = new Intent(this, Podcast7407_Episode.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent1.putExtra("TRACK_INDEX", index);
					Podcast7407_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent1);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;
		default:
			handled = false;
			break;
		}
		// Items not handled here are offered to ActionBarHelper, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saved on every pause, so updateListView returns to the same row when the list is
		// rebuilt.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Dialog 2 fills the info view: each field's heading, divider and text are shown only when the
	 * value is non-empty, and the title falls back to track_has_no_title. Dialog 3 starts the
	 * fetch for trackInfoItem; dialog 0 is prepared by DialogFactory.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				View text2;
				View text3;

				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text.setText(trackInfoTitle);
					} else {
						text.setText(getString(R.string.track_has_no_title));
					}
				}

				text2 = trackInfoView.findViewById(R.id.artist_heading);
				text3 = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (text2 != null) {
						text2.setVisibility(View.VISIBLE);
					}
					if (text3 != null) {
						text3.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text2 != null) {
						text2.setVisibility(View.GONE);
					}
					if (text3 != null) {
						text3.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				text2 = trackInfoView.findViewById(R.id.album_heading);
				text3 = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (text2 != null) {
						text2.setVisibility(View.VISIBLE);
					}
					if (text3 != null) {
						text3.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text2 != null) {
						text2.setVisibility(View.GONE);
					}
					if (text3 != null) {
						text3.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				text2 = trackInfoView.findViewById(R.id.year_heading);
				text3 = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (text2 != null) {
						text2.setVisibility(View.VISIBLE);
					}
					if (text3 != null) {
						text3.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text2 != null) {
						text2.setVisibility(View.GONE);
					}
					if (text3 != null) {
						text3.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				text2 = trackInfoView.findViewById(R.id.shoutcast_heading);
				text3 = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (text2 != null) {
						text2.setVisibility(View.VISIBLE);
					}
					if (text3 != null) {
						text3.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (text2 != null) {
						text2.setVisibility(View.GONE);
					}
					if (text3 != null) {
						text3.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				text2 = trackInfoView.findViewById(R.id.description_heading);
				text3 = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (text2 != null) {
						text2.setVisibility(View.VISIBLE);
					}
					if (text3 != null) {
						text3.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after layout, when the description
							// has its height and the saved offset can be reached.
							scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
						}
					}
				} else {
					if (text2 != null) {
						text2.setVisibility(View.GONE);
					}
					if (text3 != null) {
						text3.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				AudioItem track = trackInfoItem;
	        	// Live streams are queried by StreamInfoTask on the URI; other items use a file
	        	// task, or an asset task when the item is an app asset.
	        	if (item.getTrackType().isLiveStream()) {
	        		trackInfoItem = item;
	        		StreamInfoListener callback = new StreamInfoListener(this, track);
	                StreamInfoTask task = new StreamInfoTask(callback);
	                trackInfoTask = task;
	            	task.execute(item.getUri());
	        	} else {
	        		trackInfoItem = item;
	        		MetadataListener3 callback = new MetadataListener3(this, track);
		        	if (!item.isAsset()) {
		        		FileInfoTask fileTask = new FileInfoTask(callback);
		                trackInfoTask = fileTask;
		            	fileTask.execute(item.getUri());
		        	} else {
		        		IconMetadataTask metaTask = new IconMetadataTask(callback);
		                trackInfoTask = metaTask;
		        		try {
		        			String relFile = item.getUri();
		        			String folder = playlist.getFolder();
		        			if (folder != null && !"".equals(folder)) {
		        				// Asset paths are relative to the playlist folder; a folder
		        				// "audio" and URI "a.mp3" give "audio/a.mp3".
		        				relFile = folder + "/" + relFile;
		        			}
				        	AssetFileDescriptor fd = getAssets().openFd(relFile);
		        			metaTask.execute(fd);
		        		} catch (IOException ex) {
		        			ex.printStackTrace();
		        			// On an unopenable asset the task and item are cleared, so saved state
		        			// shows no fetch running, and an error runnable is posted.
		        			trackInfoTask = null;
		        			trackInfoItem = null;
		        			if (handler != null) {
		        				handler.post(new ErrorTrackInfoRunnable2(this, track));
		        			}
		        		}
		        	}
	        	}
			} else {
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable2(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// The view is kept in trackInfoView so that onPrepareDialog can fill it each time
			// dialog 2 is shown.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener2(this)).
				setOnCancelListener(new ResetFlagOnCancelListener2(this)).
				create();
			break;
		case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes through CancelTaskOnCancelListener2, built with
            // this activity.
            progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Only expandable lists are refreshed: if the manager's last status is EXPANDED the feed is
	 * expanded again, and if it is SAVED the saved list is loaded when no older than one day,
	 * 86400000 ms.
	 */
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			DataState state = Podcast7407_PlaylistManager.readStatus(this);
			if (state == DataState.EXPANDED) {
				expandPlaylist();
			} else if (state == DataState.SAVED) {
				long maxAge1 = 86400000L;
				loadPlaylist(maxAge1);
			}
		}
	}

	/**
	 * The list state is only stored here and applied in onResume, after updateListView may have
	 * replaced the adapter.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back. The
	 * dialog's scroll offset is taken only while the info dialog is showing.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		this.listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", this.listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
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

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service and, once, the cache service, then registers each of the four
	 * receivers only if it is not already registered. onStop undoes each step and resets the flags
	 * so the next onStart repeats them.
	 */
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, this.themeStyle);
		// The play mode preference is read on every start, so changes made in PodcastPreferences
		// apply when the user returns.
		playerType = PodcastPreferences.getPlayMode(this);
		startAudioService();

		if (!cacheBound && !cacheBindRequested) {
			cacheBindRequested = true;
			Intent i = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(i, this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);  
		    audioCacheReceiver = new Podcast7407$AudioCacheServiceReceiver(this);
		    if (audioCacheReceiver != null) {
		    	registerAppReceiver(audioCacheReceiver, filter);
		    }
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);  
		    audioServiceReceiver = new Podcast7407$AudioServiceReceiver(this);
		    if (audioServiceReceiver != null) {
		    	registerAppReceiver(audioServiceReceiver, filter);
		    }
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);  
		    setRingtoneReceiver = new Podcast7407$SetRingtoneReceiver(this);
		    if (setRingtoneReceiver != null) {
		    	registerAppReceiver(setRingtoneReceiver, filter);
		    }
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7407.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);  
		    playlistManagerReceiver = new Podcast7407$PlaylistManagerReceiver(this);
		    if (playlistManagerReceiver != null) {
		    	registerAppReceiver(playlistManagerReceiver, filter);
		    }
		}
		Analytics.startSession(this, "Podcast");
	}

	protected void onStop() {
		super.onStop();

		// An expandable feed is saved before the activity stops, unless the manager is already
		// saving or expanding.
		if (playlistExpandable && !Podcast7407_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
		if (playlistAdapter != null) {
			// The adapter drops the cache service before the cache is unbound, so rows drawn while
			// stopped do not reach an unbound service.
			playlistAdapter.setCacheMap((AudioCacheMap) null);
		}
		if (cacheBound || cacheBindRequested) {
			unbindService(this.cacheServiceConnection);
			cacheBound = false;
			cacheBindRequested = false;
		}
		if (this.audioCacheReceiver != null) {
			this.unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// View references are dropped, so the receivers and setTrackTitle look the views up again
		// after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();

		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

	/**
	 * Share keeps a provider with a fresh share intent only when shareEnabled; otherwise it is
	 * removed. The refresh item is kept only when needRefreshAction, and a spinner requested
	 * earlier is shown now that the item exists.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share); 
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(menuInflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * goto_current_track is visible only when the service plays this list and it has a current
	 * index.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean currentPlaylist = playlist.isSameSource(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				item.setVisible(currentPlaylist && index != -1);
			} else {
				item.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
