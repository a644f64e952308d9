/*
 * Runs the podcast episode list screen: a ListView backed by PlaylistAdapter, the bound playback
 * and audio cache services, and intents sent to them for play, pause, stop, download, delete and
 * ringtone requests. The playlist arrives asynchronously: onCreate either builds it from resource
 * arrays or asks Podcast7408_PlaylistManager to load or expand it, and the playlist receiver then
 * installs it through syncAudioServicePlaylist and bindListAdapter. onStart binds both services
 * and registers four receivers that write into this activity's package-private fields, and onStop
 * unbinds and unregisters them all. List position, repeat mode and track-info text persist through
 * preferences and the instance-state bundle.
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
import android.widget.ListAdapter;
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

public class Podcast7408 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Bundle keys for state written in onSaveInstanceState and read back in onCreate or
	 * onRestoreInstanceState. Renaming a key stops bundles saved under the old name from restoring
	 * that value.
	 */
	private static final String PARAM_INSTANCE_STATE_LIST_STATE = "listState";
	/**
	 * Keys for the entries saveListPosition writes into the activity's private preferences;
	 * bindListAdapter reads back only the index and the top offset.
	 */
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	private static final String KEY_PLAYER_STATE = "playerState";
	private static final String KEY_AUDIO_LIST_INDEX = "listIndex";
	private static final String KEY_AUDIO_LIST_TOP = "listTop";
	private static final String PARAM_INSTANCE_STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String PARAM_INSTANCE_STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String PARAM_INSTANCE_STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String PARAM_INSTANCE_STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String PARAM_INSTANCE_STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String PARAM_INSTANCE_STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String PARAM_INSTANCE_STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String PARAM_INSTANCE_STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String PARAM_INSTANCE_STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String PARAM_INSTANCE_STATE_START_PROGRESS_WHEN_ACTION_BAR_READY = "StartProgressWhenActionReady";
	private static final String PARAM_INSTANCE_STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PARAM_INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String PARAM_INSTANCE_STATE_STATUS_TEXT = "StatusText";

	/**
	 * Shared-preferences file into which setRepeatMode writes the REPEAT_MODE entry.
	 */
	private static final String PREFERENCES_FILENAME = "com.mivorio.dev84358.app115045.SoundBoardActivity";
	
	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds each dialog and onPrepareDialog fills
	 * it.
	 */
	private static final int DIALOG_ERROR_ALERT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * File name passed to the playlist manager for load, save and expand, so all three work on the
	 * same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast7408_playlist.json";
	
	/**
	 * Holds -1 until onCreate resolves it through ActionBarHelper.getActivityIndex. It also picks
	 * the activity title used in share text.
	 */
	int themeIndex = -1;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * Static, so all instances share it. When it is false, the context menu leaves out the
	 * download items.
	 */
	static boolean downloadEnabled = true;

	private PlayMode playbackMode = PlayMode.STREAM;
	
	/**
	 * A single toast that setRepeatMode creates lazily and reuses, so repeated mode changes update
	 * one toast instead of creating new ones.
	 */
	private Toast statusToast = null;

	/**
	 * Bound playback service; it stays null until its connection supplies it, and onDestroy resets
	 * it.
	 */
	AudioService audioService;
	/**
	 * Bound cache service. When it is null, download and delete requests fall back to intents sent
	 * with startService.
	 */
	AudioCacheService audioCacheService;
	private String statusText;
	AudioCacheMap adapterListener;
	private ImageView frostingImage;
	/**
	 * List that is shown and played. The playlist receiver replaces it wholesale when a load or an
	 * expansion completes.
	 */
	Playlist playlist;
	
	/**
	 * serviceBound and serviceBinding stop startAudioService from binding twice. onStop clears
	 * both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	private boolean shareActionEnabled = false;
	private boolean needRefreshAction;

	boolean initialized = false;
	/**
	 * The same pair of flags for the cache service; onStart checks them and onStop clears them.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	private final Handler uiHandler = new Handler();
	
	
	private int rotation = -1;

	/**
	 * Track-info dialog state. onPrepareDialog shows these strings, and onSaveInstanceState saves
	 * them so the dialog can be refilled after recreation.
	 */
	boolean showingTrackInfo;
	Cancellable trackInfoTask;
	AudioItem trackInfoItem;
	private View trackInfoView;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * When set, bindListAdapter starts track 0 if the service is idle. onCreate clears it.
	 */
	boolean resumePending;

	/**
	 * Looked up lazily by the receivers and setCurrentTimeText. onStop sets seekBar to null, so
	 * later position broadcasts leave the views alone.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;

	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection9(this);
	private RepeatingTask progressUpdater = new RepeatingTask(new ToggleVisibilityRunnable3(this));
	Runnable updateRunnable = new ProgressUpdateRunnable6(this);
	private Podcast7408$AudioServiceReceiver audioServiceReceiver;
	private Podcast7408$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast7408$SetRingtoneReceiver ringtoneReceiver;
	private Podcast7408$PlaylistManagerReceiver playlistReceiver;
	private TextView trackTitleView;
	private MenuItem refreshItem;
	/**
	 * True when the resource arrays describe a playlist that has to be expanded. It controls the
	 * refresh item, saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * List scroll state captured in onSaveInstanceState and onRestoreInstanceState. onResume
	 * applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configRetained;
	/**
	 * Flags that control context-menu groups 1 to 4. With these initial values only share is on,
	 * so onContextItemSelected skips the ringtone, notification and alarm groups.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;

	/**
	 * Records that the refresh spinner should be showing while the refresh item does not exist
	 * yet; onCreateOptionsMenu applies it later.
	 */
	private boolean progressShowing;
	
	/**
	 * Task that reloads the cache status. The cache receiver replaces it on LOADED and onStop
	 * cancels it.
	 */
	AudioCacheStatusTask cacheLoader;

	/**
	 * Sets a track of the playlist as ringtone, notification sound or alarm sound
	 * @param index Index in playlist of the track to set
	 * @param type One of RingtoneManager.TYPE_ALARM, TYPE_NOTIFICATION or TYPE_RINGTONE
	 */
	private void setTrackAs(int index, int type) {
		// The request is refused unless external storage is mounted. The toast text includes
		// typeLabel(type), which throws for any type other than the three RingtoneManager
		// constants.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, and the user sees the could-not-get-item
				// toast.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					// Live-stream items are refused for every type.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeLabel(type)), Toast.LENGTH_LONG).show();
					}
					else {
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A device whose phone type is PHONE_TYPE_NONE cannot get a ringtone, but
						// it can still get notification and alarm sounds. A null TelephonyManager
						// counts as having a radio.
						boolean canSetRingtone = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						if (canSetRingtone || type != RingtoneManager.TYPE_RINGTONE) {
							// SetRingtoneService does the work, and its outcome is broadcast as
							// RINGTONE_SET or ERROR to ringtoneReceiver.
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", item);
							ringtoneIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							ringtoneIntent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", type);
							startService(ringtoneIntent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis through as
	 * its age limit. onCreate and onRestart pass DateUtils.DAY_IN_MILLIS (86,400,000 ms); onCreate
	 * passes 0 when it restored track-info state. The result comes back to the playlist receiver
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.action.LOAD", null, this, Podcast7408_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}
	
	/** Handles clicks on the playback controls */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int controlId = v.getId();
			if (controlId == R.id.play) {
				// The playlist is handed over and applied before PLAY, so TRACK_INDEX refers to
				// this list; with a null playlist, index 0 is sent.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					startService(startIntent);
					Analytics.trackEvent("Podcast", "Play", "Podcast7408");
				}
			}
			else if (controlId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (controlId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (controlId == R.id.prev) {
				// While the service plays this list, prev and next are sent to the service.
				// Otherwise only the list's own current index moves, and the rows are redrawn to
				// show the change.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				}
				else {
					if (playlist != null) {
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
			}
			else if (controlId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				}
				else {
					if (playlist != null) {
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
			}
			else if (controlId == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					shuffleMode = PlayOrder.SHUFFLE;
				}
				else {
					shuffleMode = PlayOrder.SEQUENTIAL;
				}
			}
			else if (controlId == R.id.indicator_repeat_box) {
				// Get current setting
				RepeatMode repeatMode = RepeatMode.stored(this);
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored
				// mode, and toasts a message for the new mode.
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
	 * Maps a RingtoneManager type to the label used in toasts. Any other value throws
	 * IllegalArgumentException, so callers must pass one of the three constants.
	 */
	private String typeLabel(int type) {
		String label = "";
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Builds a playlist with this screen's name, play order and episode activity but without
	 * loading the resource arrays. It then publishes that playlist as the manager's current
	 * playlist and asks the manager to fill it from the four arrays and save it to
	 * PLAYLIST_FILENAME. The playlist receiver hides the spinner shown here on EXPANDED or on an
	 * ERROR_EXPANDING status.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast7408_PlaylistManager.class);
		// Repeat mode starts OFF here; the playlist receiver sets the stored mode once the
		// expansion arrives.
		Playlist musicList = new PlaylistExpander(this).setName("Podcast7408/podcast_playlist_115045_84358_7408").setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7408_Episode").build();
		// When the builder returns null, a toast is shown and the list is still bound, using
		// whatever playlist is already set.
		if (musicList != null) {
			Podcast7408_PlaylistManager.setCurrentPlaylist(musicList);
			expandIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7408_track_files);
			expandIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7408_track_titles);
			expandIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7408_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7408_track_types);
			expandIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Supplies the play order applied to newly built or loaded playlists; the value starts as
	 * SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			}
			else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * True only when the service is bound, a playlist exists and both come from the same source.
	 * The service receiver and prev/next use it to decide whether the service or the local list
	 * should react.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist());
	}

	/**
	 * Stores the first visible row and its pixel offset so bindListAdapter can scroll back to
	 * them. For example, row 7 scrolled 20 px above the top is saved as index 7 and top -20. The
	 * player state and current track are stored as well when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int top;
		View v = getListView().getChildAt(0);
		// An empty list has no child at position 0, so the offset falls back to 0.
		top = (v == null) ? 0 : v.getTop();
		SharedPreferences listPrefs = getPreferences(MODE_PRIVATE);
		if (listPrefs != null) {
			SharedPreferences.Editor listEditor = listPrefs.edit();
			if (listEditor != null) {
				listEditor.putInt(KEY_AUDIO_LIST_INDEX, listIndex);
				listEditor.putInt(KEY_AUDIO_LIST_TOP, top);
				if (playlist != null) {
					listEditor.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
					listEditor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				listEditor.commit();
			}
		}
	}

	/**
	 * Handles results from activities started via startActivityForResult()
	 * @param requestCode Code provided to startActivityForResult()
	 * @param resultCode Result code set by the called activity using setResult()
	 * @param data Intent object containing other data if supplied by the calling activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the Back button.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles items selected from the track context menu
	 * @param item Selected context menu item
	 * @return True if the item was handled
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent shareIntent = null;
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			// Each context item carries its row position as its id, and adding playlistOffset
			// turns that back into a playlist index, just as onCreateContextMenu computed it.
			int trackIndex = itemId + playlistOffset;
			// The group id selects the action. Groups 4 share, 11 download and play, 12 download,
			// 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18 rewind and 19 delete match
			// onCreateContextMenu; groups 1 to 3 set a ringtone, notification or alarm, and 6
			// fetches track info.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) {
					setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setTrackAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					if (playlist != null) {
						AudioItem selected = playlist.getItem(trackIndex);
						if (selected != null) {
							String extraText = buildListeningText(selected);
							// An item with neither title nor URI gives empty text, so the activity
							// title is shared instead.
							if (extraText.length() == 0) {
								extraText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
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
					AudioItem selected = playlist.getItem(trackIndex);
					if (selected != null) {
						selected.getTrackType().isLiveStream();
						trackInfoItem = selected;
						// onPrepareDialog starts the metadata task and reads the trackInfoItem set
						// just above.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(trackIndex);
					// Only remote, non-live items can be cached. This group requests autoplay, so
					// the cache receiver starts playback when DOWNLOADED or ALREADY_IN_CACHE
					// arrives.
					if (selected != null && selected.isRemote() && !selected.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// With the service bound, the request goes straight to it; otherwise a
							// DOWNLOAD intent with FROM_URI and AUTOPLAY true starts the service.
							audioCacheService.download(selected.getUri(), false, true);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Podcast", "Play", "Podcast7408");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(trackIndex);
					// Same checks as group 11, but the fallback intent sends AUTOPLAY false, so
					// the download finishes without playing.
					if (selected != null && selected.isRemote() && !selected.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(selected.getUri(), false, false);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound service; without it, this choice does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem selected = playlist.getItem(trackIndex);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUri());
					}
				}
				break;
			case 14:
				// Stream and play both go through playTrack, which resumes from a saved cache
				// position when there is one.
				playTrack(trackIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast7408");
				break;
			case 15:
				playTrack(trackIndex);
				Analytics.trackEvent("Podcast", "Play", "Podcast7408");
				break;
			case 16:
				// Pause and stop act only when the chosen row is the current track of the same
				// playlist the service is playing; any other row is ignored.
				if (audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.applyPlaylist();
					audioService.setManualControl(true);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.applyPlaylist();
					audioService.setManualControl(true);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean rewound;
					// Rewinding the playing track seeks the service to 0 and also clears the saved
					// position. For any other track only the saved cache position is reset, which
					// needs the cache service.
					if (playlist.isSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.applyPlaylist();
						audioService.setManualControl(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						}
						rewound = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUriAt(trackIndex), 0);
						rewound = true;
					}
					else {
						rewound = false;
					}
					// The rows are redrawn only when a position was actually reset.
					if (rewound) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(trackIndex);
					if (selected != null) {
						if (audioCacheService != null) {
							// Uses the bound service when it is available, and otherwise a DELETE
							// intent carrying FROM_URI.
							audioCacheService.deleteItem(selected.getUri());
						}
						else {
							Intent deleteIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", selected.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				// Unknown groups go to the superclass, and its result is returned directly. Every
				// listed group reports the item as handled, even when a flag or check skipped the
				// action.
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			// Items without an id (-1) go to the superclass.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState Bundle object containing saved state or null if this is a fresh start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		Analytics.init(this);
		// An index that is already set is kept; only the initial -1 triggers the lookup.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getActivityIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, false, themeHelper.getDrawableId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView lv = getListView();
		// A long press on a row opens the menu that onCreateContextMenu builds.
		registerForContextMenu(lv);
		View parent = findViewById(R.id.background_frosting);
		if (parent != null) {
			parent.setBackgroundColor(0x7f333333);
		}
		// Becomes true when the restored bundle shows that track info was showing or being
		// fetched, and loadPlaylist then receives age 0 instead of a day.
		boolean availableFeatures = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(PARAM_INSTANCE_STATE_SHOWING_TRACK_INFO);
			availableFeatures |= showingTrackInfo;
			// The AudioItem being fetched is stored under this key as a Parcelable.
			trackInfoItem = savedInstanceState.getParcelable(PARAM_INSTANCE_STATE_GETTING_TRACK_INFO);
			availableFeatures |= trackInfoItem != null;
			trackTitle = savedInstanceState.getString(PARAM_INSTANCE_STATE_TRACK_INFO_TITLE);
			trackAlbum = savedInstanceState.getString(PARAM_INSTANCE_STATE_TRACK_INFO_ALBUM);
			trackArtist = savedInstanceState.getString(PARAM_INSTANCE_STATE_TRACK_INFO_ARTIST);
			trackYear = savedInstanceState.getString(PARAM_INSTANCE_STATE_TRACK_INFO_YEAR);
			trackShoutcast = savedInstanceState.getString(PARAM_INSTANCE_STATE_TRACK_INFO_SHOUTCAST);
			trackDescription = savedInstanceState.getString(PARAM_INSTANCE_STATE_TRACK_INFO_DESCRIPTION);
			// The description's scroll offset goes back into scrollY, defaulting to 0 when it was
			// not saved.
			scrollY = savedInstanceState.getInt(PARAM_INSTANCE_STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(PARAM_INSTANCE_STATE_STATUS_TEXT);
			if (statusText != null) {
				// Puts the saved status or error text back into the title view.
				showStatus(statusText);
			}
			// The saved spinner request; onCreateOptionsMenu applies it once the refresh item
			// exists.
			progressShowing = savedInstanceState.getBoolean(PARAM_INSTANCE_STATE_START_PROGRESS_WHEN_ACTION_BAR_READY);
			needRefreshAction = savedInstanceState.getBoolean(PARAM_INSTANCE_STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PARAM_INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE);
		}
		resumePending = false;
		
		// If the manager is already loading or expanding, no new request is sent, and the list
		// waits for the manager's broadcast.
		if (!Podcast7408_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists are loaded from the saved file through the manager. Other
			// playlists are built synchronously from the four resource arrays and bound at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7408_track_types, R.array.Podcast7408_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is one day on a plain start, and 0 when track-info state was
				// restored.
				loadPlaylist(!showingTrackInfo && !availableFeatures ? DateUtils.DAY_IN_MILLIS : 0);
			}
			else {
				Playlist newPlaylist = new PlaylistExpander(this).setName("Podcast7408/podcast_playlist_115045_84358_7408").loadResources(this, R.array.Podcast7408_track_files, R.array.Podcast7408_track_titles, R.array.Podcast7408_track_descriptions, R.array.Podcast7408_track_types).setUpdateMode(UpdateMode.MANUAL).setPlayOrder(getShuffleMode()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast7408_Episode").build();
				playlist = newPlaylist;
				bindListAdapter(lv);
			}
		}
		else {
			// Without saved state, the expandable flag is recomputed so the refresh item can
			// appear. With saved state, the restored values stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7408_track_types, R.array.Podcast7408_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion in progress shows the spinner; a plain load does not.
			if (Podcast7408_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdHelper.init(this);
		final Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			rotation = d.getRotation();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Builds the context menu based on the track selected
	 * @param menu    	      ContextMenu to populate
	 * @param v				View against which the context menu was created
	 * @param menuInfo 		Contains information about the item against which the context menu was creates
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because onCreate registered the menu on the list view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Row position plus playlistOffset gives the playlist index. Items are added with the raw
		// position as their id, and onContextItemSelected converts it back.
		int trackIndex = info.position + playlistOffset;
		// Rows without a valid playlist entry get no menu items at all, not even share.
		if (playlist == null || !playlist.isValidIndex(trackIndex)) {
			return;
		}
		AudioItem item = playlist.getItem(trackIndex);
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// Without the cache service, only the share item can be added.
		if (audioCacheService != null) {
			// This flag is true for a remote, non-local item that is not yet in the cache. Such
			// rows get download, cancel, stream and playback items; every other row takes the else
			// branch.
			boolean downloaded = item != null && item.isRemote() && !item.isLocal() && !audioCacheService.isCached(item.getUri());
		  	if (downloaded) {
		  		if (downloadEnabled) {
		  			String fileUri = item.getUri();
		  			boolean canDownload = false;
		  			if (audioCacheService != null) {
		  				CacheStatus fileStatus = audioCacheService.getStatus(fileUri);
		  			   	// Download is offered unless the file is queued, downloading, downloaded
		  			   	// or playing. Download-and-play is also withheld while the file is
		  			   	// streaming.
		  			   	canDownload = fileStatus != CacheStatus.QUEUED 
		  			   			&& fileStatus != CacheStatus.DOWNLOADING 
		  			   			&& fileStatus != CacheStatus.DOWNLOADED
		  			   			&& fileStatus != CacheStatus.PLAYING;
		  			}
		  	    	if (canDownload) {
		  	    		if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
		  	    			menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
		  	    		}
		  	    		menu.add(12, info.position, 0, R.string.audio_context_menu_download);
		  	    	}
		  		}
		  	  	String fileUri = item.getUri();
		   	  	// Cancel appears only while a download is in progress.
		   	  	boolean downloading = audioCacheService != null && audioCacheService.getStatus(fileUri) == CacheStatus.DOWNLOADING;
		    	if (downloading) {
		    		menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
		    	}
		  	  	String fileUri1 = item.getUri();
		   	  	boolean cacheable = false;
		   	  	if (audioCacheService != null) {
		   	  		CacheStatus fileStatus = audioCacheService.getStatus(fileUri1);
		   	  		// Stream is offered unless the file is streaming, downloading, downloaded or
		   	  		// playing.
		   	  		cacheable = fileStatus != CacheStatus.STREAMING
		   	  				&& fileStatus != CacheStatus.DOWNLOADING
		   	  				&& fileStatus != CacheStatus.DOWNLOADED
		   	  				&& fileStatus != CacheStatus.PLAYING;
		   	  	}
		    	if (cacheable) {
		    		menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
		    	}
		    	// For uncached items, the service's own isPlaying and isPaused flags decide
		    	// whether pause and stop appear.
		    	boolean isAudioPlaying = audioService != null && playlist.isSameSource(audioService.getPlaylist());
		    	boolean isInPlaylist = isAudioPlaying && playlist.isCurrentIndex(trackIndex);
		    	if (isInPlaylist && audioService.isPlaying()) {
		    		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		    	}
		    	// Stop appears while playing or paused, and rewind also needs a position past 0.
		    	if (isInPlaylist && (audioService.isPlaying() || audioService.isPaused())) {
		    		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		    		if (audioService != null && audioService.getPosition() > 0) {
		    			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		    		}
		    	}
		    	else {
		       		// Offer rewind when a saved position exists
		        	if (audioCacheService.getProgress(item.getUri()) > 0) {
		        		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		        	}
		    	}
		    }
		    else {
		    	// For cached or local items, the playlist's player state decides. Play appears
		    	// unless this row is playing, pause appears while playing or preparing, and stop
		    	// appears unless the state is Stopped.
		    	boolean isAudioPlaying = audioService != null && playlist.isSameSource(audioService.getPlaylist());
		    	boolean isInPlaylist = isAudioPlaying && playlist.isCurrentIndex(trackIndex);
		    	PlaybackState state = playlist.getPlayerState();
		    	boolean isPlaying = isInPlaylist && state == PlaybackState.Playing;
		    	if (!isPlaying) {
		    		menu.add(15, info.position, 0, R.string.audio_context_menu_play);
		    	}
		        if (isInPlaylist) {
		        	if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
		        		menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		        	}
		        	if (state != PlaybackState.Stopped) {
		        		menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		        	}
		        	if (audioService != null && audioService.getPosition() > 0) {
		        		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		        	}
		        }
		        else {
		        	// Offer rewind when a saved position exists
		        	if (audioCacheService.getProgress(item.getUri()) > 0) {
		        		menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		        	}
		        }
		        // Delete is offered only for items present in the cache.
		        if (item != null && audioCacheService.isCached(item.getUri())) {
		        	menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
		        }
	        }
	    }
    	// Share is added for any valid row, whether or not the cache service is bound.
    	if (shareMenuEnabled) {
       		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    	}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ERROR_ALERT:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its fields and scroll view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClearFlagClickListener(this))
			.setOnCancelListener(new DismissFlagCancelListener(this))
			.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// An indeterminate dialog stays on screen while the lookup started in onPrepareDialog
			// runs.
			ProgressDialog dialogPD = new ProgressDialog(this);
			dialogPD.setMessage(getString(R.string.getting_track_info));
			dialogPD.setIndeterminate(true);
			dialogPD.setOnCancelListener(new CancelTrackInfoCancelListener(this));
			dialog = dialogPD;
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
		// With shareActionEnabled false, the share item is removed from the inflated menu.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// refreshItem is kept only when a refresh action is wanted. A spinner requested before the
		// menu existed (progressShowing) is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called when activity is being destroyed. Used to release any resources.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		final AudioService localPlayer = audioService;
		// Cancels any running track-info task and drops the item, service and image references
		// this instance holds.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored. The playlist is published through the manager's static
		// slot, because the intent carries only TRACK_INDEX.
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0) {
			Intent episodeScreen = new Intent(this, Podcast7408_Episode.class);
			// CLEAR_TOP brings back an episode screen that is already in the task instead of
			// stacking another one.
			episodeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			episodeScreen.putExtra("TRACK_INDEX", trackIndex);
			Podcast7408_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.execute(this, new StartActivityTask(this, episodeScreen));
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles menu items
	 * @param item Selected menu item
	 * @return    True if the item was handled
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
	   	int optionsMenuId = item.getItemId();
	   	switch (optionsMenuId) {
	   	case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			consumed = true;
	   		break;
	   	case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			consumed = true;
			break;
	   	case R.id.refresh:
            // The list position is saved before expanding, so bindListAdapter can restore it when
            // the refreshed list arrives.
            saveListPosition();
            expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast7408");
			Analytics.trackEvent("Podcast", "Refresh", null);
			consumed = true;
	   		break;
	   	case R.id.share:
			startActivity(buildShareIntent());
			consumed = true;
			break;
	   	case R.id.shuffle_mode_on:
	   		PlayOrder shuffleMode = PlayOrder.SHUFFLE;
	   		break;
	   	case R.id.shuffle_mode_off:
	   		shuffleMode = PlayOrder.SEQUENTIAL;
	   		break;
	   	// Repeat options count as handled only with a playlist loaded; otherwise they go on to
	   	// ActionBarHelper and the superclass.
	   	case R.id.repeat_mode_off:
	   		if (playlist != null) {
	   			setRepeatMode(RepeatMode.OFF, null);
	   			consumed = true;
	   		}
	   		break;
	   	case R.id.repeat_mode_single:
	   		if (playlist != null) {
	   			setRepeatMode(RepeatMode.ONE_TRACK, null);
	   			consumed = true;
	   		}
	   		break;
	   	case R.id.repeat_mode_all:
	   		if (playlist != null) {
	   			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	   			consumed = true;
	   		}
	   		break;
	   	case R.id.goto_current_track:
	   		// Go-to-current-track needs the service to be playing this list and the list to have a
	   		// current index; otherwise a toast says there is no current track.
	   		if (playlist != null && audioService != null) {
		    	boolean isInPlaylist = playlist.isSameSource(audioService.getPlaylist());
		    	int currentTrack = playlist.getCurrentIndex();
	   			if (isInPlaylist && currentTrack != -1) {
	    			Intent episodeScreen = new Intent(this, Podcast7408_Episode.class);
	    			episodeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			episodeScreen.putExtra("TRACK_INDEX", currentTrack);
	    			Podcast7408_PlaylistManager.setCurrentPlaylist(playlist);
	    			startActivity(episodeScreen);
	    		}
	    		else {
	    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else {
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	}
	   		consumed = true;
	   	}
	   	// Unhandled items, the shuffle ones included, go to ActionBarHelper first and then to the
	   	// superclass.
	   	if (!consumed) {
	   		consumed |= ActionBarHelper.handleMenuItem(this, item);
	   	}
	   	return consumed || super.onOptionsItemSelected(item);
	}
	

	/**
	 * Called when the activity is about to be suspended. Saves the list position.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// The list position is saved each time the screen leaves the foreground.
		saveListPosition();
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each metadata block shows its heading, divider and text only when its value is
			// non-empty and hides all three otherwise. The title always shows and falls back to
			// the no-title string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (view != null) {
					if (trackTitle != null && trackTitle.length() > 0) {
						view.setText(trackTitle);
					}
					else {
						view.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackArtist);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				view = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackAlbum);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				view = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackYear);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				view = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (view != null) {
						view.setText(trackDescription);
						view.setVisibility(View.VISIBLE);
						// The scroll is posted to the scroll view so that it runs after the new
						// text has been set.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollToPositionRunnable7(this, sv));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (view != null) {
						view.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Starts the metadata lookup each time the progress dialog is prepared, choosing the
			// task by item kind: stream info for live streams, an asset file descriptor for
			// bundled assets, and file info for everything else.
			final AudioItem item = trackInfoItem;
		    if (item != null) {
		    	if (item.getTrackType().isLiveStream()) {
	            	trackInfoItem = item;
		    		ShowStreamInfoListener2 task = new ShowStreamInfoListener2(this, item);
	            	StreamInfoTask streamTask = new StreamInfoTask(task);
	            	trackInfoTask = streamTask;
	            	streamTask.execute(item.getUri());
		    	}
		    	else {
		    		trackInfoItem = item;
					ShowFileMetadataCallback task = new ShowFileMetadataCallback(this, item);
		    		if (item.isAsset()) {
		        		IconMetadataTask task2 = new IconMetadataTask(task);
			            trackInfoTask = task2;
			            try {
				        	String fileName = item.getUri();
				        	String folder = playlist.getFolder();
				        	String from;
				            // Assets are opened by path under the playlist folder; for example,
				            // folder audio and file a.mp3 give audio/a.mp3. A null or empty folder
				            // uses the file name alone.
				            if (folder != null && !"".equals(folder)) {
				            	from = folder + "/" + fileName;
				            }
				            else {
				            	from = fileName;
				            }
				            task2.execute(getAssets().openFd(from));
			            }
			            catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoErrorRunnable3(this, item));
							}
			            }
		    		}
		    		else {
				        FileInfoTask task2 = new FileInfoTask(task);
			            trackInfoTask = task2;
				        String mediaStoreId = item.getUri();
				        task2.execute(mediaStoreId);
		    		}
		    	}
	        }
	        else {
				// Without an item, an error runnable is posted and the failure is recorded in
				// analytics.
				if (uiHandler != null) {
					uiHandler.post(new UnableToGetTrackInfoRunnable3(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
		    }
		}
		else if (id == DIALOG_ERROR_ALERT) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	// Go-to-current-track is visible only when the service plays this list and the list has a
    	// current index, the same check that onOptionsItemSelected makes.
    	MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
    	if (currentTrackItem != null) {
    		if (playlist != null && audioService != null) {
    	    	boolean isInPlaylist = playlist.isSameSource(audioService.getPlaylist());
    	    	int currentTrack = playlist.getCurrentIndex();
    	    	boolean hasCurrentTrack = isInPlaylist && currentTrack != -1;
    			currentTrackItem.setVisible(hasCurrentTrack);
    		}
    		else {
    			currentTrackItem.setVisible(false);
    		}
    	}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's last status decides: EXPANDED starts a fresh
		// expansion, SAVED starts a load limited to one day of age, and any other state does
		// nothing.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			DataState state = Podcast7408_PlaylistManager.readStatus(this);
			if (state == DataState.EXPANDED) {
				expandPlaylist();
			}
			else if (state == DataState.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// Only stored here; onResume applies it to the list view.
		listState = bundle.getParcelable(PARAM_INSTANCE_STATE_LIST_STATE);
	}

	/**
	 * Restores the list position saved in onRestoreInstanceState().
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onResume(this);
	}

	/**
	 * Called at the start of a configuration change
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the UI state so it can be restored when the activity is recreated
	 * @param instanceState Bundle object in which to cache values
	 */
	@Override
	public void onSaveInstanceState(Bundle instanceState) {
		super.onSaveInstanceState(instanceState);
		// The list state is also kept in the field, so onResume applies it if this instance
		// resumes.
		listState = getListView().onSaveInstanceState();
		instanceState.putParcelable(PARAM_INSTANCE_STATE_LIST_STATE, listState);
		if (trackInfoItem != null) {
			instanceState.putParcelable(PARAM_INSTANCE_STATE_GETTING_TRACK_INFO, trackInfoItem);
		}
		instanceState.putBoolean(PARAM_INSTANCE_STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is captured only while the dialog shows; otherwise the key is left out
		// and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				scrollY = view.getScrollY();
				instanceState.putInt(PARAM_INSTANCE_STATE_TRACK_INFO_SCROLL_Y, scrollY);
			}
		}
		instanceState.putString(PARAM_INSTANCE_STATE_TRACK_INFO_TITLE, trackTitle);
		instanceState.putString(PARAM_INSTANCE_STATE_TRACK_INFO_ALBUM, trackAlbum);
		instanceState.putString(PARAM_INSTANCE_STATE_TRACK_INFO_ARTIST, trackArtist);
		instanceState.putString(PARAM_INSTANCE_STATE_TRACK_INFO_YEAR, trackYear);
		instanceState.putString(PARAM_INSTANCE_STATE_TRACK_INFO_SHOUTCAST, trackShoutcast);
		instanceState.putString(PARAM_INSTANCE_STATE_TRACK_INFO_DESCRIPTION, trackDescription);
		instanceState.putBoolean(PARAM_INSTANCE_STATE_START_PROGRESS_WHEN_ACTION_BAR_READY, progressShowing);
		instanceState.putBoolean(PARAM_INSTANCE_STATE_NEED_REFRESH_ACTION, needRefreshAction);
		instanceState.putBoolean(PARAM_INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		instanceState.putString(PARAM_INSTANCE_STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Called when the activity is becoming visible to the user. Binds the services and
	 * registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		// The play mode is read again on every start, so a preference change takes effect when the
		// user returns.
		playbackMode = PodcastPreferences.getPlayMode(this);
		// Binding the playback service here is paired with the unbind in onStop.
		startAudioService();
		if (!audioCacheBound && !audioCacheBinding) {
			// The flag is set before bindService, so another start before the connection arrives
			// does not bind a second time.
			audioCacheBinding = true;
			Intent cacheIntent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, audioCacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created only when absent, and onStop unregisters it and sets it to
		// null, so each start registers it once.
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast7408$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerAppReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast7408$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerAppReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast7408$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerAppReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast7408$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerAppReceiver(playlistReceiver, filter);
			}
		}
		Analytics.startSession(this, "Podcast");
	}

	/**
	 * From API level 33 a runtime receiver is registered with RECEIVER_NOT_EXPORTED, so it gets
	 * only this app's broadcasts; older levels use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding, so
		// the same file is not written twice at once.
		if (playlistExpandable && !Podcast7408_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheLoader != null) {
			cacheLoader.cancel(true);
			cacheLoader = null;
		}
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// The adapter's cache map is detached before the cache service is unbound, so the
			// adapter no longer refers to it.
			adapter.setCacheMap(null);
		}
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// showStatus looks trackTitleView up again when needed. seekBar stays null, so later
		// position broadcasts are skipped.
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and the pending progressShowing flag.
		hideRefreshProgress();
		LifecycleTracker.onStop(this);
		Analytics.endSession(this);
	}

	/**
	 * Description scroll offset saved and restored with the track-info state.
	 */
	int scrollY;
	/**
	 * Difference between a list row position and its playlist index, added in every row-to-index
	 * conversion.
	 */
	private int playlistOffset;
	/**
	 * While the service is active, the text names its now-playing title, unless that is the
	 * no-track string, followed by the current item's URI. Otherwise buildListeningText describes
	 * the playlist's current item. If both give nothing, the activity title is used.
	 */
	private Intent buildShareIntent() {
		String extraText = "";
		if (audioService != null && audioService.isActive()) {
			String displayTitle = audioService.getNowPlayingText();
			if (displayTitle != null && displayTitle.length() > 0 && !displayTitle.equals(getString(R.string.no_track))) {
				extraText = getString(R.string.listening_to, displayTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (extraText.length() > 0) {
					extraText += " ";
				}
				extraText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			extraText = buildListeningText(playlist.getCurrentItem());
		}
		if (extraText.length() == 0) {
			extraText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
		return sendIntent;
	}

	/**
	 * Applies the mode to the service and the playlist, then stores its name as REPEAT_MODE in
	 * PREFERENCES_FILENAME. A null or empty msg skips the toast; the menu options pass null and
	 * the repeat button passes a message.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			if (msg != null && msg.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(msg);
					statusToast.show();
				}
			}
		}
	}
	
	/**
	 * If the refresh item exists, the spinner shows now and the pending flag is cleared; otherwise
	 * progressShowing records the request for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		}
		else {
			progressShowing = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	/**
	 * The playlist is published in the manager's static slot alongside the SAVE intent, which
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.action.SAVE", null, this, Podcast7408_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast7408_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Binds only once: the flags block a repeat while the service is bound or a bind is pending.
	 * BIND_AUTO_CREATE creates the service if it is not running.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	final void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem) adapter.getItem(trackIndex);
		// Nothing is sent without an item and a bound service. Otherwise the playlist is applied
		// and manual control is set before the PLAY intent.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setManualControl(true);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", trackIndex);
			if (audioCacheService != null) {
				int savedPosition = audioCacheService.getProgress(item.getUri());
				// A saved position of 0 or more is sent as SEEK_TO; for example, a stored 90000
				// goes out as SEEK_TO 90000, and negative values are not sent.
				if (savedPosition >= 0) {
					startIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", savedPosition);
				}
			}
			startService(startIntent);
			trackTitleView = null;
			// If the service is not bound, the same intent also binds it, and serviceBinding is
			// set so that startAudioService does not bind again.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's current track
	 * selected when the service is playing the same playlist.
	 * @param newPlaylist Playlist that has just been loaded or expanded
	 */
	final void syncAudioServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.prepareComparison();
				// When the service's list differs from the activity's playlist, its track position
				// is carried over only if the new list has the same source. A different source
				// returns without touching the service.
				if (!audioPlaylist.isIdenticalTo(playlist)) {
					if (!audioPlaylist.isSameSource(newPlaylist)) {
						return;
					}
					int audioPosition = audioPlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the item
					// actually playing. Otherwise the playing item is looked up in the new list by
					// item, then by URI. For example, if an episode is inserted at the top, a
					// playing episode at index 3 is found at 4.
					if (audioPosition == -1 || !AudioItem.isSame(audioPlaylist.getItem(audioPosition), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							audioPosition = newPlaylist.indexOfItem(nowPlaying);
							if (audioPosition == -1) {
								audioPosition = newPlaylist.indexOfUri(nowPlaying.getUri());
							}
						}
						else {
							audioPosition = -1;
						}
					}
					// An index of -1 or one out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(audioPosition)) {
						newPlaylist.setCurrentIndex(audioPosition);
					}
				}
				// The player state is copied whenever the service had a playlist, even when the
				// two lists are identical.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			// Reached whenever the service and the new list are non-null, including when the
			// service had no list before.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	void bindListAdapter(ListView lv) {
		if (lv != null) {
			ListAdapter adapter = getListAdapter();
			// The first call creates the adapter. Later calls swap in the current playlist and
			// reattach the cache service, which onStop detached.
			if (adapter == null) {
	    		setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast7408));
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
		    		if (audioCacheService != null) {
		    			playlistAdapter.setCacheMap(audioCacheService);
		    		}
				}
			}
			// Scrolls back to the position saveListPosition stored, defaulting to the top.
			SharedPreferences listPrefs = getPreferences(MODE_PRIVATE);
			if (listPrefs != null) {
				int listIndex = listPrefs.getInt(KEY_AUDIO_LIST_INDEX, 0);
				int top = listPrefs.getInt(KEY_AUDIO_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
			// resumePending plays track 0 only when the service is idle, or paused on a different
			// list, and the flag is cleared either way.
			if (resumePending && playlist != null && audioService != null) {
				boolean isInPlaylist = playlist.isSameSource(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !isInPlaylist)) {
					playTrack(0);
				}
				resumePending = false;
			}
		}
	}
	
	/**
	 * Builds a string saying "Listening to..." followed by the title of an audio file
	 * @param item Audio item on which to base the string
	 * @return String describing the audio item
	 */
	private String buildListeningText(AudioItem item) {
		String msg = "";
		if (item != null) {
			String name = item.getTitle();
			if (name != null && name.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Builds "Title (album, artist, date)" from whichever parts are present. For
				// example, title Ep 1 with artist Host and no album or year gives "Ep 1 (Host)",
				// and the URI follows after a space.
				if (hasAlbum || hasArtist || hasYear) {
					name += " (";
					if (hasAlbum) {
						name += album;
						if (hasArtist) {
							name += ", " + artist;
						}
						if (hasYear) {
							// DateParser parses the date string, and it is shown as an abbreviated
							// date.
							name += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else if (hasArtist) {
						name += artist;
						if (hasYear) {
							name += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
						}
					}
					else  if (hasYear) {
						name += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					name += ")";
				}
				if (name.length() > 0) {
					name += " ";
				}
				msg = name + item.getUri();
			}
			else {
				name = item.getUri();
				if (name != null && name.length() > 0) {
					// Use just file name
					msg = item.getUri();
				}
			}
		}
		// Non-empty text is wrapped in the listening_to format; empty text is returned unchanged.
		return (msg.length() > 0) ? getString(R.string.listening_to, msg) : msg;
	}

	/**
	 * Stores the text for onSaveInstanceState and shows it in the track title view, which is
	 * looked up once and cached.
	 */
	void showStatus(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * After either service connects: refreshes the rows and the options menu.
	 */
	static void updatePlayerViews(Podcast7408 podcast) {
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
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Checks whether the cached copy of a file exists on disk
	 * @param uri URI of the audio file
	 * @return True if the cached file exists
	 */
	final boolean isFileCached(String uri) {
		// Checks for the file on disk rather than the service's status. A null or empty URI, or an
		// unbound service, gives false.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

}
