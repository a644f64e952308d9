/*
 * Shows one podcast's episode list and controls playback through a bound AudioService and
 * downloads through a bound AudioCacheService. onCreate either asks the playlist manager service
 * to load the saved playlist or, when the track resources are not expandable, builds it from
 * resources at once; manager results arrive through the playlist receiver, which installs the
 * playlist and calls updateListAdapter. onStart binds both services and registers four receivers,
 * and onStop saves, unbinds and unregisters them, so audioService, audioCacheService and playlist
 * can each be null and are checked before most uses. Row taps open the episode screen; buttons,
 * options and context menus send intents to the services.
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

public class Podcast10526 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Group ids of context menu entries; onCreateContextMenu puts the row position in each item
	 * id, and onContextItemSelected switches on the group to pick the action.
	 */
	private static final int MENU_GROUP_SET_AS_RINGTONE = 1;
	private static final int MENU_GROUP_SET_AS_NOTIFICATION = 2;
	private static final int MENU_GROUP_SET_AS_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_CACHE_ITEM = 11;
	private static final int MENU_GROUP_DOWNLOAD_ITEM = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_STREAM_ITEM = 14;
	private static final int MENU_GROUP_PLAY_ITEM = 15;
	private static final int MENU_GROUP_PAUSE_ITEM = 16;
	private static final int MENU_GROUP_STOP_ITEM = 17;
	private static final int MENU_GROUP_REWIND_ITEM = 18;
	private static final int MENU_GROUP_DELETE = 19;

	/**
	 * Ids for showDialog; showing DIALOG_PROGRESS is what starts loading track info, in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_PROGRESS = 3;

	/**
	 * Static, so it is shared by every instance; when false, the context menu offers no download
	 * entries.
	 */
	static boolean restoreEnabled = true;

	private String statusText;
	AudioService audioService;
	AudioCacheService audioCacheService;
	AudioCacheMap playbackListener;
	private Podcast10526$AudioServiceReceiver audioServiceReceiver;
	private Podcast10526$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast10526$SetRingtoneReceiver ringtoneReceiver;
	private Podcast10526$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Shared with the receivers, which replace it when the manager delivers a playlist; null until
	 * then on the load path.
	 */
	Playlist playlist;
	private static ThemeHelper styleHelper = new ThemeHelper();
	private PlayMode playbackMode = PlayMode.STREAM;
	private Toast toast = null;
	SeekBar progressBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
    /**
     * bindRequested is set as soon as bindService is called, so later calls do not bind twice
     * before the connection reports; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Same pairing for the cache service: cacheBindPending marks a bind in flight, and onStop
	 * unbinds and clears both flags.
	 */
	boolean cacheServiceBound;
	private boolean cacheBindPending;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	/**
	 * Sharing is on by default for the context menu, while shareMenuEnabled keeps the action bar
	 * share provider off unless it is set.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	private ImageView coverImage;
	/**
	 * At most one cache sync runs: the cache receiver cancels the old task before starting a new
	 * one, and onStop cancels it.
	 */
	CacheSyncTask cacheLoadTask;
	private Parcelable listState;
	boolean autoPlayPending = false;
	/**
	 * Track-info state is written by onSaveInstanceState and read back in onCreate, so the dialog
	 * and its fetch survive recreation.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	Cancellable trackInfoTask;
	private View trackInfoView;
	int trackInfoScrollY;
	private final Handler handler = new Handler();
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it once the item is found.
	 */
	private boolean refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Cleared in onCreate; when set, updateListAdapter may start track 0 and then clears it.
	 */
	boolean restorePending;
	/**
	 * Added to a list row position to turn it into a playlist index.
	 */
	private int playlistOffset;
	/**
	 * -1 means the theme index has not been looked up yet; onCreate fills it in.
	 */
	int themeIndex = -1;
	private int displayRotation = -1;
	private boolean retainingInstance;
	private boolean playlistExpandable;

	/**
	 * Define Audio service connection behavior
	 */
	private ServiceConnection audioServiceConnection = new PodcastServiceConnection(this);

	/**
	 * Define Audio Cache service connection behavior
	 */
	private ServiceConnection cacheServiceConnection = new PodcastCacheConnection(this);

	private RepeatingTask updateHandler = new RepeatingTask(new BlinkRunnable(this));

	Runnable updateRunnable = new ProgressUpdater(this);

	/**
	 * Builds share text for a track: the title followed by a parenthesised list of artist, album
	 * and formatted date where present, then the URI, all wrapped in the listening_to string.
	 * Example: title "Ep", artist "A", album "B" and no date give "Ep (A, B) " plus the URI. With
	 * no title the URI alone is used, and with neither the result is empty.
	 */
	private String describeTrack(AudioItem track)
    {
		boolean haveDetails = false;
		String description = "";

		if (track != null) {
			String title = track.getTitle();
			if (title != null && title.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getDate();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				haveDetails = haveArtist || haveAlbum || haveYear;
				if (haveDetails) {
					title += " (";
					if (haveArtist) {
						title += artist;
						if (haveAlbum) {
							title += ", " + album;
						}
						if (haveYear) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveAlbum) {
						title += album;
						if (haveYear) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveYear) {
						title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				// The title is non-empty in this branch, so a space always separates it from the
				// URI.
				description = (title.length() > 0 ? title + " " : title) + track.getUri();
			} else {
				title = track.getUri();
				if (title != null && title.length() > 0) {
					description = track.getUri();
				}
			}
		}
		// An empty description is returned unwrapped, so callers can test its length and
		// substitute the activity title.
		return (description.length() > 0) ? getString(R.string.listening_to, description) : description;
    }

	/**
	 * Starts SetRingtoneService for one playlist row only after each check passes: external
	 * storage mounted, a playlist, a valid index, a non-live track and, for the ringtone type, a
	 * device with a phone type. Each failed check ends in a long toast instead.
	 */
	private void setAsRingtone(int flatItemPosition, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem track = null;
			if (playlist != null) {
				if (playlist.isValidIndex(flatItemPosition)) {
					track = playlist.getItem(flatItemPosition);
				}
				if (track != null) {
					if (track.getTrackType().isLiveStream()) {
						Toast.makeText(
								Podcast10526.this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG
						).show();
					} else {
						boolean canUseForRingtone = true; // Assume it's true until we determine otherwise
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A device whose phone type is PHONE_TYPE_NONE can still get notification
						// and alarm sounds; only TYPE_RINGTONE is refused.
						if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							canUseForRingtone = false;
						}
						if (!canUseForRingtone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									Podcast10526.this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG
							).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(
							Podcast10526.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG
					).show();
				}
			} else {
				Toast.makeText(
						Podcast10526.this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG
				).show();
			}
		} else {
			Toast.makeText(
					Podcast10526.this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * Asks the playlist manager service to load this podcast's saved playlist file, passing
	 * maxAgeMillis through; the playlist receiver handles the PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED replies.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.action.LOAD",
				null,
				this,
				Podcast10526_PlaylistManager.class
		);
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast10526_playlist.json");
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/** Shows a playback position, already formatted, in the time_current view. */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/** After either service connects: redraws the rows and the options menu. */
	static void updatePlayerViews(Podcast10526 podcast) {
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		podcast.invalidateOptionsMenu();
	}

	/**
	 * Binds the playlist to the list. The first call creates a PlaylistAdapter with the cache
	 * service, which may still be null; later calls swap in the current playlist and, once it is
	 * bound, the cache service. It then restores the scroll position saved by saveListPosition
	 * and, last, handles a pending restore.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter plAdapter = new PlaylistAdapter(
						Podcast10526.this, playlist, audioCacheService,
						R.layout.podcast_list_row_podcast10526
				);
				setListAdapter(plAdapter);
			} else {
				PlaylistAdapter plAdapter = (PlaylistAdapter)getListAdapter();
				if (plAdapter != null) {
					plAdapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						plAdapter.setCacheMap(audioCacheService);
					}
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// listIndex and listTop are written by saveListPosition; both default to 0, which
				// scrolls to the top.
				getListView().setSelectionFromTop(index, top);
			}

			// Keep this at the end
			if (restorePending && playlist != null && audioService != null) {
				boolean isCurrent = playlist.isSameSource(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isPaused() && !isCurrent) {
					playTrack(0);
				}
				restorePending = false;
			}
		}
	}

	/**
	 * Applies a repeat mode to the service and the playlist, stores its name under REPEAT_MODE in
	 * the shared preferences file, and shows the optional notification. The single toast field is
	 * reused, so repeated taps replace the text instead of queueing several toasts.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String notification)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (notification != null && notification.length() > 0) {
			if (notification != null && notification.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(Podcast10526.this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(notification);
					toast.show();
				}
			}
		}
	}

	/**
	 * statusText keeps the text for onSaveInstanceState; the view is looked up lazily because
	 * onStop and playTrack drop the cached reference.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	final boolean isDownloaded(String fromUri)
	{
		return audioCacheService != null && fromUri != null && fromUri.length() > 0
				&& new File(audioCacheService.getFilePath(fromUri)).exists();
	}

	/**
	 * Marks the row current in the playlist, then, with a bound service, gives it the playlist and
	 * sends the play action with TRACK_INDEX and any saved position. The list adapter must be set,
	 * since the row item comes from it; a null item or an unbound service sends nothing.
	 */
	final void playTrack(int flatAdapterPosition)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(flatAdapterPosition);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(flatAdapterPosition);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setManualControl(true);
				Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						this,
						audioService.getClass()
				);
				intent.putExtra(
						"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
						flatAdapterPosition
				);
				if (audioCacheService != null) {
					int startFrom = audioCacheService.getProgress(item.getUri());
					// A negative value sends no SEEK_TO; 0 and above are passed so playback starts
					// where the cache service recorded progress.
					if (startFrom >= 0) {
						intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", startFrom);
					}
				}
				startService(intent);
				// Dropping the cached view makes the next setTrackTitle look it up again.
				trackTitleView = null;
				if (!serviceBound) {
					// Set before binding so startAndBindAudioService does not issue a second bind
					// while this one is pending.
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Passes the given playlist to the playback service, keeping the service's
	 * current track selected in it.
	 */
	static void syncCurrentPlaylist(Podcast10526 activity, Playlist newPlaylist)
	{
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// When the service already holds the activity's playlist, no index remapping is
				// needed.
				if (!servicePlaylist.isIdenticalTo((Object) activity.playlist)) {
					// A playlist from another source stays in the service untouched.
					if (!servicePlaylist.isSameSource(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is stale when it is -1 or points at a different item
					// from the one playing; the item is then found in the new playlist, first as
					// an item and then by URI. Example: the playing item sat at index 3 before a
					// refresh and now sits at 5, so the new playlist's current index becomes 5.
					if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOfItem(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that is still -1 leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copying the player state lets the rows show whether the current track is
				// playing.
				newPlaylist.setPlayerState(activity.audioService.getPlayerState());
			}
			// A service with no playlist skips the checks above and takes the new one directly.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.applyPlaylist();
		}
	}

	private String ringtoneTypeName(int type)
	{
		String name;

		switch(type) {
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
	 * Starts a refresh. It builds a source playlist with this podcast's name, play order and
	 * repeat setting, places it in the manager's static current-playlist slot, and sends EXPAND
	 * with the resource array ids and the file to save to. The playlist receiver picks up the
	 * result; if the builder returns null, a toast appears and the list is rebound to the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Podcast10526_PlaylistManager.class
		);
		Playlist sourcePlaylist = new PlaylistExpander(Podcast10526.this)
				.setName("Podcast10526/podcast_playlist_115045_84358_10526")
				.setUpdateMode(UpdateMode.MANUAL)
				.setPlayOrder(currentPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast10526_Episode")
				.build();
		if (sourcePlaylist != null) {
			Podcast10526_PlaylistManager.setCurrentPlaylist(sourcePlaylist);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast10526_track_files);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast10526_track_titles);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast10526_track_descriptions);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast10526_track_types);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast10526_playlist.json");
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Shows the spinner now, or defers it until the refresh menu item exists.
			showRefreshProgress();
		} else {
			Toast.makeText(Podcast10526.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Gives the play order applied when a playlist is built, loaded or expanded.
	 */
	final PlayOrder currentPlaybackOrder()
	{
		PlayOrder playOrder = PlayOrder.SEQUENTIAL;

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
	}

    /**
     * Saves the first visible row and its top offset, so updateListAdapter can scroll back with
     * setSelectionFromTop, plus the playlist's player state and current track. Example: row 7
     * first on screen with 12 pixels scrolled off above gives listIndex 7 and listTop -12; an
     * empty list saves top 0.
     */
    private void saveListPosition() {

	    int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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

	/**
	 * True whenever the service holds a playlist of the same source, whether or not it is actually
	 * playing.
	 */
	final boolean isCurrentPlaylistPlaying()
	{
		boolean isPlaying = false;
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (playlist.isSameSource(currentPlaylist)) {
				isPlaying = true;
			}
		}
		return isPlaying;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. While the service is active, the text is the
	 * now-playing title (unless it is the no_track placeholder) followed by the current URI.
	 * Otherwise it describes the playlist's current track. If both give nothing, it names the
	 * activity title.
	 */
	private Intent buildShareIntent()
	{
		String description = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null) {
				if (description.length() > 0) {
					description += " ";
				}
				description += track.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				description = describeTrack(playlist.getCurrentItem());
			}
		}
		if(description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, description);

		return intent;
	}

	/**
	 * If the refresh item exists, its action view becomes a progress indicator; otherwise
	 * refreshInProgress is set so onCreateOptionsMenu calls this again once the item is found.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) {
			// Set the refresh action to display progress
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the indicator and any deferred request, with or without a menu item.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The intent carries only the file name, so the playlist to save goes through the manager's
	 * static current-playlist slot, set before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.action.SAVE",
				null,
				this,
				Podcast10526_PlaylistManager.class
		);
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast10526_playlist.json");
		Podcast10526_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds with BIND_AUTO_CREATE, which creates the service if needed; the two flags make
	 * repeated calls do nothing until onStop clears them.
	 */
	final void startAndBindAudioService()
	{
		if(!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev84358.app115045.audio.action.START",
					null,
					Podcast10526.this,
					AudioService.class
			);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the player buttons. Play gives the playlist to the service and plays its current
	 * index, or 0 without a playlist. Prev and next go to the service only when it holds this
	 * playlist; otherwise they move the playlist's own cursor and redraw the rows. The repeat box
	 * cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the stored mode.
	 */
	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();

			if(id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							Podcast10526.this,
							audioService.getClass()
					);
					intent.putExtra(
							"com.mivorio.dev84358.app115045.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0
					);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast10526");
				}
			} else if(id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(),
							null,
							Podcast10526.this,
							audioService.getClass());
					startService(intent);
				}
			} else if(id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(),
							null,
							Podcast10526.this,
							audioService.getClass()
					);
					startService(intent);
				}
			} else if(id == R.id.prev) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(),
							null,
							Podcast10526.this,
							audioService.getClass()
					);
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							Podcast10526.this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
					).show();
				}
			} else if(id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(
							audioService.getNextAction(),
							null,
							Podcast10526.this,
							audioService.getClass()
					);
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							Podcast10526.this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG
					).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				if (currentPlaybackOrder() == PlayOrder.SEQUENTIAL) {
					PlayOrder playOrder = PlayOrder.SHUFFLE;
				} else {
					PlayOrder playOrder = PlayOrder.SEQUENTIAL;
				}
			} else if(id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = RepeatMode.stored(this);

				switch (repeatMode) {
					case OFF:
						applyRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song)
						);
						break;
					case ONE_TRACK:
						applyRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs)
						);
						break;
					case ALL_TRACKS:
						applyRepeatMode(
								RepeatMode.OFF,
								getString(R.string.repeat_is_off)
						);
						break;
					default:
						break;
				}// End switch
			}
		}
	}

	/**
	 * The item id is the row position set in onCreateContextMenu, and adding playlistOffset turns
	 * it into a playlist index; an id of -1 or an unknown group goes to the base class. Example:
	 * long-pressing row 2 with offset 0 acts on playlist item 2.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;

		int flatItemPosition = item.getItemId();
		if(flatItemPosition != -1) {
			flatItemPosition += playlistOffset;

			final int menuGroup = item.getGroupId();
			switch (menuGroup) {
				case MENU_GROUP_SET_AS_RINGTONE:
					if (ringtoneEnabled) {
						setAsRingtone(flatItemPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_GROUP_SET_AS_NOTIFICATION:
					if (notificationEnabled) {
						setAsRingtone(flatItemPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_GROUP_SET_AS_ALARM:
					if (alarmEnabled) {
						setAsRingtone(flatItemPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_GROUP_TRACK_INFO:
					if (playlist != null) {
						AudioItem track = playlist.getItem(flatItemPosition);
						if (track != null) {
							track.getTrackType().isLiveStream();
							trackInfoItem = track;
							// Only records the item; onPrepareDialog for DIALOG_PROGRESS starts
							// the actual info fetch.
							showDialog(DIALOG_PROGRESS);
						}
					}
					break;
				case MENU_GROUP_SHARE:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem trackInfo = playlist.getItem(flatItemPosition);
							if (trackInfo != null) {
								String description = describeTrack(trackInfo);
								if (description.length() == 0) {
									description = getString(
											R.string.listening_to,
											ActionBarHelper.getActivityTitle(this, themeIndex)
									);
								}
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(
										Podcast10526.this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG
								).show();
							}
						} else {
							Toast.makeText(
									Podcast10526.this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG
							).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case MENU_GROUP_CACHE_ITEM:
					if (playlist != null) {
						AudioItem track = playlist.getItem(flatItemPosition);
						if (track != null) {
							if (track.isRemote() && !track.getTrackType().isLiveStream()) {
								// With the cache service bound, the download is requested
								// directly. Without it, a DOWNLOAD intent with AUTOPLAY true goes
								// out, and the cache receiver starts playback once DOWNLOADED or
								// ALREADY_IN_CACHE arrives for this URI.
								if (audioCacheService != null) {
									audioCacheService.download(
											track.getUri(),
											false,
											true
									);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class
									);
									intent.putExtra(
											"com.mivorio.dev84358.app115045.extra.FROM_URI",
											track.getUri()
									);
									intent.putExtra(
											"com.mivorio.dev84358.app115045.extra.AUTOPLAY",
											true
									);
									startService(intent);
								}
								Analytics.trackEvent("Podcast", "Play", "Podcast10526");
							}
						}
					}
					break;
				// Same as download-and-play, but the intent path sends AUTOPLAY false, so
				// finishing the download does not start playback.
				case MENU_GROUP_DOWNLOAD_ITEM:
					if (playlist != null) {
						AudioItem track = playlist.getItem(flatItemPosition);
						if (track != null) {
							if (track.isRemote() && !track.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(
											track.getUri(),
											false,
											false
									);
								} else {
									Intent intent = new Intent(
											"com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class
									);
									intent.putExtra(
											"com.mivorio.dev84358.app115045.extra.FROM_URI",
											track.getUri()
									);
									intent.putExtra(
											"com.mivorio.dev84358.app115045.extra.AUTOPLAY",
											false
									);
									startService(intent);
								}
							}
						}
					}
					break;
				case MENU_GROUP_DELETE:
					if (playlist != null) {
						AudioItem track = playlist.getItem(flatItemPosition);
						if (track != null) {
							// Deletes the cached copy directly or through a DELETE intent; the
							// cache receiver shows a toast when the deleted URI belongs to this
							// playlist.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(track.getUri());
							} else {
								Intent i = new Intent(
									"com.mivorio.dev84358.app115045.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class
								);
								i.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", track.getUri());
								startService(i);
							}
						}
					}
					break;
				case MENU_GROUP_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null) {
						AudioItem track = playlist.getItem(flatItemPosition);
						if (track != null) {
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				case MENU_GROUP_STREAM_ITEM:
					playTrack(flatItemPosition);
					Analytics.trackEvent("Podcast", "Play", "Podcast10526");
					break;
				case MENU_GROUP_PLAY_ITEM:
					playTrack(flatItemPosition);
					Analytics.trackEvent("Podcast", "Play", "Podcast10526");
					break;
				case MENU_GROUP_PAUSE_ITEM:
					// Pause and stop act only when the row is the current index of a playlist with
					// the same source as the service's; any other row is ignored.
					if (audioService != null) {
						boolean isCurrent = false;
						if (playlist != null) {
							Playlist currentPlaylist = audioService.getPlaylist();
							if (playlist.isSameSource(currentPlaylist)) {
								if (playlist.isCurrentIndex(flatItemPosition)) {
									isCurrent = true;
								}
							}
						}
						if (isCurrent) {
							audioService.applyPlaylist();
							audioService.setManualControl(true);
							Intent intent = new Intent(
									audioService.getPauseAction(),
									null,
									Podcast10526.this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				case MENU_GROUP_STOP_ITEM:
					if (audioService != null) {
						boolean isCurrent = false;
						if (playlist != null) {
							Playlist currentPlaylist = audioService.getPlaylist();
							if (playlist.isSameSource(currentPlaylist)) {
								if (playlist.isCurrentIndex(flatItemPosition)) {
									isCurrent = true;
								}
							}
						}
						if (isCurrent) {
							audioService.applyPlaylist();
							audioService.setManualControl(true);
							Intent intent = new Intent(
									audioService.getStopAction(),
									null,
									Podcast10526.this,
									audioService.getClass());
							startService(intent);
						}
					}
					break;
				case MENU_GROUP_REWIND_ITEM:
					if (audioService != null && playlist != null) {
						boolean didSomething = false;
						boolean isCurrent = false;
						Playlist currentPlaylist = audioService.getPlaylist();
						if (playlist.isSameSource(currentPlaylist)) {
							if (playlist.isCurrentIndex(flatItemPosition)) {
								isCurrent = true;
							}
						}
						// On the current track, both the live position and the saved cache
						// progress go to 0; on any other row, only the saved progress is reset.
						// The rows redraw only when one of these happened.
						if (isCurrent) {
							audioService.applyPlaylist();
							audioService.setManualControl(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUriAt(flatItemPosition), 0);
							}
							didSomething = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUriAt(flatItemPosition), 0);
							didSomething = true;
						}

						if (didSomething) {
							final BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
							if (playlistAdapter != null) {
								playlistAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					// Defer to base class if not applicable
					handled = super.onContextItemSelected(item);
					break;
			} // End switch
		} else {
			handled = super.onContextItemSelected(item); // Defer to base class if ID is not valid
		}
		return handled;
	}

	/**
	 * Sets up the list, theme and context menu, restores saved dialog and refresh state, and then
	 * chooses how to get a playlist. If the manager is already loading or expanding, nothing is
	 * requested and the activity waits for the manager's broadcast. An expandable playlist is
	 * loaded through requestPlaylistLoad; otherwise it is built from resources here and bound at
	 * once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		Analytics.init((Context)this);

		if(themeIndex == -1) {
			themeIndex = ActionBarHelper.getActivityIndex((Context) Podcast10526.this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeButton(actionBar, false, styleHelper.getDrawableId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);  

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean restoring = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A track-info fetch in progress at save time counts as restoring, which makes the
			// load below pass a max age of 0.
			if (trackInfoItem != null) {
				restoring = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		restorePending = false;

		if (Podcast10526_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandability is recomputed only on a fresh start; after recreation the saved flags
			// are kept.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Podcast10526_track_types,
						R.array.Podcast10526_track_files
				);
			}
			if (Podcast10526_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Podcast10526_track_types,
					R.array.Podcast10526_track_files
			);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 0 when track info is showing or being fetched, and otherwise
				// 86400000 milliseconds, one day.
				requestPlaylistLoad(showingTrackInfo || restoring ? 0L : 86400000L);
			} else {
				playlist = new PlaylistExpander(Podcast10526.this)
						.setName("Podcast10526/podcast_playlist_115045_84358_10526")
						.loadResources(this,
								R.array.Podcast10526_track_files,
								R.array.Podcast10526_track_titles,
								R.array.Podcast10526_track_descriptions,
								R.array.Podcast10526_track_types
						)
						.setUpdateMode(UpdateMode.MANUAL)
						.setPlayOrder(currentPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast10526_Episode")
						.build();
				// The playlist was just built, so the rows appear without waiting for any
				// broadcast.
				updateListAdapter(lv);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		AdHelper.init(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }

	/**
	 * Builds the row's menu from cache and playback state, and only with the cache service bound;
	 * otherwise just the header and share appear. Each entry's item id is the row position, so
	 * onContextItemSelected can recover the index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int relIndex = info.position;
		int flatItemPosition = relIndex + playlistOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(flatItemPosition)) {
				AudioItem track= playlist.getItem(flatItemPosition);
				if (track != null) {
					menu.setHeaderTitle(track.getTitle());
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				if (audioCacheService != null) {
					// It's a track that can be retrieved. Is it in the cache yet?
					if (track != null && track.isRemote() && !track.isLocal() && !audioCacheService.isCached(track.getUri())) {
						if (restoreEnabled) {
							// Not currently in the cache. Ask user if they want to download it
							String fromUri = track.getUri();
							boolean notCachedYet = true;
							if (audioCacheService != null) {
								CacheStatus status = audioCacheService.getStatus(fromUri);
								// Queued, downloading, downloaded or playing URIs already have a
								// download under way or done, so no download entries are added.
								if (status == CacheStatus.QUEUED
										|| status == CacheStatus.DOWNLOADING
										|| status == CacheStatus.DOWNLOADED
										|| status == CacheStatus.PLAYING)
								{
									notCachedYet = false;
								}
							}
							if (notCachedYet) {
								// Do not show "Download and Play" option if currently streaming the track
								if (audioCacheService.getStatus(track.getUri()) != CacheStatus.STREAMING) {
									menu.add(
											MENU_GROUP_CACHE_ITEM,
											info.position,
											0,
											R.string.audio_context_menu_download_and_play
									);
								}
								menu.add(
										MENU_GROUP_DOWNLOAD_ITEM,
										info.position,
										0,
										R.string.audio_context_menu_download
								);
							}
						}

						String fromUri = track.getUri();
						boolean isCaching = false;
						if (audioCacheService != null) {
							isCaching = audioCacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING;
						}
						if (isCaching) {
							menu.add(
									MENU_GROUP_CANCEL_DOWNLOAD, info.position, 0,
									R.string.audio_context_menu_cancel_download
							);
						}
						String uri = track.getUri();
						boolean notInUse = true;
						if (audioCacheService != null) {
							CacheStatus status = audioCacheService.getStatus(uri);
							// Stream is offered only when the URI is not streaming, downloading,
							// downloaded or playing.
							if (status == CacheStatus.STREAMING
									|| status == CacheStatus.DOWNLOADING
									|| status == CacheStatus.DOWNLOADED
									|| status == CacheStatus.PLAYING)
							{
								notInUse = false;
							}
						}
						if (notInUse) {
							menu.add(
									MENU_GROUP_STREAM_ITEM,
									info.position,
									0,
									R.string.audio_context_menu_stream
							);
						}
						boolean isCurrent = false;
						if (audioService != null) {
							isCurrent = playlist.isSameSource(audioService.getPlaylist());
						}
						// Narrows isCurrent to the row that is the current index of a same-source
						// playlist.
						if (isCurrent) {
							if (playlist.isCurrentIndex(flatItemPosition)) {
								isCurrent = true;
							} else {
								isCurrent = false;
							}
						}

						if (isCurrent && audioService.isPlaying()) {
							menu.add(
									MENU_GROUP_PAUSE_ITEM,
									info.position,
									0,
									R.string.audio_context_menu_pause
							);
						}
						// Stop appears for a playing or paused current row, with rewind added when
						// the service position is past 0.
						if (isCurrent && (audioService.isPlaying() || audioService.isPaused())) {
							menu.add(
									MENU_GROUP_STOP_ITEM,
									info.position,
									0,
									R.string.audio_context_menu_stop
							);
							if (audioService != null) {
								if (audioService.getPosition() > 0) {
									menu.add(
											MENU_GROUP_REWIND_ITEM,
											info.position,
											0,
											R.string.audio_context_menu_rewind
									);
								}
							}
						} else {
							// Nothing is playing, but there may be a saved playback position
							if (audioCacheService.getProgress(track.getUri()) > 0) {
								menu.add(
										MENU_GROUP_REWIND_ITEM,
										info.position,
										0,
										R.string.audio_context_menu_rewind
								);
							}
						}
					} else {
						// For local or cached tracks, the entries follow the playlist's player
						// state: play unless the current row is already playing, pause while
						// playing or preparing, and stop unless stopped.
						boolean isCurrent = false;
						if (audioService != null) {
							isCurrent = playlist.isSameSource(audioService.getPlaylist());
						}
						if (isCurrent) {
							if (playlist.isCurrentIndex(flatItemPosition)) {
								isCurrent = true;
							} else {
								isCurrent = false;
							}
						}
						PlaybackState state = playlist.getPlayerState();
						if (!isCurrent || state != PlaybackState.Playing) {
							menu.add(
									MENU_GROUP_PLAY_ITEM,
									info.position,
									0,
									R.string.audio_context_menu_play
							);
						}
						if (isCurrent) {
							if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
								menu.add(
										MENU_GROUP_PAUSE_ITEM,
										info.position,
										0,
										R.string.audio_context_menu_pause
								);
							}
							if (state != PlaybackState.Stopped) {
								menu.add(
										MENU_GROUP_STOP_ITEM,
										info.position,
										0,
										R.string.audio_context_menu_stop
								);
							}
							if (audioService != null) {
								if (audioService.getPosition() > 0) {
									menu.add(
											MENU_GROUP_REWIND_ITEM,
											info.position,
											0,
											R.string.audio_context_menu_rewind
									);
								}
							}
						} else {
							// Nothing is playing, but there may be a saved playback position
							if (audioCacheService.getProgress(track.getUri()) > 0) {
								menu.add(
										MENU_GROUP_REWIND_ITEM,
										info.position,
										0,
										R.string.audio_context_menu_rewind
								);
							}
						}
						
						// Show "Delete in Download Cache" if item is in the cache
						if (track != null) {
							// Delete is offered only when the cache holds the URI.
							if (audioCacheService.isCached(track.getUri())) {
								menu.add(
										MENU_GROUP_DELETE,
										info.position,
										0,
										R.string.audio_context_menu_delete
								);
							}
						}
					}
				}

				if(shareEnabled) {
					menu.add(
							MENU_GROUP_SHARE,
							info.position,
							0,
							R.string.audio_context_menu_share
					);
				}
			}
		}
	}

    /**
     * Runs once per dialog id, while per-show content is filled in onPrepareDialog. The track info
     * view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
     * children.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
          Dialog dialog;

          switch (id) {
          	  case DIALOG_ABOUT:
				  dialog = DialogFactory.createDialog(this);
          		  break;
              case DIALOG_TRACK_INFO:
                  trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                  dialog = new AlertDialog
                		  .Builder(this)
                          .setTitle(R.string.track_info_dialog_title)
                          .setView(trackInfoView)
                          .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
						  .setOnCancelListener(new DialogCancelListener(this))
                          .create();
                  break;
        	  case DIALOG_PROGRESS:
				  ProgressDialog progressDialog = new ProgressDialog(this);
				  dialog = progressDialog;
				  progressDialog.setMessage(getString(R.string.getting_track_info));
				  progressDialog.setIndeterminate(true);
				  progressDialog.setOnCancelListener(new MetadataCancelListener(this));
        		  break;
        	  default:
				  dialog = super.onCreateDialog(id);
				  break;
          }
          return dialog;
    }

	/**
	 * The share item stays only when shareMenuEnabled, and its provider gets the intent built at
	 * this moment. The refresh item stays only when needRefreshAction; keeping it in
	 * refreshMenuItem lets a deferred spinner request show now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) menuItem
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		if (needRefreshAction) {
			// Get the refresh item as a MenuItem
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
	 * Cancels any track-info fetch and detaches the cover image drawables.
	 */
	@Override
	protected void onDestroy()
	{
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioServiceTemp = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (coverImage != null) {
			coverImage.setImageDrawable(null);
			coverImage.setBackgroundDrawable(null);
			coverImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped row; the playlist reaches it through the manager's
	 * static current-playlist slot, and LifecycleTracker runs the start task.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int relIndex, long id)
    {
		int flatItemPosition = relIndex + playlistOffset;
		if (flatItemPosition >= 0) {
			Intent intent = new Intent(this, Podcast10526_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", flatItemPosition);
			Podcast10526_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.execute(
					this,
					new StartActivityTask(this, intent)
			);
		}

		super.onListItemClick(l, v, relIndex, id);
    }

	/**
	 * Refresh saves the scroll position first, so the list returns to it after the new playlist
	 * binds. Items left unhandled go to ActionBarHelper and then to the base class; every other
	 * path reports the item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh", "Podcast10526");
				Analytics.trackEvent("Podcast", "Refresh", null);
				handled = true;
				break;
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				handled = true;
				break;
			case R.id.share:
				Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(
							audioService.getStopAction(),
							null,
							Podcast10526.this,
							audioService.getClass()
					);
					startService(i);
				}
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				{
					PlayOrder playOrder = PlayOrder.SHUFFLE;
				}
				break;
			case R.id.shuffle_mode_off:
				{
					PlayOrder playOrder = PlayOrder.SEQUENTIAL;
				}
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(
							RepeatMode.OFF,
							null
					);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(
							RepeatMode.ONE_TRACK,
							null
					);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(
							RepeatMode.ALL_TRACKS,
							null
					);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				// Opens the episode screen only when the service holds a same-source playlist with
				// a current index, which is the same test onPrepareOptionsMenu uses to show the
				// item.
				if (playlist != null && audioService != null) {
					Playlist currentPlaylist = audioService.getPlaylist();
					boolean isCurrent = playlist.isSameSource(currentPlaylist);
					int currentTrack = playlist.getCurrentIndex();
					if (isCurrent && currentTrack != -1) {
						Intent trackIntent = new Intent(this, Podcast10526_Episode.class);
						trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						trackIntent.putExtra("TRACK_INDEX", currentTrack);
						Podcast10526_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(trackIntent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}

		if (!handled) {
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Saves the scroll position and current track each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause()
	{
		LifecycleTracker.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

    /**
     * For DIALOG_TRACK_INFO, each field's heading, divider and text are shown only when the field
     * is non-empty; otherwise all three are hidden. For DIALOG_PROGRESS, it starts the info fetch
     * for trackInfoItem and keeps it in trackInfoTask so onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			View v;

			if (showingTrackInfo && trackInfoView != null) {
				v = trackInfoView.findViewById(R.id.title_text); {
					TextView tv = (TextView)v;
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastInfo = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastInfo != null) {
						shoutcastInfo.setText(trackInfoShoutcast);
						shoutcastInfo.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastInfo != null) {
						shoutcastInfo.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the dialog has laid out its text.
							scroller.post(new ScrollToBottomRunnable(this, scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_PROGRESS) {
			AudioItem trackItem = trackInfoItem;
			if (trackItem != null) {
				trackInfoItem = trackItem;
				// Live streams are queried by URI with StreamInfoTask, assets are opened from the
				// app's assets, and other tracks are read by URI with FileInfoTask.
				if (trackItem.getTrackType().isLiveStream()) {
					ShowTrackInfoCallback callback = new ShowTrackInfoCallback(
							this,
							trackItem
					);
					StreamInfoTask streamTask = new StreamInfoTask(callback);
					trackInfoTask = streamTask;
					streamTask.execute(trackItem.getUri());
				} else {
					TrackInfoLoadedListener trackInfoLoadedListener = new TrackInfoLoadedListener(this, trackItem);
					if (trackItem.isAsset()) {
						IconMetadataTask iconMetadataTask = new IconMetadataTask(trackInfoLoadedListener);
						trackInfoTask = iconMetadataTask;
						try {
							String fileName = trackItem.getUri();
							String folder = playlist.getFolder();
							// Asset names are prefixed by the playlist folder when it is
							// non-empty, so folder "audio" and URI "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor fd = getAssets().openFd(fileName);
							iconMetadataTask.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							// On a failed open, the fetch state is cleared and the error runnable
							// is posted to the activity's handler rather than run inline.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable(this, trackItem));
							}
						}
					} else {
						FileInfoTask fileInfoTask = new FileInfoTask(trackInfoLoadedListener);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(trackItem.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoToastRunnable(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	/**
	 * goto_current_track is visible only when the service holds a same-source playlist and the
	 * current index is not -1.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
			if (playlist != null && audioService != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				boolean isCurrent = playlist.isSameSource(currentPlaylist);
				int currentTrack = playlist.getCurrentIndex();
				menuItem.setVisible(isCurrent && currentTrack != -1);
			} else {
				menuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react: an EXPANDED status repeats the expansion, and SAVED reloads
	 * with a one-day max age; other statuses leave the playlist alone.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			DataState status = Podcast10526_PlaylistManager.getStatus(this);
			if (status == DataState.EXPANDED) {
				expandPlaylist();
			} else if (status == DataState.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list state saved by onSaveInstanceState is applied once and then cleared, so later
	 * resumes keep the current scroll.
	 */
	@Override
	protected void onResume()
	{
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

	/**
	 * TrackInfoScrollY is written only while the dialog is showing; otherwise onCreate reads its
	 * default of 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}		
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the playback service, binds the cache service unless it is bound or pending, and
	 * registers the four receivers. Each receiver is created only when its field is null and
	 * onStop nulls them, so each start registers each receiver once.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        // Reset playback mode from preferences
		playbackMode = PodcastPreferences.getPlayMode(this);

		// Start Playback Service
		startAndBindAudioService();
    
		if (!cacheServiceBound && !cacheBindPending) {
			cacheBindPending = true;
			bindService(
					new Intent(
							"com.mivorio.dev84358.app115045.AudioCache.action.START",
							null,
							this,
							AudioCacheService.class
					),
					cacheServiceConnection,
					Context.BIND_AUTO_CREATE
			);
		}

        // Register to receive notifications from audio cache service
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast10526$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(
						audioCacheReceiver,
						filter
				);
			}
		}
		
        // Register to receive notifications from audio playback service
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast10526$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
        // Register to receive notifications from set ringtone service
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast10526$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(
						ringtoneReceiver,
						filter
				);
			}
		}

        // Register to receive notifications from playlist manager
		if(playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_LOADED"
			);
			filter.addAction("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast10526.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast10526$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		Analytics.startSession(this, "Podcast");
    }

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync, unbinds both services when bound or pending, detaches the
	 * cache map from the adapter, unregisters each receiver and drops the cached views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable) {
			if (!Podcast10526_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if(serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		final PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
		if(listAdapter != null) {
			// With the cache service unbound, the rows stop reading from it.
			listAdapter.setCacheMap((AudioCacheMap) null);
		}

		if (cacheServiceBound || cacheBindPending) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBindPending = false;
		}

		if(audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		progressBar = null;

		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioServiceTemp = audioService;
	}
}
