/*
 * Shows a podcast playlist as a list and lets the user play, pause, download, share or set tracks
 * as ringtones, keeping the screen in step with an audio service, a cache service and a playlist
 * manager service. onCreate builds the playlist from resource arrays or asks the manager to load
 * or expand it; onStart binds the audio and cache services and registers four receivers, and
 * onStop undoes all of that. Replies arrive asynchronously through the receivers, which read and
 * replace package-private fields such as playlist and seekBar and then redraw the adapter. Play
 * commands go to the audio service as intents after it has been given the activity's playlist, so
 * their track indexes refer to that list.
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

@SuppressWarnings("deprecation")
public class Podcast379 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * 24 × 60 × 60 × 1000; passed as the age limit when reloading the saved playlist, while 0 is
	 * passed when track info is being restored.
	 */
	private static final long MILLISECS_PER_DAY = 86400000L;

	/**
	 * Static, so it holds for every instance; when false, the context menu offers no download
	 * entries.
	 */
	static boolean downloadEnabled = true;
	private static ThemeHelper resourceHelper = new ThemeHelper();

	/**
	 * -1 until onCreate asks ActionBarHelper for this activity's index; used for the action bar
	 * theme and for the share-text fallback title.
	 */
	int themeIndex = -1;
	private PlayMode playerMode = PlayMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so repeated presses replace the text instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;

	private TextView trackTitleView;
	private ImageView artView;
	/**
	 * Written by AudioServiceReceiver on each position broadcast and nulled in onStop.
	 */
	SeekBar seekBar;

	boolean serviceBound = false;
	/**
	 * Set before each bindService call so no second bind is issued while one is pending; onStop
	 * unbinds when this or serviceBound is set and clears both.
	 */
	private boolean serviceStarting = false;
	AudioService audioService;

	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;

	private Podcast379$AudioServiceReceiver audioServiceReceiver;
	private Podcast379$AudioCacheServiceReceiver cacheServiceReceiver;
	private Podcast379$SetRingtoneReceiver ringtoneReceiver;
	private Podcast379$PlaylistManagerReceiver playlistReceiver;

	private Parcelable listState;
	/**
	 * Added to a list row position to get the playlist index, both in the context menu and on item
	 * clicks.
	 */
	private int listOffset;
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it, and it is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshInProgress;
	/**
	 * True only for expandable playlists; otherwise onCreateOptionsMenu removes the refresh item.
	 */
	private boolean needsRefreshAction;
	private boolean playlistExpandable;

	// Info display 
	AudioItem trackInfoItem;
	boolean showingTrackInfo;
	boolean trackInfoRequested = false;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * The task reading metadata for dialog 3; replaced on each request and cancelled in onDestroy.
	 */
	Cancellable infoTask;
	/**
	 * Created on the main thread, so runnables posted from onPrepareDialog run there after the
	 * dialog call returns.
	 */
	private final Handler handler = new Handler();

	// Cache display
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	AudioCacheMap playlistAdapterListener;
	private boolean cacheServiceBinding;
	/**
	 * The running cache check; startCacheCheck cancels the previous one and onStop cancels and
	 * drops it.
	 */
	Podcast379CacheCheckTask cacheLoader;
	Playlist playlist;

	// Shows the current playback time
	TextView currentTimeView;

	// Playback state
	boolean pendingSync;

	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * The last text passed to setTrackTitle; saved as StatusText and shown again by onCreate after
	 * a restart.
	 */
	private String statusText;

	/**
	 * Each connection is created once per activity, so bindService and unbindService get the same
	 * instance, which Android requires for unbinding.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistConnection(
			this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(
			this);

	private RepeatingTask progressTracker = new RepeatingTask(
			new ToggleVisibilityRunnable(this));

	Runnable seekUpdater = new PlaylistProgressRunnable(this);

	/**
	 * Converts a millisecond position from a POSITION_CHANGED broadcast into the text for the
	 * current-time view.
	 */
	static String formatTime(int millis) {
		return TimeFormatter.formatMillis(millis);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists and holds the
	 * position, that the track is not a live stream and, for ringtones only, that the device has a
	 * phone radio; the first failure shows a toast and stops. On success, the item, the playlist
	 * folder and the type go to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String sdState = android.os.Environment.getExternalStorageState();
		if (!android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			// An out-of-range position gives null, which ends in the could-not-get-item toast
			// rather than an exception.
			AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position)
					: null;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
						return;
				}

				// Without a TelephonyManager the device counts as a phone, so only a device
				// reporting PHONE_TYPE_NONE is refused.
				boolean isPhone = true;
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					int phoneType = tm.getPhoneType();
					isPhone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
				}
				// Notification and alarm sounds are still allowed on a device without a phone
				// radio.
				if (!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					return;
				}

				Intent setRingtoneService = new Intent(this,
						SetRingtoneService.class);
				setRingtoneService.putExtra(
						"com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", audioItem);
				setRingtoneService.putExtra(
						"com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER",
						playlist.getFolder());
				setRingtoneService.putExtra(
						"com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(setRingtoneService);
			} else {
				Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Asks the playlist manager service to read Podcast379_playlist.json, passing maxAgeMillis on
	 * as MAX_AGE_MILLISECS; the reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Try to load the playlist from disk:
		Intent intent = new Intent(
				"com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.action.LOAD", null, this,
				Podcast379_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME",
				"Podcast379_playlist.json");
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Builds the listening-to text for sharing. With no title it is just the URI; otherwise it is
	 * the title, then any of album, artist and date in parentheses separated by commas, then a
	 * space and the URI. Example: title "Ep 1", artist "Host", a date and no album give "Ep 1
	 * (Host, <short date>) <uri>". An item with neither title nor URI gives an empty string,
	 * returned without the listening_to wrapper so callers can fall back to the activity title.
	 */
	private String buildTrackDescription(AudioItem audioItem) {
		String message = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title == null || title.length() <= 0) {
				String filename = audioItem.getUri();
				if (filename != null && filename.length() > 0) {
					message = audioItem.getUri();
				}
			} else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getDate();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist)
							title += ", " + artist;
						if (hasYear) {
							// The raw date string is parsed and reformatted as an abbreviated date
							// in the device's locale.
							title += ", "
									+ DateUtils.formatDateTime(this, DateParser.parse(year)
											.getTime(), DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", "
									+ DateUtils.formatDateTime(this, DateParser.parse(year)
											.getTime(), DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0)
					title += " ";
				title += audioItem.getUri();

				message = title;
			}
		}
		return (message.length() > 0) ? getString(R.string.listening_to, message) : message;
	}

	/**
	 * On the first call creates the PlaylistAdapter; afterwards only swaps in the current playlist
	 * and, when bound, the cache service. Then restores the saved scroll position. Called whenever
	 * a playlist is built, loaded or expanded.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			// Set up our adapter
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, cacheService,
						R.layout.podcast_list_row_podcast379));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (cacheService != null)
						adapter.setCacheMap(cacheService);
				}
			}

			// Resume at last position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Written by saveListPosition in onPause and before a refresh, so the list reopens
				// at the same row and pixel offset.
				int pos = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(pos, top);
			}

			// When a sync is pending, track 0 starts if the service is idle, or paused on another
			// source; the flag is cleared either way, so one request acts at most once.
			if (pendingSync && playlist != null && audioService != null) {
				boolean isCurrentBank = playlist
						.isSameSource(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !isCurrentBank)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}

	/**
	 * Also records the text for onSaveInstanceState; the view is looked up again while the cached
	 * reference is null, which playTrack and onStop force.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Run when either service connects: the rows and the options menu then show the services' state.
	 */
	static void updatePlayerViews(Podcast379 podcast) {
		// The cast assumes the list adapter is a BaseAdapter, as PlaylistAdapter set by
		// refreshListView is.
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		podcast.invalidateOptionsMenu();
	}

	void setCurrentTimeText(String text) {
		// Looked up lazily so the method works whenever the layout holds the view; without it the
		// text is dropped.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}

	boolean isCachedFileAvailable(String uri) {
		// True only when the cache service is bound and the file it maps the URI to exists on
		// disk; a null or empty URI gives false.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's
	// current track and playback state where possible
	void syncAudioService(Playlist newPlaylist) {
		// Example: the service plays item X at index 4 of an older list from the same source; the
		// new list has X at index 6, so index 6 becomes current there and the service's player
		// state is copied over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					// A service playing another source is left as it is: the method returns
					// without handing over the list.
					if (!servicePlaylist.isSameSource(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's stored index is trusted only while it still points at the item
					// actually playing; otherwise that item is looked up in the new list, first as
					// an item and then by URI.
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							index = newPlaylist.indexOfItem(nowPlaying);
							if (index == -1)
								index = newPlaylist.indexOfUri(nowPlaying.getUri());
						} else {
							index = -1;
						}
					}
					// An index of -1, or one past the new list's end, leaves the new list's own
					// current index.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copied whenever the service had a playlist, including when the lists are
				// identical.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	final PlayOrder currentShuffleMode() {
		PlayOrder shuffleMode = PlayOrder.SEQUENTIAL;
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getPlayOrder();
			else if (audioService != null)
				shuffleMode = audioService.getPlayOrder();
			else
				shuffleMode = PlayOrder.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its pixel top for refreshListView, plus the playlist's
	 * player state and current index; commit writes synchronously.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		// With no rows laid out the offset is 0.
		int top = first == null ? 0 : first.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * Makes position current, hands the playlist to the service and sends its play action with
	 * TRACK_INDEX, plus SEEK_TO when the cache service holds a saved progress of 0 or more for the
	 * URI, so playback resumes there. Nothing is sent while the audio service is not bound.
	 */
	final void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem play = (AudioItem) getListAdapter().getItem(position);
		if (play != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setManualControl(true);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", position);
			if (cacheService != null) {
				int progress = cacheService.getProgress(play.getUri());
				if (progress >= 0)
					intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
			}
			startService(intent);

			// Forces setTrackTitle to look up the title view again.
			trackTitleView = null;

			// Binds with the same intent; serviceStarting stops startAudioService from issuing a
			// second bind meanwhile.
			if (!serviceBound) {
				serviceStarting = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Binds with a START action and PLAYER_TYPE 2, the same player type the PLAY intents carry;
	 * does nothing while a bind is done or pending.
	 */
	final void startAudioService() {
		if (!serviceBound && !serviceStarting) {
			serviceStarting = true;
			Intent startIntent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null,
					this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * True when the service's playlist comes from the same source as the activity's; the audio
	 * receiver and the prev/next buttons use it to choose between commanding the service and only
	 * moving the local cursor.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSameSource(audioService
						.getPlaylist());
	}

	/**
	 * Builds a playlist with the name, manual updates, play order, repeat off and episode
	 * activity, publishes it through the static setCurrentPlaylist, then asks the manager to fill
	 * it from the four resource arrays and save it to Podcast379_playlist.json. The reply is
	 * PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver.
	 */
	final void expandPlaylist() {
		Intent updatePlaylist = new Intent(
				"com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast379_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this).setName("Podcast379/podcast_playlist_115045_84358_379")
				.setUpdateMode(UpdateMode.MANUAL)
				.setPlayOrder(currentShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast379_Episode").build();
		// If the builder returns null, the user is told and the list is redrawn with the playlist
		// already held.
		if (playlist != null) {
			Podcast379_PlaylistManager.setCurrentPlaylist(playlist);
			updatePlaylist.putExtra(
					"com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast379_track_files);
			updatePlaylist.putExtra(
					"com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast379_track_titles);
			updatePlaylist.putExtra(
					"com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast379_track_descriptions);
			updatePlaylist.putExtra(
					"com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast379_track_types);
			updatePlaylist.putExtra(
					"com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME",
					"Podcast379_playlist.json");
			updatePlaylist.putExtra(
					"com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(updatePlaylist);
			// Shows the spinner now if the refresh item exists, or remembers to show it once the
			// options menu is built.
			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			refreshListView(getListView());
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException, and the callers pass only those three.
	 */
	private String ringtoneTypeName(int type) {
		String ringtoneTypeName = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE :
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneTypeName;
	}

	/**
	 * Applies the mode to the service and the playlist and stores its name as REPEAT_MODE in
	 * shared preferences; a null or empty message shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		if (message != null && message.length() > 0)
			if (message != null && message.length() > 0) {
				if (toast == null)
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
	}

	/**
	 * Without a refresh item yet, the request is kept in refreshInProgress and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears the pending flag, so a later menu build does not start the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		refreshInProgress = false;
	}

	/**
	 * The previous check is cancelled before a new one starts, so an older task does not keep
	 * running beside it.
	 */
	void startCacheCheck() {
		if (cacheLoader != null)
			cacheLoader.cancel(true);
		cacheLoader = new Podcast379CacheCheckTask(this);
		if (cacheLoader != null)
			cacheLoader.execute(new Void[0]);
	}

	/**
	 * The playlist travels through the static setCurrentPlaylist, not the intent, so it is set
	 * before the SAVE request is sent.
	 */
	final void savePlaylist() {
		// Save the playlist
		Intent savePlaylist = new Intent(
				"com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.action.SAVE", null, this,
				Podcast379_PlaylistManager.class);
		savePlaylist.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME",
				"Podcast379_playlist.json");
		Podcast379_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylist);
	}

	/**
	 * For a stream the text is the now-playing title, unless it is the no_track placeholder,
	 * followed by the current item's URI; otherwise it is the current playlist item's description;
	 * with neither, listening_to with the activity title.
	 */
	private Intent buildShareIntent() {
		String topText = "";
		if (audioService != null && audioService.isStreaming()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0
					&& !streamTitle.equals(getString(R.string.no_track)))
				topText = getString(R.string.listening_to, streamTitle);

			AudioItem nowPlaying = audioService.getCurrentItem();
			if (nowPlaying != null) {
				String title = nowPlaying.getUri();
				if (topText.length() > 0)
					topText += " ";
				topText += title;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			topText = buildTrackDescription(playlist.getCurrentItem());

		if (topText.length() == 0)
			topText = getString(R.string.listening_to,
					ActionBarHelper.getActivityTitle(this, themeIndex));

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, topText);
		return shareIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			default :
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons. Play sends the playlist's current index, or 0 without a
	 * playlist; prev and next command the service only while it plays this playlist, and otherwise
	 * just move the playlist cursor and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view == null)
			return;

		Intent intent;
		final int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				intent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
				startService(intent);
				Analytics.trackEvent("Podcast", "Play", "Podcast379");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				intent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				intent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				intent = new Intent(audioService.getNextAction(), null,
						this, audioService.getClass());
				startService(intent);
			} else {
				if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(
							this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle_box) {
			PlayOrder currentOrder = currentShuffleMode();
			PlayOrder newOrder = currentOrder == PlayOrder.SEQUENTIAL
					? PlayOrder.SHUFFLE
					: PlayOrder.SEQUENTIAL;
		} else if (id == R.id.indicator_repeat_box) {
			// Cycles from the stored mode: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, ALL_TRACKS
			// to OFF, with a toast naming the new mode.
			RepeatMode currentRepeat = RepeatMode.stored(this);

			switch (currentRepeat) {
				case OFF :
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default :
					break;
			}
		}
	}

	/**
	 * Group IDs match those added in onCreateContextMenu and item IDs are row positions, so index
	 * is the position plus listOffset: a long press on row 3 with listOffset 0 acts on playlist
	 * item 3. Item ID -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case -1 : {
				handled = super.onContextItemSelected(item);
				break;
			}
			default :
				handled = true;
				int index = item.getItemId() + listOffset;

				switch (item.getGroupId()) {
					case 1 :
						if (ringtoneEnabled) {
							setAsRingtone(
									index,
									RingtoneManager.TYPE_RINGTONE);
						}
						break;
					case 2 :
						if (notificationSoundEnabled) {
							setAsRingtone(
									index,
									RingtoneManager.TYPE_NOTIFICATION);
						}
						break;
					case 3 :
						if (alarmSoundEnabled) {
							setAsRingtone(index, RingtoneManager.TYPE_ALARM);
						}
						break;
					case 4 : {
						if (shareEnabled) {
							Intent shareIntent = null;
							if (playlist != null) {
								AudioItem audioItem = playlist.getItem(index);
								if (audioItem != null) {
									String topText = buildTrackDescription(audioItem);
									if (topText.length() == 0)
										topText = getString(
												R.string.listening_to,
												ActionBarHelper.getActivityTitle(
														this,
														themeIndex));
									shareIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											topText);
								} else {
									Toast.makeText(
											this,
											R.string.error_could_not_get_selected_item,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(
										this,
										R.string.error_no_playlist,
										Toast.LENGTH_LONG).show();
							}
							if (shareIntent != null)
								startActivity(shareIntent);
						}
						break;
					}
					case 6 : {
						// Track info
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								audioItem.getTrackType().isLiveStream();
								trackInfoItem = audioItem;
								// Dialog 3 is the progress dialog; onPrepareDialog then starts the
								// metadata task for trackInfoItem.
								showDialog(3);
							}
						}
						break;
					}
					case 11 : {
						if (playlist != null) {
							// Download and play
							AudioItem audioItem = playlist.getItem(index);
							// Only remote, non-live items are downloaded: directly through a bound
							// cache service, or else by a DOWNLOAD intent with AUTOPLAY true,
							// which AudioCacheServiceReceiver later turns into playback.
							if (audioItem != null && audioItem.isRemote()
									&& !audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(),
											false, true);
								} else {
									Intent downloadPlayIntent = new Intent(
											"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									downloadPlayIntent
											.putExtra(
													"com.mivorio.dev84358.app115045.extra.FROM_URI",
													audioItem.getUri());
									downloadPlayIntent
											.putExtra(
													"com.mivorio.dev84358.app115045.extra.AUTOPLAY",
													true);
									startService(downloadPlayIntent);
								}
								Analytics.trackEvent(
										"Podcast",
										"Play",
										"Podcast379");
							}
						}
						break;
					}
					case 12 : {
						if (playlist != null) {
							// Download no play
							AudioItem audioItem = playlist.getItem(index);
							// As in group 11 but with AUTOPLAY false, so the download finishes
							// without starting playback.
							if (audioItem != null && audioItem.isRemote()
									&& !audioItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(),
											false, false);
								} else {
									Intent downloadPlayIntent = new Intent(
											"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									downloadPlayIntent
											.putExtra(
													"com.mivorio.dev84358.app115045.extra.FROM_URI",
													audioItem.getUri());
									downloadPlayIntent
											.putExtra(
													"com.mivorio.dev84358.app115045.extra.AUTOPLAY",
													false);
									startService(downloadPlayIntent);
								}
							}
						}
						break;
					}
					case 13 :
						if (playlist != null && cacheService != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
								cacheService.cancelDownload(audioItem.getUri());
						}
						break;
					case 14 :
						// Stream
						playTrack(index);
						Analytics.trackEvent("Podcast", "Play", "Podcast379");
						break;
					case 15 :
						// Play
						playTrack(index);
						Analytics.trackEvent("Podcast", "Play", "Podcast379");
						break;
					case 16 :
						// Pause
						boolean isCurrentBank = audioService != null && playlist != null
								&& playlist.isSameSource(audioService.getPlaylist());
						boolean currentSubSound = isCurrentBank
								&& playlist.isCurrentIndex(index);
						if (currentSubSound) {
							audioService.applyPlaylist();
							audioService.setManualControl(true);
							Intent stopIntent = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(stopIntent);
						}
						break;
					case 17 :
						// Stop
						isCurrentBank = audioService != null && playlist != null
								&& playlist.isSameSource(audioService.getPlaylist());
						currentSubSound = isCurrentBank
								&& playlist.isCurrentIndex(index);
						if (currentSubSound) {
							audioService.applyPlaylist();
							audioService.setManualControl(true);
							Intent stopIntent = new Intent(
									audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(stopIntent);
						}
						break;
					case 18 : {
						// Rewind
						if (audioService != null && playlist != null) {
							isCurrentBank = playlist.isSameSource(audioService.getPlaylist());
							currentSubSound = isCurrentBank
									&& playlist.isCurrentIndex(index);
							// For the playing track the service seeks to 0; with a bound cache
							// service the saved progress for the URI is reset to 0 as well, so a
							// later playTrack starts from the beginning.
							boolean requestRefresh = false;
							if (currentSubSound) {
								audioService.applyPlaylist();
								audioService.setManualControl(true);
								audioService.seekTo(0);

								if (cacheService != null) {
									cacheService.setProgress(playlist.getUriAt(index), 0);
								}
								requestRefresh = true;
							} else if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(index), 0);
								requestRefresh = true;
							} else {
								requestRefresh = false;
							}
							if (requestRefresh) {
								BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
								if (listAdapter != null)
									listAdapter.notifyDataSetChanged();
							}
						}
						break;
					}
					case 19 :
						// Delete
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								// Deletes through the bound cache service, or sends a DELETE
								// intent; the DELETED broadcast then shows a toast in
								// AudioCacheServiceReceiver.
								if (cacheService != null)
									cacheService.deleteItem(audioItem
											.getUri());
								else {
									Intent delete = new Intent(
											"com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									delete.putExtra(
											"com.mivorio.dev84358.app115045.extra.FROM_URI",
											audioItem.getUri());
									startService(delete);
								}
							}
						}
						break;
					default :
						return super.onContextItemSelected(item);
				}
				break;
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		Analytics.init(this);

		// themeIndex is -1 on a fresh instance, so the lookup runs once per instance.
		if (themeIndex == -1)
			themeIndex = ActionBarHelper.getActivityIndex(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, false, resourceHelper.getDrawableId(this,
					"button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView list = getListView();
		// The list's context menu is built by onCreateContextMenu and handled by
		// onContextItemSelected.
		registerForContextMenu(list);

		View v = findViewById(R.id.background_frosting);
		if (v != null)
			v.setBackgroundColor(0x7f333333);

		final boolean showInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending track-info request counts as showing info, so the playlist load below asks
			// for age 0.
			showInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			showInfo = false;
		}
		// Cleared on each create; refreshListView starts playback only when this is true.
		pendingSync = false;

		// Restore the playlist state
		if (!Podcast379_PlaylistManager.isExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast379_track_types, R.array.Podcast379_track_files);

			if (playlistExpandable) {
				needsRefreshAction = true;
				// Age limit 0 while track info is shown or pending, otherwise one day.
				loadPlaylist(showInfo || showingTrackInfo ? 0L : MILLISECS_PER_DAY);
			} else {

				// Set up the playlist
				playlist = new PlaylistExpander(this).setName("Podcast379/podcast_playlist_115045_84358_379")
						.loadResources(this, R.array.Podcast379_track_files,
								R.array.Podcast379_track_titles,
								R.array.Podcast379_track_descriptions,
								R.array.Podcast379_track_types)
						.setUpdateMode(UpdateMode.MANUAL)
						.setPlayOrder(currentShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast379_Episode")
						.build();

				refreshListView(list);
			}
		} else {
			// The playlist is already expanding: for a new instance, work out
			// again whether the playlist can be expanded
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast379_track_types, R.array.Podcast379_track_files);
				// A new instance works out expandability again; a restored one keeps the saved
				// flags.
				needsRefreshAction = playlistExpandable;
			}

			// A load already running shows the spinner at once.
			if (Podcast379_PlaylistManager.isLoading(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys then change the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdHelper.init(this);

		WindowManager wm;
		Display display;
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		// Without a default display the rotation stays -1.
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Builds the per-track menu: the item ID of each entry is the row position and the group ID
	 * selects the action in onContextItemSelected. Without a bound cache service only Share is
	 * offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		// Same mapping as onContextItemSelected: row position plus listOffset.
		int index = listOffset + position;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
				menu.setHeaderTitle(audioItem.getTitle());
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (cacheService != null) {
				// Local, live or already cached items get play, pause, stop, rewind and delete;
				// remote uncached items get the download, stream and transport entries.
				if (audioItem == null || !audioItem.isRemote()
						|| audioItem.isLiveStream() || cacheService.isCached(audioItem.getUri())) {
					boolean canPlay = audioService != null && playlist != null
							&& playlist
									.isSameSource(audioService.getPlaylist());
					// True only when the service plays this source and this row is the playlist's
					// current track.
					boolean sameTrack = canPlay && playlist.isCurrentIndex(index);

					PlaybackState playbackState = playlist.getPlayerState();
					// Play is offered unless this row is the one playing.
					if (!sameTrack
							|| playbackState != PlaybackState.Playing)
						menu.add(15, info.position, 0,
								R.string.audio_context_menu_play);

					if (sameTrack) {
						if (playbackState == PlaybackState.Playing
								|| playbackState == PlaybackState.Preparing) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}

						if (playbackState != PlaybackState.Stopped) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
						}

						// Rewind needs a service position above 0; for other rows it needs a saved
						// cache progress above 0.
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
									R.string.audio_context_menu_rewind);
						}
					} else if (cacheService.getProgress(audioItem
							.getUri()) > 0)
						menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);

					if (audioItem != null) {
						if (cacheService.isCached(audioItem
								.getUri())) {
							menu.add(19, info.position, 0,
									R.string.audio_context_menu_delete);
						}
					}
				} else {
					if (downloadEnabled) {
						String uri = audioItem.getUri();
						CacheStatus cacheStatus = cacheService != null
								? cacheService.getStatus(uri)
								: null;
						// Download is offered only when the URI is not queued, downloading,
						// downloaded or playing; download-and-play is also hidden while it
						// streams.
						boolean canDownload = cacheService != null
								&& (cacheStatus != CacheStatus.QUEUED
										&& cacheStatus != CacheStatus.DOWNLOADING
										&& cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING);
						if (canDownload) {
							if (cacheService.getStatus(audioItem
									.getUri()) != CacheStatus.STREAMING)
								menu.add(
										11,
										info.position,
										0,
										R.string.audio_context_menu_download_and_play);
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}

					String uri = audioItem.getUri();
					// Cancel is offered only during an active download of this URI.
					boolean downloading = cacheService != null
							&& cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
					if (downloading) {
						menu.add(
								13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}

					String uri2 = audioItem.getUri();
					CacheStatus cacheStatus = cacheService != null
							? cacheService.getStatus(uri2)
							: null;
					// Stream is hidden while the URI is streaming, downloading, downloaded or
					// playing.
					boolean canPlay = cacheService != null
							&& (cacheStatus != CacheStatus.STREAMING
									&& cacheStatus != CacheStatus.DOWNLOADING
									&& cacheStatus != CacheStatus.DOWNLOADED && cacheStatus != CacheStatus.PLAYING);
					if (canPlay) {
						menu.add(
								14, info.position, 0,
								R.string.audio_context_menu_stream);
					}

					boolean isCurrentBank = audioService != null && playlist != null
							&& playlist.isSameSource(audioService.getPlaylist());
					boolean currentSubSound = isCurrentBank
							&& playlist.isCurrentIndex(index);
					if (currentSubSound
							&& audioService.isPlaying()) {
						menu.add(
								16, info.position, 0,
								R.string.audio_context_menu_pause);
					}

					// Stop needs the row to be the service's current track while it plays or is
					// paused.
					if (currentSubSound
							&& (audioService.isPlaying() || audioService
									.isPaused())) {
						menu.add(
								17, info.position, 0,
								R.string.audio_context_menu_stop);
						if (audioService != null
								&& audioService.getPosition() > 0) {
							menu.add(
									18,
									info.position,
									0,
									R.string.audio_context_menu_rewind);
						}
					} else {
						if (cacheService.getProgress(audioItem.getUri()) > 0)
							menu.add(
									18,
									info.position,
									0,
									R.string.audio_context_menu_rewind);
					}
				}
			}

			// Share is added for every valid row, even without a bound cache service.
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows the track info once fetched, dialog 3 is the indeterminate progress shown
	 * while it is fetched, and dialog 0 comes from DialogFactory.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0 : {
				dialog = DialogFactory.createDialog(this);
				break;
			}
			case 2 : {
				// Track info
				trackInfoView = LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new DismissClickListener(this))
						.setOnCancelListener(new DismissCancelListener(this)).create();
				break;
			}
			case 3 : {
				// Shown while the track info is being read
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog is handled by CancelTaskListener.
				progress.setOnCancelListener(new CancelTaskListener(this));
				break;
			}
			default :
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// With sharing on, the share provider gets a fresh share intent each time the menu is
		// built.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The shared action bar items are added after the share item is set up or removed.
		ActionBarHelper.addMenuItems(inflater, menu);

		// Only expandable playlists keep the refresh item; a spinner requested before this point
		// is shown now.
		if (needsRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
				showRefreshProgress();
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);

		super.onDestroy();

		AudioService serv = audioService;

		// The running metadata task is cancelled and the track, service and art references are
		// dropped with the activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;

		audioService = null;
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track. Only the index goes in the intent, so the
	 * playlist is published through setCurrentPlaylist; FLAG_ACTIVITY_CLEAR_TOP brings an existing
	 * episode screen forward, closing any activities above it.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			Intent intent = new Intent(this, Podcast379_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", index);
			Podcast379_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.execute(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.share :
				handled = true;
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				break;
			case R.id.preferences :
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.stop :
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh : {
				// The scroll position is saved first so refreshListView can restore it once the
				// expanded list arrives.
				saveListPosition();
				expandPlaylist();

				Analytics.trackEvent("Podcast", "Refresh", "Podcast379");
				Analytics.trackEvent("Podcast", "Refresh", null);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on : {
				PlayOrder order = PlayOrder.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off : {
				PlayOrder order = PlayOrder.SEQUENTIAL;
				break;
			}
			// Repeat items count as handled only with a playlist; otherwise they go on to
			// ActionBarHelper and the superclass.
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track : {
				String message = "";
				boolean success = false;
				// Same test onPrepareOptionsMenu uses to show this item: the service plays this
				// source and the playlist has a current index.
				if (playlist != null && audioService != null) {
					boolean isCurrentBank = playlist
							.isSameSource(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();
					if (isCurrentBank && index != -1) {
						success = true;
						Intent intent = new Intent(this, Podcast379_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", index);
						Podcast379_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					} else
						message = getString(R.string.no_current_track);
				} else
					message = getString(R.string.no_current_track);
				if (!success)
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				handled = true;
			}
			default :
				break;
		}
		// Anything not handled above goes to ActionBarHelper, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled)
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();
		// Saves the scroll position each time the activity leaves the foreground.
		saveListPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each optional field (artist, album, year, shoutcast, description) shows
		// its heading, divider and text only when non-empty and hides all three otherwise; an
		// empty title shows track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else
						text.setText(getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so it runs after the dialog's views are laid out.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// For dialog 3 the matching task starts: StreamInfoTask for live streams,
			// IconMetadataTask on the asset's file descriptor for assets, FileInfoTask on the URI
			// otherwise.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					infoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					MetadataCallback2 callback = new MetadataCallback2(this, item);
					if (item.isAsset()) {
						IconMetadataTask task = new IconMetadataTask(callback);
						infoTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist.getFolder();
							// Assets sit under the playlist folder when one is set: folder "pods"
							// and URI "a.mp3" give "pods/a.mp3"; with a null or empty folder the
							// URI is used as is.
							String path = folder != null && !"".equals(folder)
									? folder + "/" + uri
									: uri;
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoErrorRunnable5(this, item));
						}
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no item, an error runnable is posted and the failure is logged to
				// analytics.
				if (handler != null)
					handler.post(new UnableToastRunnable(this));
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * Go-to-current-track is visible only when the service plays this playlist's source and the
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentBank = playlist
						.isSameSource(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				if (isCurrentBank && index != -1)
					item.setVisible(true);
				else
					item.setVisible(false);
			} else
				item.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Expand the playlist again or reload it from disk
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			// Redoes the step that last completed for expandable playlists: EXPANDED expands
			// again, SAVED reloads the saved file with a one-day limit, and other states do
			// nothing.
			DataState status = Podcast379_PlaylistManager.loadStatus(this);
			if (status == DataState.EXPANDED) {
				expandPlaylist();
			} else if (status == DataState.SAVED) {
				loadPlaylist(MILLISECS_PER_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume, when the list view applies it.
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

	private boolean retainingConfig;

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes every key onCreate reads back; the scroll offset is refreshed only while the info
	 * dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (trackInfoItem != null)
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View s = trackInfoView.findViewById(R.id.scrollview);
			if (s != null) {
				trackInfoScrollY = s.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needsRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

		// The play mode is read from the preferences on each start.
		playerMode = PodcastPreferences.getPlayMode(this);

		startAudioService();

		// The bound and binding flags keep repeated starts from binding twice; onStop clears them.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent startCacheService = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START",
					null, this, AudioCacheService.class);
			bindService(startCacheService, cacheServiceConnection,
					BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when onStop has cleared it, so restarts do not register
		// it twice.
		if (cacheServiceReceiver == null) {
			IntentFilter cacheServiceFilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			cacheServiceFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			cacheServiceFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheServiceFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			cacheServiceFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			cacheServiceFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			cacheServiceFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			cacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast379$AudioCacheServiceReceiver(this);
			if (cacheServiceReceiver != null)
				registerReceiver(cacheServiceReceiver, cacheServiceFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast379$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, serviceFilter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast379$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}

		if (playlistReceiver == null) {
			IntentFilter loaderFilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_LOADED");
			loaderFilter.addAction("com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			loaderFilter.addAction("com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_SAVED");
			loaderFilter.addAction("com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			loaderFilter.addAction("com.mivorio.dev84358.app115045.Podcast379.PlaylistManager.broadcast.ERROR");
			loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast379$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, loaderFilter);
		}

		Analytics.startSession(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless a save is already running.
		if (playlistExpandable && !Podcast379_PlaylistManager.isSaving(this))
			savePlaylist();

		if (cacheLoader != null) {
			cacheLoader.cancel(true);
			cacheLoader = null;
		}

		// Unbinds when a bind was done or is still pending, then clears both flags.
		if (serviceBound || serviceStarting) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceStarting = false;
		}

		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			// Detaches the cache map from the adapter before the cache service is unbound.
			adapter.setCacheMap((AudioCacheMap) null);
		}

		if (cacheServiceBound || cacheServiceBinding) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}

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

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		// Stops the spinner and clears any pending spinner request.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService serv = audioService;
	}

}
