/*
 * Shows one podcast's playlist as a list and drives playback, downloads, sharing, track info and
 * ringtone requests for it. It uses two bound services, one for audio playback and one for the
 * audio cache, and reaches a playlist manager service through intents. onStart binds both services
 * and registers four broadcast receivers, and onStop saves the playlist, unbinds the services and
 * unregisters the receivers; the receivers write back into this activity's package-level fields. A
 * playlist is either built from resource arrays at once or, when expandable, loaded or expanded by
 * the manager, whose reply broadcast installs it and syncs it into the audio service. The menus
 * read the same playlist and service state and turn list positions into playlist indexes with
 * listOffset.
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

public class Podcast378 extends SherlockListActivity implements View.OnClickListener {
	//region Variables
	// Used to save state when screen is rotated
	private final static String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private final static String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private final static String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private final static String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private final static String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private final static String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private final static String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private final static String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private final static String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	/**
	 * The key text differs from its field: it stores refreshProgressPending, so a spinner asked
	 * for before the menu existed is shown again after recreation.
	 */
	private final static String REFRESH_COMPLETE_KEY = "StartProgressWhenActionReady";
	private final static String REFRESH_ACTION_NEEDED_KEY = "NeedRefreshAction";
	private final static String CAN_EXPAND_PLAYLIST_KEY = "PlaylistIsExpandable";
	private final static String STATUS_TEXT_KEY = "StatusText";

	/**
	 * Dialog ids that onCreateDialog and onPrepareDialog branch on, so a new id needs a case in
	 * both.
	 */
	private static final int DIALOG_INITIALIZING = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_PROGRESS = 3;

	/**
	 * Static, so its value is shared by every instance; when false, onCreateContextMenu leaves out
	 * both download entries.
	 */
	static boolean downloadEnabled = true;
	private static ThemeHelper actionBarHelper = new ThemeHelper();

	/**
	 * Replaced by the cache receiver on each LOADED broadcast for the cache state file, and
	 * cancelled and cleared in onStop.
	 */
	CacheStateTask cacheLoadTask;
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Set before DIALOG_TRACK_PROGRESS is shown, and onPrepareDialog starts the fetch for it; it
	 * is saved as a Parcelable across recreation and cleared on an asset error and in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info task, kept so onDestroy can cancel it.
	 */
	Cancellable trackInfoTask;
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshList may start track 0 and then clears it; onCreate starts it at
	 * false.
	 */
	boolean listRestorePending;

	// Set to true in onRetainNonConfigurationInstance() and false in onPause().
	private boolean retainingInstance;

	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is asked for before refreshMenuItem exists; onCreateOptionsMenu shows it
	 * once the item is found.
	 */
	private boolean refreshProgressPending;
	/**
	 * Keeps the refresh action in the options menu; it follows Playlist.isExpandable or the saved
	 * state.
	 */
	private boolean refreshActionNeeded;
	boolean showingTrackInfo;
	// Offset between list positions and playlist indexes
	private int listOffset;
	Playlist playlist;
	AudioCacheMap playlistCallback;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView frostingImageView;
	private String statusText;
	AudioService audioService;
	private Podcast378$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set by the connection object; with cacheServiceBinding it stops onStart from binding twice
	 * and tells onStop whether to unbind.
	 */
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	AudioCacheService audioCacheService;
	private Podcast378$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast378$SetRingtoneReceiver ringtoneReceiver;
	private Podcast378$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * -1 means not yet looked up; onCreate fills it once from ActionBarHelper.
	 */
	int themeIndex = -1;
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * One toast reused by setRepeatMode, so quick repeated taps change its text instead of
	 * stacking new toasts.
	 */
	private Toast toast = null;
	boolean audioServiceBound = false;
	/**
	 * Set when bindService is called, while audioServiceBound reports a finished bind; onStop
	 * unbinds if either is set, because a pending bind already holds the connection.
	 */
	private boolean audioServiceBinding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean pendingFlag = false;

	/**
	 * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
	 * on that thread after the current call returns.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	/**
	 * Connections are kept in fields because unbindService must receive the same object that was
	 * passed to bindService.
	 */
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection3(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);

	private RepeatingTask progressListener = new RepeatingTask(new PodcastBlinkRunnable2(this));

	Runnable updateTask = new PodcastProgressRunnable(this);
	//endregion

	//region Lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		Analytics.init(this);

		// The theme index is looked up only once, while the field still holds -1.
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getActivityIndex(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setHomeButton(actionBar, false, actionBarHelper.getDrawableId(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		// Long presses on list rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(2134061875);
		}
		boolean startingProgress = false;
		// Restores the track-info and refresh state written by onSaveInstanceState, and puts the
		// saved status text back into the title view.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			// A pending info fetch or an open info dialog marks the restore as mid-dialog, which
			// sets the playlist load below to a max age of 0.
			if ((trackInfoItem != null) || (showingTrackInfo)) {
				startingProgress = true;
			}
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshProgressPending = savedInstanceState.getBoolean(REFRESH_COMPLETE_KEY);
			refreshActionNeeded = savedInstanceState.getBoolean(REFRESH_ACTION_NEEDED_KEY);
			playlistExpandable = savedInstanceState.getBoolean(CAN_EXPAND_PLAYLIST_KEY);
		}
		listRestorePending = false;

		// When the manager is idle, the source is chosen here: an expandable playlist goes through
		// the manager, and any other is built from the resource arrays and shown at once.
		if (!Podcast378_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast378_track_types, R.array.Podcast378_track_files);
			if (playlistExpandable)
			{
				refreshActionNeeded = true;
				// maxAge is 0 while a dialog is being restored and otherwise 24*60*60*1000 =
				// 86,400,000 ms, one day, sent as MAX_AGE_MILLISECS; the reply comes to the
				// playlist receiver.
				loadPlaylist(showingTrackInfo || startingProgress ? 0 : 24 * 60 * 60 * 1000);
			}
			else
			{
				// Files, titles, descriptions and types come from four parallel resource arrays;
				// repeat starts OFF and updates are manual.
				playlist = new PlaylistExpander(this)
					.setName("Podcast378/podcast_playlist_115045_84358_378")
					.loadResources(this, R.array.Podcast378_track_files, R.array.Podcast378_track_titles, R.array.Podcast378_track_descriptions, R.array.Podcast378_track_types)
					.setUpdateMode(UpdateMode.MANUAL)
					.setPlayOrder(getPlaybackOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast378_Episode")
					.build();
				refreshList(listView);
			}
		}
		else
		{
			// A manager job is already running, so its broadcast will install the playlist; the
			// flags are recomputed only on a fresh start, since a restore has already brought them
			// back.
			if (savedInstanceState == null) {
				refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast378_track_types, R.array.Podcast378_track_files);
			}
			// An expansion in progress shows the spinner, which is deferred until the menu exists
			// when necessary.
			if (Podcast378_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleTracker.onCreate(this, contentLayout);
		AdHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		
		// Read again on each start, so a change made in the preferences screen takes effect.
		playerType = PodcastPreferences.getPlayMode(this);
		
		bindAudioService();
		
		// The two flags keep a later onStart from binding again while a bind is pending or done;
		// onStop clears them after unbinding.
		if ((!cacheServiceBound) && (!cacheServiceBinding))
		{
			cacheServiceBinding = true;
			bindService(new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and sets it to null, so a started activity holds one of each.
		if (audioCacheReceiver == null) {
			IntentFilter downloadFilter = new IntentFilter(
					"com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast378$AudioCacheServiceReceiver(Podcast378.this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, downloadFilter);
			}
		}

		// TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED are delivered, but the receiver takes no
		// action for them.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast378$AudioServiceReceiver(Podcast378.this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast378$SetRingtoneReceiver(Podcast378.this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		// PLAYLIST_SAVED is delivered but ignored by the receiver.
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast378$PlaylistManagerReceiver(Podcast378.this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		Analytics.startSession(this, "Podcast");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are reloaded on return: the EXPANDED state expands again, the
		// SAVED state loads with a one-day max age, and any other state leaves the list as it is.
		if (playlistExpandable) {
			LifecycleTracker.onRestart();
			DataState state = Podcast378_PlaylistManager.loadStatus(this);
			if (state == DataState.EXPANDED) {
				expandPlaylist();
			} else if (state == DataState.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The saved list state is applied once and then dropped, so later resumes keep the
		// position the user scrolled to.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onPause(this);
		super.onPause();

		// Stores the first visible row and its offset in preferences, where refreshList reads them
		// back.
		saveListPosition();

		retainingInstance = false;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// No new save is sent while the manager reports one in progress.
		if (playlistExpandable && (!Podcast378_PlaylistManager.isSaving(this))) {
			savePlaylist();
		}

		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		if (audioServiceBound || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			audioServiceBinding = false;
		}

		// The cast holds because refreshList only installs a PlaylistAdapter; the cache map is
		// removed before the cache service is unbound, so rows stop reading its state.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheMap((AudioCacheMap)null);
		}
		
		if (cacheServiceBound || cacheServiceBinding)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// setTrackTitle looks trackTitleView up again on its next use; seekBar stays null, so
		// position broadcasts are skipped.
		trackTitleView = null;
		seekBar = null;

		// Clears both the spinner and a deferred request, since the playlist receiver is
		// unregistered above.
		hideRefreshProgress();

		LifecycleTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onDestroy(this);
		super.onDestroy();
		// Cancels any info fetch still running and drops the item and service references held for
		// it.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// The frosting image's drawables are removed before the view reference is dropped.
		if (frostingImageView != null) {
			frostingImageView.setImageDrawable(null);
			frostingImageView.setBackgroundDrawable(null);
			frostingImageView = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list view.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also kept in savedListState, so a later onResume of this same instance restores it.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// Written only when non-null; onCreate reads a missing key back as null.
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		// The scroll offset is saved only while the info dialog is up; otherwise the key is absent
		// and onCreate restores 0.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(REFRESH_COMPLETE_KEY, refreshProgressPending);
		outState.putBoolean(REFRESH_ACTION_NEEDED_KEY, refreshActionNeeded);
		outState.putBoolean(CAN_EXPAND_PLAYLIST_KEY, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}
	//endregion

	//region Dialogs
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id)
		{
		case DIALOG_INITIALIZING:
			dialog = DialogFactory.createDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// showDialog calls onCreateDialog once per id and then reuses the dialog, so the
			// inflated view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState
			// to fill and read.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PodcastInfoOkListener(this))
				.setOnCancelListener(new PodcastInfoCancelListener(this))
				.create();
			break;
		case DIALOG_TRACK_PROGRESS:
			ProgressDialog progressDialog;
			// An indeterminate spinner; the fetch itself starts in onPrepareDialog each time the
			// dialog is shown.
			dialog = progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PodcastProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO)
		{
			// Each field follows one rule: a non-empty value shows its heading, separator line and
			// text, while a null or empty value hides all three with GONE so no blank rows take
			// space.
			if ((showingTrackInfo) && (trackInfoView != null))
			{
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null)
				{
					// An empty title is replaced by track_has_no_title rather than hidden like the
					// other fields.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
					{
						titleView.setText(trackInfoTitle);
					}
					else
					{
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null) artistLineView.setVisibility(View.GONE);
					if (artistTextView != null) artistTextView.setVisibility(View.GONE);
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null) albumLineView.setVisibility(View.GONE);
					if (albumTextView != null) albumTextView.setVisibility(View.GONE);
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null) yearLineView.setVisibility(View.GONE);
					if (yearTextView != null) yearTextView.setVisibility(View.GONE);
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
					if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null)
				{
					if (trackInfoDescription.length() > 0)
					{
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
						if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
						if (descriptionTextView != null)
						{
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							// Only when a description is shown is PodcastScrollRunnable posted to
							// the scroll view; it runs after this prepare call returns.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								scrollView.post(new PodcastScrollRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
						if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
						if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
					}
				}
				else
				{
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
					if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_TRACK_PROGRESS)
		{
			// The task depends on the item: live streams use StreamInfoTask on the URI, asset
			// items pass the packaged file descriptor to IconMetadataTask, and others use
			// FileInfoTask on the URI. Each task is kept in trackInfoTask so onDestroy can cancel
			// it.
			AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getTrackType().isLiveStream())
				{
					trackInfoItem = item;
					StreamInfoTask streamInfoTask = new StreamInfoTask(new TrackInfoLoadedCallback(this, item));
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(new String[]{item.getUri()});
				}
				else
				{
					trackInfoItem = item;
					PodcastMetadataCallback podcastMetadataCallback = new PodcastMetadataCallback(this, item);

					if (item.isAsset())
					{
						IconMetadataTask iconMetadataTask = new IconMetadataTask(podcastMetadataCallback);
						trackInfoTask = iconMetadataTask;
						try {
							String assetPath = item.getUri();
							String folderDir = playlist.getFolder();
							// Asset paths are taken relative to the playlist folder when it has
							// one; for example folder f and URI a.mp3 give f/a.mp3.
							if ((folderDir != null) && (!"".equals(folderDir)))
							{
								assetPath = folderDir + "/" + assetPath;
							}
							iconMetadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and the
							// error report is posted to run after this call returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new AssetErrorInfoRunnable(this, item));
							}
						}
					}
					else
					{
						FileInfoTask fileInfoTask = new FileInfoTask(podcastMetadataCallback);
						trackInfoTask = fileInfoTask;
						fileInfoTask.execute(new String[]{item.getUri()});
					}
				}
			}
			else
			{
				// A null item means there is nothing to fetch: an error runnable is posted and the
				// case is recorded in analytics.
				if (handler != null)
				{
					handler.post(new PodcastTrackInfoErrorRunnable(this));
				}
				Analytics.trackEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == DIALOG_INITIALIZING)
		{
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onBackPressed(this);
		super.onBackPressed();
	}
	//endregion

	//region Clicks
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play points the service at this playlist first so TRACK_INDEX refers to it; with no
			// playlist the index defaults to 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast378");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While the service holds this playlist, prev and next go through it, and
				// isPlaylistPlaying also ensures audioService is non-null; otherwise only the
				// playlist's cursor moves and the rows redraw.
				if (isPlaylistPlaying()) {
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
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaybackOrder() == PlayOrder.SEQUENTIAL) {
					PlayOrder playOrder = PlayOrder.SHUFFLE;
				} else {
					PlayOrder playOrder = PlayOrder.SEQUENTIAL;
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves on from the stored mode, OFF to ONE_TRACK to ALL_TRACKS and back
				// to OFF, with a toast naming the new mode.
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

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A list position becomes a playlist index by adding listOffset; the intent carries only
		// the index, and the playlist goes through the manager's static slot.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			Intent intent = new Intent(this, Podcast378_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			Podcast378_PlaylistManager.setCurrentPlaylist(playlist);
			LifecycleTracker.execute(this, new StartActivityTask(this, intent));
		}
		super.onListItemClick(listView, view, position, id);
	}
	//endregion

	//region Menus
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		// With the provider enabled, the share item gets a ready intent and a history file;
		// otherwise the item is removed from the menu.
		if (shareProviderEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareAction = (ShareActionProvider)shareItem.getActionProvider();
				shareAction.setShareHistoryFileName("share_history.xml");
				shareAction.setShareIntent(buildShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// refreshMenuItem is kept only when the refresh action applies, and a spinner asked for
		// earlier is shown now that the item exists.
		if (refreshActionNeeded)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		if (gotoCurrentTrackItem != null)
		{
			// Go to current track is offered only when the service holds this playlist's source
			// and the playlist has a current index other than -1.
			if ((playlist != null) && (audioService != null))
			{
				boolean isCurrentPlaylist = playlist.isSameSource(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(isCurrentPlaylist && (currentTrack != -1));
			}
			else
			{
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionConsumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			actionConsumed = true;
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			actionConsumed = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, so refreshList can restore it once
			// PLAYLIST_EXPANDED arrives.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Podcast", "Refresh", "Podcast378");
			Analytics.trackEvent("Podcast", "Refresh", null);
			actionConsumed = true;
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			actionConsumed = true;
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

		// Repeat items count as handled only when a playlist exists; otherwise they fall through
		// to the helper and the superclass.
		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				actionConsumed = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				actionConsumed = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				actionConsumed = true;
			}
			break;

		case R.id.goto_current_track:
			// The same test as in onPrepareOptionsMenu is repeated, because the service or
			// playlist can change while the menu is open.
			if ((playlist != null) && (audioService != null))
			{
				boolean isCurrentPlaylist = playlist.isSameSource(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				if ((isCurrentPlaylist) && (currentTrack != -1))
				{
					Intent intent = new Intent(this, Podcast378_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentTrack);
					Podcast378_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			actionConsumed = true;
			break;

		default:
			break;
		}
		// Unhandled items go first to ActionBarHelper and then to the superclass.
		return actionConsumed || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	//endregion

	//region Context Menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Starts true and is cleared below when the service is not on this playlist's source or
		// this row is not its current index.
		boolean isCurrentTrack = true;
		super.onCreateContextMenu(menu, v, menuInfo);
		// The group ids added here (4 and 11 to 19) are the cases onContextItemSelected switches
		// on, and each entry's item id is the list position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listIndex = listOffset + info.position;
		if ((playlist != null) && (playlist.isValidIndex(listIndex))) {
			AudioItem item = playlist.getItem(listIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Every play, download and delete entry needs the bound cache service; without it only
			// share can be offered.
			if (audioCacheService != null) {
				// Remote items that are not local files and not cached get download and stream
				// choices; every other item gets the plain playback choices in the else branch.
				if ((item != null) && (item.isRemote())
						&& (!item.isLocalFile())
						&& (!audioCacheService.isCached(item.getUri()))) {
					// Download entries appear only when the item is not queued, downloading,
					// downloaded or playing, and download-and-play is also hidden while it
					// streams.
					if (downloadEnabled) {
						CacheStatus status = audioCacheService.getStatus(item.getUri());
						if ((status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING)
								&& (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING)) {
							if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING) {
								menu.add(11, info.position, 0,
										R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
									R.string.audio_context_menu_download);
						}
					}
					if (audioCacheService.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
						menu.add(13, info.position, 0,
								R.string.audio_context_menu_cancel_download);
					}
					CacheStatus streamStatus = audioCacheService.getStatus(item.getUri());
					if ((streamStatus != CacheStatus.STREAMING)
							&& (streamStatus != CacheStatus.DOWNLOADING)
							&& (streamStatus != CacheStatus.DOWNLOADED)
							&& (streamStatus != CacheStatus.PLAYING)) {
						menu.add(14, info.position, 0,
								R.string.audio_context_menu_stream);
					}
					if (!((audioService != null) && playlist.isSameSource(audioService.getPlaylist())) || !playlist.isCurrentIndex(listIndex))
					{
						isCurrentTrack = false;
					}
					// isCurrentTrack can only be true when audioService is non-null, so these
					// calls need no further null check.
					if (isCurrentTrack && audioService.isPlaying())
					{
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused()))
					{
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getProgress(item.getUri()) > 0)
					{
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (!((audioService != null) && playlist.isSameSource(audioService.getPlaylist())) || !playlist.isCurrentIndex(listIndex))
					{
						isCurrentTrack = false;
					}
					// Uses the playlist's player state: play unless this row is current and
					// Playing, pause while Playing or Preparing, and stop unless Stopped.
					PlaybackState state = playlist.getPlayerState();
					if ((!isCurrentTrack) || (state != PlaybackState.Playing)) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (isCurrentTrack)
					{
						if ((state == PlaybackState.Playing) || (state == PlaybackState.Preparing))
						{
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped)
						{
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0))
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (audioCacheService.getProgress(item.getUri()) > 0)
					{
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete is offered only for items the cache already holds.
					if ((item != null) && (audioCacheService.isCached(item.getUri())))
					{
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent = null;
		String shareText;
		int i = item.getItemId();
		if (i == -1)
			return super.onContextItemSelected(item);
		// The item id holds the list position, and adding listOffset turns it into a playlist
		// index; for example position 3 with offset 0 gives index 3.
		i += listOffset;
		switch (item.getGroupId()) {
		// Groups 1 to 3 select the RingtoneManager type passed to setAsRingtone, each behind its
		// own enabled flag.
		case 1:
			if (ringtoneEnabled)
			{
				setAsRingtone(i, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:
			if (notificationSoundEnabled)
			{
				setAsRingtone(i, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:
			if (alarmSoundEnabled)
			{
				setAsRingtone(i, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:
			if (shareEnabled)
			{
				if (playlist != null)
				{
					AudioItem selectedItem = playlist.getItem(i);
					if (selectedItem != null)
					{
						shareText = describeItem(selectedItem);
						// An item with no title and no URI gives empty text, so the activity title
						// is shared instead.
						if (shareText.length() == 0)
						{
							shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
						}

						intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
					}
					else
					{
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				if (intent != null)
				{
					startActivity(intent);
				}
			}
			break;
			
		case 15:
			// Play and stream both use playTrack, which also resumes at the cached progress when
			// the cache service is bound.
			playTrack(i);
			Analytics.trackEvent("Podcast", "Play", "Podcast378");
			break;
		case 14:
			playTrack(i);
			Analytics.trackEvent("Podcast", "Play", "Podcast378");
			break;
		case 6:
			// Stores the item and opens the progress dialog, whose onPrepareDialog starts the info
			// fetch.
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(i);
				if (selectedItem != null)
				{
					selectedItem.getTrackType().isLiveStream();
					trackInfoItem = selectedItem;
					showDialog(DIALOG_TRACK_PROGRESS);
				}
			}
			break;
		case 11:
			// Download-and-play goes straight to the bound cache service, or as a DOWNLOAD intent
			// with AUTOPLAY true when it is not bound; live streams are never downloaded.
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(i);
				if ((selectedItem != null) && (selectedItem.isRemote()) && (!selectedItem.getTrackType().isLiveStream()))
				{
					if (audioCacheService != null)
					{
						audioCacheService.download(selectedItem.getUri(), false, true);
					}
					else
					{
						intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", selectedItem.getUri());
						intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
						startService(intent);
					}
					Analytics.trackEvent("Podcast", "Play", "Podcast378");
				}
			}
			break;
		case 12:
			// Same as download-and-play, but with autoplay false in both paths.
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(i);
				if ((selectedItem != null) && (selectedItem.isRemote()) && (!selectedItem.getTrackType().isLiveStream()))
				{
					if (audioCacheService != null)
					{
						audioCacheService.download(selectedItem.getUri(), false, false);
					}
					else
					{
						intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", selectedItem.getUri());
						intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
		case 13:
			if ((playlist != null) && (audioCacheService != null))
			{
				AudioItem selectedItem = playlist.getItem(i);
				if (selectedItem != null)
				{
					audioCacheService.cancelDownload(selectedItem.getUri());
				}
			}
			break;
		case 16:
			// Pause, stop and rewind act only on the service's current track of this playlist, and
			// manual control is set before each command is sent.
			if ((audioService != null) && (playlist != null))
			{
				boolean currentPlaylist = playlist.isSameSource(audioService.getPlaylist());
				if ((currentPlaylist) && (playlist.isCurrentIndex(i)))
				{
					audioService.applyPlaylist();
					audioService.setManualControl(true);
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			break;
		case 17:
			if ((audioService != null) && (playlist != null))
			{
				boolean currentPlaylist = playlist.isSameSource(audioService.getPlaylist());
				if ((currentPlaylist) && (playlist.isCurrentIndex(i)))
				{
					audioService.applyPlaylist();
					audioService.setManualControl(true);
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			break;
		case 18:
			// Rewind seeks the playing track to 0; for other rows it only resets the stored
			// progress to 0. Either way the rows redraw.
			if ((audioService != null) && (playlist != null))
			{
				boolean currentPlaylist = playlist.isSameSource(audioService.getPlaylist());
				boolean refreshListNow = false;
				if ((currentPlaylist) && (playlist.isCurrentIndex(i)))
				{
					audioService.applyPlaylist();
					audioService.setManualControl(true);
					audioService.seekTo(0);
					if (audioCacheService != null)
					{
						audioCacheService.setProgress(playlist.getUriAt(i), 0);
					}
					refreshListNow = true;
				}
				else if (audioCacheService != null)
				{
					audioCacheService.setProgress(playlist.getUriAt(i), 0);
					refreshListNow = true;
				}
				if (refreshListNow)
				{
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case 19:
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.getItem(i);
				if (selectedItem != null)
				{
					// Delete uses the bound cache service, or sends a DELETE intent to it when it
					// is not bound.
					if (audioCacheService != null)
					{
						audioCacheService.deleteItem(selectedItem.getUri());
					}
					else
					{
						intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", selectedItem.getUri());
						startService(intent);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}
		// Every handled group returns true, even when a guard skipped the action.
		return true;
	}

	private Intent buildShareIntent()
	{
		// Sources in order: the active service's now-playing text plus its current item's URI,
		// then the playlist's current item through describeItem, then the activity title. For
		// example, text N and URI U give listening_to(N), a space and U.
		String shareText = "";
		if ((audioService != null) && (audioService.isActive()))
		{
			String setDescription = audioService.getNowPlayingText();
			// A now-playing text equal to no_track counts as empty, and only the URI is used.
			if ((setDescription != null) && (setDescription.length() > 0) && (!setDescription.equals(getString(R.string.no_track))))
			{
				shareText = getString(R.string.listening_to, setDescription);
			}
	
			AudioItem selectedItem = audioService.getCurrentItem();
			if (selectedItem != null)
			{
				if (shareText.length() > 0) shareText += " ";
				shareText += selectedItem.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			shareText = describeItem(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getActivityTitle(this, themeIndex));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	//endregion

	//region Actions
	private void setAsRingtone(int i, int ringtoneType) {
		// Needs mounted external storage, a valid index and an item that is not a live stream;
		// SetRingtoneService does the work and broadcasts its result to the ringtone receiver.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.isValidIndex(i) ? playlist.getItem(i) : null;
				if (selectedItem != null)
				{
					if (selectedItem.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Devices without telephony cannot take a ringtone
						boolean isWiFi = false;
						TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null)
						{
							isWiFi = (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						}
						// Notification and alarm sounds still go ahead on such devices; only
						// TYPE_RINGTONE is refused.
						if ((!isWiFi) || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	final void bindAudioService()
	{
		// Both flags are checked, so repeated calls from onStart and the cache receiver bind once;
		// the binding flag stays set until the connection object or onStop changes it.
		if ((!audioServiceBound) && (!audioServiceBinding))
		{
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null, Podcast378.this, AudioService.class);
			intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	final void playTrack(int position)
	{
		if (playlist != null)
		{
			// The playlist's current index is moved first, so the service, given this playlist
			// below, starts from the same track.
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);
		// Nothing is started when the adapter has no item there or the audio service is not bound
		// yet.
		if ((selectedItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setManualControl(true);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, Podcast378.this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", position);
			if (audioCacheService != null)
			{
				int progress = audioCacheService.getProgress(selectedItem.getUri());
				// A progress of 0 or more is sent as SEEK_TO, so the track resumes where the cache
				// last recorded it.
				if (progress >= 0)
				{
					serviceIntent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", progress);
				}
			}
			startService(serviceIntent);

			// Cleared so setTrackTitle looks the title view up again on its next use.
			trackTitleView = null;
			// When not yet bound, the service is bound with the same play intent; the binding flag
			// is set directly here rather than through bindAudioService.
			if (!audioServiceBound)
			{
				audioServiceBinding = true;
				bindService(serviceIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}
	//endregion

	//region Custom functions
	private void loadPlaylist(long maxAge)
	{
		// Asks the manager to load Podcast378_playlist.json, passing maxAge as MAX_AGE_MILLISECS;
		// the playlist receiver handles PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.LOAD", null, this, Podcast378_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast378_playlist.json");
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			// The first call creates the adapter with the current playlist and cache service;
			// later calls swap in the new playlist, and the cache map only while the service is
			// bound.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(
						Podcast378.this,
						playlist,
						audioCacheService,
						R.layout.podcast_list_row_podcast378));
			}
			else
			{
				PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
					if (audioCacheService != null)
					{
						listAdapter.setCacheMap(audioCacheService);
					}
				}
			}
			
			// Scrolls back to the row and pixel offset that saveListPosition stored, which default
			// to row 0 at offset 0.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				int restoreIndex = preferences.getInt("listIndex", 0);
				int restoreTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(restoreIndex, restoreTop);
			}
			
			// A pending restore starts track 0 when the service is idle, or paused on another
			// playlist; the flag is cleared whether or not playback started, as long as playlist
			// and service exist.
			if (listRestorePending && (playlist != null) && (audioService != null))
			{
				boolean isRelatedPlaylist = playlist.isSameSource(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !isRelatedPlaylist))
				{
					playTrack(0);
				}
				listRestorePending = false;
			}
		}
	}

	// Keeps the service's playlist and current track in step with a newly loaded playlist
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.prepareComparison();
				// Compares with the activity's playlist field; both callers set that field to
				// newPlaylist first, so this tests the service's copy against the new playlist.
				if (!servicePlaylist.isIdenticalTo(playlist))
				{
					if (!servicePlaylist.isSameSource(newPlaylist))
					{
						// A service playing another source keeps its own playlist, because the
						// method returns before setPlaylist.
						return;
					}
					// The service's index is trusted only if its current item sits there;
					// otherwise the item is looked up in the new playlist by item, then by URI,
					// giving -1 if both fail. For example, if an expansion inserts one episode
					// before it, the item at old index 2 is found at index 3.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if ((trackIndex == -1) || (!AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())))
					{
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null)
						{
							trackIndex = newPlaylist.indexOfItem(serviceItem);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					// An index outside the new playlist leaves its current index unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The player state is copied from any service that already had a playlist, whether
				// identical or not.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Run when either service connects: the rows and the options menu then show the services' state.
	 */
	static void updatePlayerViews(Podcast378 podcast)
	{
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
		podcast.invalidateOptionsMenu();
	}

	/**
	 * Shows a playback position, already formatted, in the time_current view.
	 */
	void setCurrentTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	boolean isCachedFileAvailable(String uri)
	{
		// Returns false for a missing service or a null or empty URI before touching the file
		// system; otherwise it checks that the cache's file path exists on disk.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		// The mode goes to the service, the playlist and the preferences file, stored as the enum
		// name under REPEAT_MODE.
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity", MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{ 
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		// Menu choices pass null and get no toast; the cycling button passes text to show.
		if ((message != null) && (message.length() > 0))
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeLabel(int ringtoneType)
	{
		String result;
		
		switch(ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			// Any other type throws; setAsRingtone's callers pass only the three RingtoneManager
			// types handled here.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	private String describeItem(AudioItem item)
	{
		String result;
		String title;
		// Format is "title (album, artist, date) uri", with absent parts and their commas left
		// out. For example, title T, album A, artist R, no date and uri U give "T (A, R) U". With
		// no title the URI alone is used, or "" if that is null. A non-empty result is wrapped in
		// listening_to.
		if (item != null)
		{
			title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getDate();
				boolean includeAlbum = ((album != null) && (album.length() > 0));
				boolean includeArtist = ((artist != null) && (artist.length() > 0));
				boolean includeDate = ((date != null) && (date.length() > 0));
				if ((includeAlbum) || (includeArtist) || (includeDate))
				{
					title += " (";
					if (includeAlbum)
					{
						title += album;
						if (includeArtist)
						{
							title += ", " + artist;
						}
		  
						if (includeDate)
						{
							// The date string is parsed by DateParser and shown as a date with an
							// abbreviated month.
							title += ", " + DateUtils.formatDateTime(this, (DateParser.parse(date)).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					}
					else if (includeArtist)
					{
						title += artist;
						if (includeDate)
						{
							title += ", " + DateUtils.formatDateTime(this, (DateParser.parse(date)).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
						}
					}
					else // already verified (includeDate), so no if
					{
						title += DateUtils.formatDateTime(this, (DateParser.parse(date)).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
					}
					title += ")";
				}
				if (title.length() > 0)
				{
					title += " ";
				}
				title += item.getUri();
			}
			else
			{
				title = item.getUri();
				if ((title == null) || (title.length() <= 0))
				{
					title = "";
				}
			}
			result = title;
		}
		else
		{
			result = "";
		}
		
		if (result.length() > 0)
			result = getString(R.string.listening_to, result);
		
		return result;
	}

	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast378_PlaylistManager.class);
		// The manager receives the settings through its static current playlist, and the four
		// resource array ids, the file name and SAVE_AFTER_EXPANDING through the intent.
		Playlist playlist = new PlaylistExpander(this)
			.setName("Podcast378/podcast_playlist_115045_84358_378")
			.setUpdateMode(UpdateMode.MANUAL)
			.setPlayOrder(getPlaybackOrder())
			.setRepeatMode(RepeatMode.OFF)
			.setEpisodeActivity("com.mivorio.dev84358.app115045.Podcast378_Episode")
			.build();
		if (playlist != null)
		{
			Podcast378_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast378_track_files);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast378_track_titles);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast378_track_descriptions);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast378_track_types);
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast378_playlist.json");
			intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
			// receiver, or until onStop.
			showRefreshProgress();
		}
		else
		{
			// When the builder returns null, the user is told and the existing list is drawn
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Supplies the play order for the playlists built in onCreate and expandPlaylist and for those
	 * installed by the playlist receiver.
	 */
	final PlayOrder getPlaybackOrder()
	{
		PlayOrder playOrder = PlayOrder.SEQUENTIAL;
		if (playOrder == null)
		{
			if (playlist != null)
			{
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playOrder = audioService.getPlayOrder();
			}
			else
			{
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}
	
	private void saveListPosition()
	{
		// Records the first visible row and its top pixel offset, which is 0 when no child is laid
		// out, plus the playlist's player state and current index; commit writes them
		// synchronously.
		int restoreIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int restoreTop = (v == null) ? 0 : v.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", restoreIndex);
				editor.putInt("listTop", restoreTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlaylistPlaying()
	{
		// Checks the source only, not whether audio is playing; callers also rely on a true result
		// meaning audioService is non-null.
		return ((audioService != null) && (playlist != null) && (playlist.isSameSource(audioService.getPlaylist())));
	}

	private void showRefreshProgress()
	{
		// Before the options menu exists, the request is kept in refreshProgressPending and
		// replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// Also drops a deferred request, so a menu created later shows no spinner.
		refreshProgressPending = false;
	}

	final void savePlaylist()
	{
		// Only the file name travels in the intent, and the playlist goes through the manager's
		// static slot; called from onStop and after PLAYLIST_LOADED.
		Intent intent = new Intent("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.SAVE", null, this, Podcast378_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", "Podcast378_playlist.json");
		Podcast378_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void setTrackTitle(String title)
	{
		// statusText is saved in onSaveInstanceState and reapplied in onCreate, so the text
		// survives recreation even when the view is not found yet.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
	//endregion
}
