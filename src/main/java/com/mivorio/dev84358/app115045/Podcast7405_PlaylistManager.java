/*
 * Runs playlist jobs on the IntentService worker thread: loading a saved playlist from an XML file
 * with an age check, expanding the current playlist with tracks from string-array resources, and
 * saving a playlist back to a file. Each job goes through onHandleIntent, which records progress
 * as a DataState through writeStatus and reports the result as a broadcast. The status is also
 * written to shared preferences, so readStatus and the is... helpers can query it from any
 * ContextWrapper without a service instance. The loaded or expanded playlist is kept in a static
 * field, so an EXPAND or SAVE works on whatever an earlier job or setCurrentPlaylist left there. A
 * CANCEL is acted on in onStartCommand, which sets a flag and cancels the current store or
 * expander; the worker checks these once its load or expand returns.
 */
package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast7405_PlaylistManager extends IntentService
{
	// Actions this service can handle.
	private static final String ACTION_LOAD = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.action.CANCEL";
	private static final String ACTION_SAVE = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.action.SAVE";

	// Events this service can send.
	private static final String EVENT_PLAYLIST_LOADED = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String EVENT_PLAYLIST_NOT_LOADED = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String EVENT_PLAYLIST_EXPANDED = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String EVENT_PLAYLIST_SAVED = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String EVENT_ERROR = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager.broadcast.ERROR";

	// Extras supported by this service.
	private static final String EXTRA_FILENAME = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID";

	// Other constants. One day in milliseconds.
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;
	private static final String MY_PREFERENCES = "com.mivorio.dev84358.app115045.Podcast7405.PlaylistManager";
	private static final String PREFERENCE_STATUS = "STATUS";

	// Storage for status and current playlist - may be changed by one thread
	// but needs to be read by others.
	private volatile DataState status = DataState.UNKNOWN;
	/**
	 * Set by a CANCEL in onStartCommand and read by the worker after each load or expand; nothing
	 * in this class clears it.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist survives between service instances and stays readable through
	 * getCurrentPlaylist after the service stops; it is replaced only by a successful LOAD or
	 * EXPAND, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the store of the latest load or save, so onDestroy and onStartCommand can mark it
	 * cancelled from another thread.
	 */
	private volatile PlaylistStore playlistStore;
	/**
	 * Holds the expander of the latest expand, kept so onStartCommand and onDestroy can cancel it.
	 */
	private volatile PlaylistExpander expander;

	public Podcast7405_PlaylistManager()
	{
		// The name passed to super names the worker thread.
		super("Podcast7405_PlaylistManager");
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Called before destruction - a store operation in progress (unless
	 * saving) and any expansion in progress are stopped.
	 */
	@Override
	public void onDestroy()
	{
		// If we're in the middle of something, stop it.
		if (status != DataState.SAVING)
		{
			// While status is SAVING the store is left alone, so a save in progress is not
			// cancelled here; otherwise a pending or running store is marked CANCELLED by setting
			// its state directly.
			if (playlistStore != null
					&& (playlistStore.isPending() || playlistStore.isRunning()))
			{
				playlistStore.state = DownloadState.CANCELLED;
			}
		}
		// The expander is cancelled whatever the status, including during a save.
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// If there is no intent, there's nothing to do.
		if (intent == null)
		{
			return;
		}
		String action = intent.getAction();

		// IntentService hands intents to its worker one at a time, so these branches never run
		// concurrently within one instance.
		if (ACTION_LOAD.equals(action))
		{
			// LOADING is persisted first, so isLoadingOrExpanding reports true while the file is
			// read.
			writeStatus(DataState.LOADING);
			final String xmlFilename = intent
					.getStringExtra(EXTRA_FILENAME);
			// An absent extra gives a one-day limit; 0 or a negative value turns the age check off
			// in loadPlaylist.
			final long maxAgeMillisecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			// A missing or empty name fails at once with ERROR_LOADING; the error broadcast then
			// carries no filename extra when the name is null.
			if (xmlFilename == null || "".equals(xmlFilename))
			{
				writeStatus(DataState.ERROR_LOADING);
				broadcastError(xmlFilename, null);
			} else
			{
				Playlist p = loadPlaylist(xmlFilename, maxAgeMillisecs);
				// Checked after the load returns, so a cancelled load is reported as
				// CANCELLED_LOADING whatever status loadPlaylist set; the expander field keeps the
				// one from an earlier EXPAND, and that one is checked too.
				if (cancelled || playlistStore != null && playlistStore.isCancelled()
						|| expander != null && expander.isCancelled())
				{
					writeStatus(DataState.CANCELLED_LOADING);
					broadcastError(xmlFilename, null);
				} else if (p != null)
				{
					if (p != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(EVENT_PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist changes only on success, so a failed load leaves the
						// previous playlist in place.
						currentPlaylist = p;
						broadcastIntent.putExtra(EXTRA_FILENAME, xmlFilename);
						sendBroadcast(broadcastIntent);
					}
				} else
				{
					// Reached when loadPlaylist returned null without cancellation: a stale,
					// missing or unreadable file.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(EVENT_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, xmlFilename);
					sendBroadcast(broadcastIntent);
				}
			}
		} else if (ACTION_EXPAND.equals(action))
		{
			writeStatus(DataState.EXPANDING);
			// Reads the static field once, so a setCurrentPlaylist call made while this job runs
			// does not change what is expanded.
			Playlist toExpand = currentPlaylist;
			String playlistId = null;
			if (toExpand != null)
			{
				// Get parameters to pass to expander.
				playlistId = toExpand.getId();
				// Each resource id defaults to 0 when its extra is absent.
				final int idsResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
						0);
				final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int typesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);
				// get the filename in case user wants to save it after
				// expanding.
				final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes the empty-string test, so with the flag set the save
				// still runs and savePlaylist ends in ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(saveFilename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);

				Playlist p = null;
				// A cancel that arrived before this job is reported as CANCELLED_EXPANDING without
				// building; the status check further down stops it being reported twice.
				if (cancelled)
				{
					writeStatus(DataState.CANCELLED_EXPANDING);
					broadcastError(null, toExpand.getId());
				} else
				{
					if (toExpand != null)
					{
						Resources resources = getResources();
						if (resources != null)
						{
							// The expander is stored in the field before building, so
							// onStartCommand can cancel it while build runs.
							expander = new PlaylistExpander(toExpand.getId(),
									toExpand.getTitle());
							if (expander != null)
							{
								String[] ids = resources.getStringArray(idsResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] types = resources.getStringArray(typesResId);
								// The result starts from the current playlist's tracks,
								// description, image URL and link, then gains the tracks from the
								// four resource arrays.
								p = expander
										.withTracks(toExpand.getTracks())
										.withDescription(toExpand.getDescription())
										.withImageUrl(toExpand.getImageUrl())
										.withLink(toExpand.getLink())
										.addTracks(ids, titles, descriptions, types)
										.build();
							}
						}
					}
				}
				// Skips a second report when the early cancel branch already wrote
				// CANCELLED_EXPANDING and broadcast it.
				if (status == DataState.CANCELLED_EXPANDING)
				{
					// Already reported by the cancelled check above.
				} else if (cancelled || expander != null && expander.isCancelled())
				{
					// Covers a cancel that landed while the expander was building.
					writeStatus(DataState.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (p != null)
				{
					writeStatus(DataState.EXPANDED);
					// if playlist expanded, set as current playlist and
					// broadcast event.
					if (p != null)
					{
						// EXPANDED is written and the static playlist is replaced before sending,
						// so a receiver that calls getCurrentPlaylist gets the expanded one.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(EVENT_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = p;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
								p.getId());
						sendBroadcast(broadcastIntent);
					}
					// If saving after expanding, do the save.
					if (saveAfterExpanding)
					{
						// The save runs on this same worker thread, so status moves from EXPANDED
						// through SAVING to SAVED or ERROR_SAVING before the next queued intent
						// starts.
						savePlaylist(p, saveFilename);
					}
				} else
				{
					// A null result without cancellation, for example when getResources returned
					// null, ends as ERROR_EXPANDING with the playlist id.
					writeStatus(DataState.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else
			{
				// No current playlist to expand, so the error carries neither a filename nor an
				// id.
				writeStatus(DataState.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if (ACTION_SAVE.equals(action))
		{
			// Saves the shared current playlist; a null playlist or missing filename ends in
			// ERROR_SAVING inside savePlaylist.
			writeStatus(DataState.SAVING);
			savePlaylist(currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action))
		{
			// Cancelling is handled in onStartCommand.
		}
	}

	/**
	 * Returns a playlist only when the file reads cleanly and is fresh enough; every other outcome
	 * returns null and leaves the reason in status as STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String xmlFilename,
			long maxAgeMillisecs)
	{
		Playlist playlist = null;
		// create the store
		playlistStore = new PlaylistStore();
		if (playlistStore != null)
		{
			try
			{
				// Taken before the read, so time spent reading is not counted in the age.
				long millisecsNow = System.currentTimeMillis();
				// Read the saved playlist's details, including when it was
				// written.
				playlistStore.readFromFile(this,
						xmlFilename);

				// Load only if reading was neither cancelled nor failed.
				if (!playlistStore.isCancelled()
					&& !playlistStore.hasFailed())
				{
					// we have a playlist that can be loaded - but is it too
					// old?
					// Note the age of the xml on disk is in
					// playlistStore.timestamp (millisecs since epoch).
					long ageMillisecs = millisecsNow
							- playlistStore.timestamp;
					// Age checking is disabled if maxAge is 0 or -ve.
					if (maxAgeMillisecs > 0
							&& (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
					{
						// With the default limit of 86,400,000 ms, a file written 25 hours ago has
						// an age of 90,000,000 ms and is STALE; a timestamp in the future gives a
						// negative age and is STALE too.
						writeStatus(DataState.STALE);
					} else
					{
						// The playlist is built from the store only on this path; FRESH is
						// recorded after toPlaylist returns.
						playlist = playlistStore.toPlaylist(this);
						writeStatus(DataState.FRESH);
					}
				} else
				{
					writeStatus(DataState.ERROR_LOADING);
				}
			} catch (FileNotFoundException fn)
			{
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file is told apart from other read errors.
				writeStatus(DataState.NOT_FOUND);
			} catch (IOException e)
			{
				e.printStackTrace();
				writeStatus(DataState.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes through a new store that wraps the playlist, then broadcasts PLAYLIST_SAVED and
	 * returns early; a null playlist, a null or empty name, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist toSave, String saveFilename)
	{
		// Check we have a playlist to save and a filename to save it in.
		if (toSave != null && saveFilename != null
				&& !"".equals(saveFilename))
		{
			writeStatus(DataState.SAVING);
			// Replacing the field lets onStartCommand reach this store; onDestroy leaves it alone
			// while status is SAVING.
			playlistStore = new PlaylistStore(toSave);
			if (playlistStore != null)
			{
				try
				{
					playlistStore.writeToFile(this,
							saveFilename);
					writeStatus(DataState.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(EVENT_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, saveFilename);
					sendBroadcast(broadcastIntent);
					return;
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Report error and broadcast.
		writeStatus(DataState.ERROR_SAVING);
		broadcastError(saveFilename, null);
	}

	/**
	 * Updates the in-memory status that broadcastError and onDestroy read, then persists the enum
	 * name with commit, which writes synchronously before returning.
	 */
	private void writeStatus(DataState newStatus)
	{
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(MY_PREFERENCES, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREFERENCE_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	// broadcast an error with the latest status.
	private void broadcastError(String filename, String playlistId)
	{
		// Sends the status last set by writeStatus, so callers write the status first; filename
		// and id extras are added only when non-null.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(EVENT_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Reads the persisted status, so callers need no service instance; gives UNKNOWN when the key
	 * was never written, and valueOf throws IllegalArgumentException for a stored name that is not
	 * a DataState constant.
	 */
	static DataState readStatus(ContextWrapper context)
	{
		DataState result = DataState.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(MY_PREFERENCES,
				MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(PREFERENCE_STATUS))
			{
				String statusName = prefs.getString(PREFERENCE_STATUS,
						DataState.UNKNOWN.name());
				result = DataState.valueOf(statusName);
			}
		}
		return result;
	}

	/**
	 * Lets callers replace the playlist that EXPAND and SAVE will use.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		DataState state = readStatus(context);
		return state == DataState.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		DataState state = readStatus(context);
		// Like the other helpers, this goes through readStatus, so each call reads shared
		// preferences rather than the volatile field.
		return state == DataState.LOADING || state == DataState.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		DataState state = readStatus(context);
		return state == DataState.SAVING || state == DataState.EXPANDING;
	}

	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
	 * takes effect while an earlier job is still running instead of waiting its turn.
	 */
	@Override
	public int onStartCommand(Intent intent,
			int flags,
			int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Set the cancelled flag and cancel any store or expander
				// work in progress.
				cancelled = true;
				if (playlistStore != null)
				{
					// Unlike onDestroy, this marks the store cancelled even while it is saving.
					playlistStore.state = DownloadState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// After the stop request, onDestroy runs its own cancellation checks.
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by super; its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent,
				flags,
				startId);
	}
}
