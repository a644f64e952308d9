/*
 * Runs playlist loading, expanding and saving one request at a time on a background worker, driven
 * by intent actions, and reports each outcome through broadcasts. A load reads a stored playlist
 * through PlaylistStore, keeps it only if it is young enough, and publishes it in the static
 * loadedPlaylist. An expand feeds that playlist plus tracks from string-array resources through
 * PlaylistExpander and replaces it, and a save writes it back. Each step records a DataState both
 * in memory and in shared preferences, so other components can poll it through the static helpers.
 * A CANCEL intent is caught in onStartCommand, ahead of the queue, and flags the running store or
 * expander.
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

public class Podcast7411_PlaylistManager extends IntentService {
	/**
	 * Written by the worker thread and read by onDestroy on the main thread; broadcastError sends
	 * its name, so it must be set before each error broadcast.
	 */
	private volatile DataState status = DataState.UNKNOWN;
	private volatile PlaylistStore playlistStore;
	/**
	 * Shared by every caller in the process: a successful load or expand replaces it, and a save
	 * reads it.
	 */
	private static Playlist loadedPlaylist;

	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so once set, every later load and
	 * expand in this service instance reports cancellation.
	 */
	private volatile boolean cancelled;

	//-----------------------------------------------------------------------------------
	// GETTERS AND SETTERS FOR MEMBERS
	//-----------------------------------------------------------------------------------
	// yes, these methods are pretty stupid...

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	//-----------------------------------------------------------------------------------
	// SERVICE FUNCTIONS
	//-----------------------------------------------------------------------------------

	public Podcast7411_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Podcast7411_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Outside of a save, a store still pending or running is marked CANCELLED; while SAVING
		// the store is left untouched.
		if (status != DataState.SAVING) {
			if (playlistStore != null)
				if (playlistStore.isPending() || playlistStore.isRunning())
					playlistStore.state = DownloadState.CANCELLED;
		}

		if (playlistExpander != null)
			if (playlistExpander.isPending() || playlistExpander.isRunning())
				playlistExpander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;

		final String action = intent.getAction();
		if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.LOAD".equals(action)) {
			updateStatus(DataState.LOADING);

			final String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
			// The default age limit is one day: 24 × 60 × 60 × 1000 = 86400000 ms.
			final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);

			// No filename given
			if (filename == null || "".equals(filename)) {
				updateStatus(DataState.ERROR_LOADING);
				broadcastError(filename, null);
			}


			else {
				Playlist playlist = loadPlaylist(filename, maxAgeMillis);

				// Cancelled (perhaps while loading or having loaded it)
				if (cancelled || (playlistStore != null && playlistStore.isCancelled())
						|| (playlistExpander != null && playlistExpander.isCancelled())) {
					// A cancelled run discards any playlist just read instead of storing it in
					// loadedPlaylist.
					updateStatus(DataState.CANCELLED_LOADING);
					broadcastError(filename, null);
				}

				else {
					// Not loaded (stale, missing or failed)
					if (playlist == null) {
						final Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// On this path the status is STALE, NOT_FOUND or ERROR_LOADING. It is
						// FRESH when readPlaylist() returned null.
						broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);

					// Loaded successfully
					} else if (playlist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						// Published before the broadcast is sent, so a receiver calling
						// getLoadedPlaylist sees the new playlist.
						loadedPlaylist = playlist;
						broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
			}
		}

		else if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.EXPAND".equals(action)) {
			updateStatus(DataState.EXPANDING);
			Playlist unExpandedPlaylist = loadedPlaylist;

			// There is no loaded playlist
			if (unExpandedPlaylist == null) {
				updateStatus(DataState.ERROR_EXPANDING);
				broadcastError(null, null);
			}

			else {
				// Captured up front so error broadcasts after expanding still carry the id of the
				// playlist being expanded.
				final String playlistId = unExpandedPlaylist.getId();

				final int resIdInUseAudioFileUrls =
						intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", 0);
				final int resIdInUseAudioTitles =
						intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int resIdInUseAudioDescriptions =
						intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int resIdInUseAudioTrackTypes =
						intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

				final String saveFilename = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
				// A missing filename extra gives null, which passes the empty-string test; if
				// SAVE_AFTER_EXPANDING is true, savePlaylist then turns that into ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(saveFilename)
						&& intent.getBooleanExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

				Playlist expandedPlaylist = null;
				// A snapshot of the flag, so a cancel that lands during expansion is told apart:
				// it shows up through playlistExpander.isCancelled() below rather than in this
				// branch.
				final boolean cancelledBeforeExpanding = cancelled;

				// Cancelled (although we probably haven't made any progress on expanding it yet)
				if (cancelledBeforeExpanding) {
					updateStatus(DataState.CANCELLED_EXPANDING);
					broadcastError(null, unExpandedPlaylist.getId());
				}
				
				else if (unExpandedPlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						// Stored in the field before building, so a CANCEL in onStartCommand can
						// reach this expander while build() runs.
						playlistExpander = new PlaylistExpander(unExpandedPlaylist.getId(),
								unExpandedPlaylist.getTitle());

						if (playlistExpander != null) {
							final String[] resInUseAudioFileUrls = res.getStringArray(resIdInUseAudioFileUrls);
							final String[] resInUseAudioTitles = res.getStringArray(resIdInUseAudioTitles);
							final String[] resInUseAudioDescriptions = res.getStringArray(resIdInUseAudioDescriptions);
							final String[] resInUseAudioTrackTypes = res.getStringArray(resIdInUseAudioTrackTypes);

							// Set up to expand the playlist
							expandedPlaylist = playlistExpander.withTracks(unExpandedPlaylist.getTracks())
									.withDescription(unExpandedPlaylist.getDescription())
									.withImageUrl(unExpandedPlaylist.getImageUrl())
									.withLink(unExpandedPlaylist.getLink())
									.addTracks(resInUseAudioFileUrls, resInUseAudioTitles,
											resInUseAudioDescriptions, resInUseAudioTrackTypes)
									.build();
						}
					}
				}

				// Cancelled before expanding, already reported above
				if (cancelledBeforeExpanding) {
				}

				// Cancelled (perhaps while expanding it)
				else if (playlistExpander != null && playlistExpander.isCancelled()) {
					updateStatus(DataState.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}

				// Expanded successfully
				else if (expandedPlaylist != null) {
					updateStatus(DataState.EXPANDED);

					if (expandedPlaylist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						loadedPlaylist = expandedPlaylist;
						broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						sendBroadcast(broadcast);
					}

					// Saving happens after the EXPANDED broadcast, so receivers learn of the new
					// playlist before the SAVING and then SAVED or ERROR_SAVING statuses follow.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, saveFilename);
					}
				}

				// Error expanding it
				else {
					// Also reached when getResources() returned null, since expandedPlaylist then
					// stays null.
					updateStatus(DataState.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
		}

		else if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.SAVE".equals(action)) {
			updateStatus(DataState.SAVING);
			// Saves whatever is currently published; with no playlist loaded, savePlaylist reports
			// ERROR_SAVING.
			Playlist playlist = loadedPlaylist;
			final String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");

			savePlaylist(playlist, filename);
		}

		else if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.CANCEL".equals(action)) {
			// do nothing, it's actually handled by onStartCommand() (which is called first).
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				// onStartCommand runs on the main thread before the intent is queued, so this flag
				// and the cancel calls reach work already running in onHandleIntent instead of
				// waiting behind it.
				cancelled = true;

				if (playlistStore != null)
					playlistStore.state = DownloadState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();

				stopSelf();
			}
		}

		// The CANCEL intent is still passed on and queued; onHandleIntent ignores that action.
		return super.onStartCommand(intent, flags, startId);
	}

	//-----------------------------------------------------------------------------------
	// OTHER FUNCTIONS
	//-----------------------------------------------------------------------------------

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		// A new store per load replaces the field, so a CANCEL or onDestroy acts on the store of
		// the current request.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before readFromFile(), so the age is measured from when loading
				// started.
				final long currentTime = System.currentTimeMillis();
				playlistStore.readFromFile(this, filename);

				// Cancelled or failed?
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					playlist = null;
					if (playlistStore.hasFailed())
						updateStatus(DataState.ERROR_LOADING);
				} else {
					final long ageMillis = currentTime - playlistStore.timestamp;
					// A maxAgeMillis of zero or less accepts any age. Otherwise the age must lie
					// in [0, maxAgeMillis]: a timestamp 1000 ms before currentTime with the
					// one-day default is FRESH, while a timestamp later than currentTime gives a
					// negative age and counts as STALE.
					if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis)) {
						playlist = playlistStore.toPlaylist(this);
						updateStatus(DataState.FRESH);
					} else {
						updateStatus(DataState.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its superclass IOException, so a missing
				// file is reported as NOT_FOUND rather than ERROR_LOADING.
				updateStatus(DataState.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(DataState.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlistToSave, String filename) {
		// Nothing to save or no filename given?
		if (playlistToSave == null || filename == null || "".equals(filename)) {
			updateStatus(DataState.ERROR_SAVING);
			broadcastError(filename, null);
		}

		else {
			// Update the status
			updateStatus(DataState.SAVING);

			// Replacing playlistStore means onDestroy finds this writer in the field; its SAVING
			// check keeps it from being marked cancelled.
			playlistStore = new PlaylistStore(playlistToSave);
			if (playlistStore != null) {
				try {
					playlistStore.writeToFile(this, filename);
					// SAVED is recorded before the broadcast, so a receiver reading the status
					// sees it.
					updateStatus(DataState.SAVED);

					final Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);

				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(DataState.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit() writes synchronously, so once this returns, readStatus in the same process sees the
	 * new value; the preference file is the one the static readers below use.
	 */
	private void updateStatus(DataState newStatus) {
		// Update the in-memory status
		status = newStatus;

		// Update the shared preferences with the latest status
		final SharedPreferences sharedPrefs = getSharedPreferences(
				"com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager", Context.MODE_PRIVATE);

		if (sharedPrefs != null) {
			final SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN until a status has been stored. The stored text goes through
	 * DataState.valueOf, which throws if it names no constant.
	 */
	static DataState readStatus(ContextWrapper appContext) {
		DataState status = DataState.UNKNOWN;

		final SharedPreferences sharedPrefs = appContext.getSharedPreferences(
				"com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPrefs != null
				&& sharedPrefs.contains("STATUS"))
			status = DataState.valueOf(sharedPrefs
					.getString("STATUS", DataState.UNKNOWN.name()));

		return status;
	}

	/**
	 * These checks read the persisted status rather than the instance field, so any component with
	 * a context can call them without a service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper appContext) {
		final DataState status = readStatus(appContext);
		return (status == DataState.LOADING || status == DataState.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper appContext) {
		final DataState status = readStatus(appContext);
		return (status == DataState.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper appContext) {
		final DataState status = readStatus(appContext);
		return (status == DataState.SAVING || status == DataState.EXPANDING);
	}

	// Broadcast some information alongwith the error
	private void broadcastError(String filename, String playlistId) {
		// Sends the current status name, so callers set the error status first; filename and
		// playlist id are added only when non-null.
		final Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev84358.app115045.Podcast7411.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			broadcast.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(broadcast);
	}
}
