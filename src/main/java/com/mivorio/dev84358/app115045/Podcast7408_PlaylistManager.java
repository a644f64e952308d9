/*
 * Runs playlist jobs in the background, one queued intent at a time: it reads a playlist file,
 * adds tracks built from string array resources, and writes the playlist back, broadcasting how
 * each job ended. The static currentPlaylist carries the data between jobs: a load sets it, an
 * expand reads it and replaces it, and a save writes it out. Each status change goes to a field
 * and to private shared preferences, so other components can poll it through the static helpers,
 * and error broadcasts include the status name. Cancellation arrives through onStartCommand, which
 * flags the active store or expander from the main thread while onHandleIntent checks those flags
 * between steps.
 */
package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast7408_PlaylistManager extends IntentService {

	/**
	 * Preferences file for the last status; readStatus and setStatus must share this name so that
	 * readers elsewhere see what the worker stored.
	 */
	private final static String STATUS_FILE_NAME = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager";
	private final static String STATUS_KEY = "STATUS";

	/**
	 * Actions dispatched by onHandleIntent; CANCEL does its work in onStartCommand instead.
	 */
	private final static String ACTION_LOAD = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.action.LOAD";
	private final static String ACTION_EXPAND = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.action.EXPAND";
	private final static String ACTION_SAVE = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.action.SAVE";
	private final static String ACTION_CANCEL = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.action.CANCEL";

	/**
	 * Each result broadcast names either a filename or a playlist id, so receivers can match it to
	 * the job they started.
	 */
	private final static String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private final static String BROADCAST_ERROR = "com.mivorio.dev84358.app115045.Podcast7408.PlaylistManager.broadcast.ERROR";

	/**
	 * Keys used for job parameters coming in and for broadcast extras going out.
	 */
	private final static String EXTRA_PARAM_FILENAME = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME";
	private final static String EXTRA_PARAM_STATUS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS";
	private final static String EXTRA_PARAM_PLAYLIST_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID";
	private final static String EXTRA_PARAM_MAX_AGE_MILLISECS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String EXTRA_PARAM_FILES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID";
	private final static String EXTRA_PARAM_TITLES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID";
	private final static String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String EXTRA_PARAM_TRACK_TYPES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String EXTRA_PARAM_SAVE_AFTER_EXPANDING = "com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Static, so the playlist stays available after this service instance is destroyed; the LOADED
	 * and EXPANDED broadcasts carry no playlist, so receivers call getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the main thread in onStartCommand marks these cancelled while the worker
	 * thread in onHandleIntent is using them.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelRequested;

	/**
	 * Holds the last status passed to setStatus; broadcastError sends this field, so setStatus has
	 * to come before it.
	 */
	private volatile DataState status = DataState.UNKNOWN;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file was read fully and is young enough. Sets FRESH, STALE,
	 * NOT_FOUND or ERROR_LOADING; a cancelled read leaves the status the caller set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long t = System.currentTimeMillis();
				playlistStore.readFromFile(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					// Age is t minus the timestamp saved in the file; with the 86,400,000 ms
					// limit, a file saved 25 hours earlier gives 90,000,000 and is marked STALE.
					long age = t-playlistStore.timestamp;
					// A zero or negative limit skips the age test; a negative age, from a
					// timestamp later than t, is treated as stale as well.
					if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
						setStatus(DataState.STALE);
					else {
						playlist = playlistStore.toPlaylist(this);
						setStatus(DataState.FRESH);
					}
				}
				else if (!playlistStore.isCancelled())
					setStatus(DataState.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				setStatus(DataState.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(DataState.ERROR_LOADING);
			}
		}
		return playlist;
	}
	/**
	 * Works from any ContextWrapper, not only this service, and gives UNKNOWN until a status has
	 * been stored.
	 */
	static DataState readStatus(ContextWrapper context) {
		DataState status = DataState.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(STATUS_FILE_NAME, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS_KEY))
			status = DataState.valueOf(sp.getString(STATUS_KEY, DataState.UNKNOWN.name()));
		return status;
	}
	/**
	 * EXPAND and SAVE use whatever playlist is set here at the moment they run.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * A null playlist, a null or empty filename, or a write that throws IOException all end as
	 * ERROR_SAVING with an ERROR broadcast naming the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !("".equals(filename))) {
			setStatus(DataState.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null)
				return;
			try {
				playlistStore.writeToFile(this, filename);
				setStatus(DataState.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				// Returning here skips the shared error tail at the end.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(DataState.ERROR_SAVING);
		broadcastError(filename, null);
	}
	/**
	 * commit stores the value synchronously, so it is in the preferences before any broadcast that
	 * follows, and readStatus in a receiver sees it.
	 */
	private void setStatus(DataState status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences(STATUS_FILE_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}
	/**
	 * Null arguments are left out of the intent rather than put in as extras.
	 */
	private void broadcastError(String errorFilename, String errorPlaylistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_PARAM_STATUS, status.name());
		if (errorFilename != null)
			broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, errorFilename);
		if (errorPlaylistId != null)
			broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, errorPlaylistId);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * These let other components ask whether a job is running without binding to the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == DataState.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		DataState status = readStatus(context);
		return (status == DataState.LOADING || status == DataState.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		DataState status = readStatus(context);
		return (status == DataState.SAVING || status == DataState.EXPANDING);
	}

	public Podcast7408_PlaylistManager() {
		super("Podcast7408_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save in progress is not marked cancelled, so the file write can finish; pending or
		// running loads and expansions are cancelled.
		if (status != DataState.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
			playlistStore.state = DownloadState.CANCELLED;
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				// LOADING is stored first, so isLoadingOrExpanding is true for the whole read.
				setStatus(DataState.LOADING);

				String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
				//  Expect a default of 24 hours...
				long maxAgeMillis = intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);

				if (filename != null && !("".equals(filename))) {

					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked before the result, so a cancel during the read
					// overrides the status loadPlaylist left.
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(DataState.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist == null) {
						// Covers NOT_FOUND, STALE and ERROR_LOADING, and the status extra tells
						// receivers which. A read that fails without an exception reports
						// ERROR_LOADING here.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_PARAM_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
					else {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before sending, so a receiver calling
							// getCurrentPlaylist already finds this playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}

				}
				else {
					// A null or empty filename fails without any file access.
					setStatus(DataState.ERROR_LOADING);
					broadcastError(filename, null);
				}

			}
			else if (ACTION_EXPAND.equals(action)) {

				setStatus(DataState.EXPANDING);

				// The job works on a local reference and publishes only after a successful build,
				// so a failed or cancelled expand keeps the earlier playlist.
				Playlist workingPlaylist = currentPlaylist;
				String workingPlaylistId = null;

				if (workingPlaylist != null) {

					// The id is taken now because workingPlaylist may be nulled below, while the
					// error broadcasts still send the id.
					workingPlaylistId = workingPlaylist.getId();

					// Each id is 0 if its extra is absent; all four must name string array
					// resources for getStringArray to return them.
					int filesResId = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
					// A null filename leaves autoSave on, and savePlaylist then ends in
					// ERROR_SAVING; only an empty string disables it.
					boolean autoSave = !"".equals(filename) && intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false);

					Resources resources = null;
					String[] files = null;
					String[] titles = null;
					String[] descriptions = null;
					String[] trackTypes = null;

					if (cancelRequested) {
						setStatus(DataState.CANCELLED_EXPANDING);
						broadcastError(null, workingPlaylist.getId());
						//  Setting workingPlaylist to null will cause EXPANDED status to be skipped...
						workingPlaylist = null;
					}
					else if (workingPlaylist != null && (resources = getResources()) != null && (expander = new PlaylistExpander(workingPlaylist.getId(),workingPlaylist.getTitle())) != null) {
						files = resources.getStringArray(filesResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources.getStringArray(descriptionsResId);
						trackTypes = resources.getStringArray(trackTypesResId);
						// Carries over the tracks, description, image URL and link, then appends
						// one track per element of the resource arrays.
						workingPlaylist = expander.withTracks(workingPlaylist.getTracks()).withDescription(workingPlaylist.getDescription()).withImageUrl(workingPlaylist.getImageUrl()).withLink(workingPlaylist.getLink()).
							addTracks(files, titles, descriptions, trackTypes).build();
					}
					else
						workingPlaylist = null;

					// This empty branch stops the nulled workingPlaylist from falling into
					// ERROR_EXPANDING and sending a second error.
					if (status == DataState.CANCELLED_EXPANDING) {
						// The cancel branch above has already reported this.
					}
					else if (expander != null && expander.isCancelled()) {
						setStatus(DataState.CANCELLED_EXPANDING);
						broadcastError(null, workingPlaylistId);
					}
			   		else if (workingPlaylist == null) {
			    		setStatus(DataState.ERROR_EXPANDING);
			    		broadcastError(null, workingPlaylistId);
			    	}
			    	else {
			    		setStatus(DataState.EXPANDED);

						if (workingPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = workingPlaylist;
							//  Really only the playlist ID from this...
							broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, workingPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}

				    	// The save runs on the same worker thread after the EXPANDED broadcast, so
				    	// the status goes EXPANDED, SAVING, then SAVED or ERROR_SAVING.
				    	if (autoSave)
				    		savePlaylist(workingPlaylist, filename);
			    	}
				}
				else {
					// Reached when no playlist has been loaded or set; the id extra is then left
					// out.
					setStatus(DataState.ERROR_EXPANDING);
					broadcastError(null, workingPlaylistId);
				}

			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(DataState.SAVING);

				// Read when this intent is handled, so a load or expand queued ahead of it decides
				// what is written.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);

				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				//  Cancellation is handled in onStartCommand.
			}

		}

	}

	/**
	 * onStartCommand runs on the main thread before queuing the intent, so a cancel acts at once
	 * rather than waiting for the current job to finish.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// The flag stops work that has not started yet; the store and expander flags stop
				// work already running.
				cancelRequested = true;
				if (playlistStore != null)
					playlistStore.state = DownloadState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// super.onStartCommand still queues the cancel intent, and onHandleIntent does
				// nothing with it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
