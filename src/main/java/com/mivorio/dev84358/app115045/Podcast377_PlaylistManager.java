package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast377_PlaylistManager extends IntentService {
	// Actions fur this service
	public static final String ACTION_LOAD = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.action.CANCEL";
	// Broadcasts messages sent by this service
	private static final String PLAYLIST_LOADED = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_EXPANDED = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_ERROR = "com.mivorio.dev84358.app115045.Podcast377.PlaylistManager.broadcast.ERROR";
	// Extras used in Intents to pass data to this service
	private static final String EXTRA_FILENAME = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME";
	/**
	 * These extra keys carry no Podcast377 part, unlike the actions and broadcasts, so the same
	 * keys serve both manager classes.
	 */
	private static final String EXTRA_MAX_AGE = "com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Extras used in Broadcast Intents sent by this service
	private static final String EXTRA_STATUS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID";
	// Status of this service (used for reporting to clients)
	private volatile DataState status = DataState.UNKNOWN;
	// Keep track of whether this worker service was cancelled
	private volatile boolean cancelled;
	/**
	 * expander and store are volatile because onStartCommand and onDestroy run on the main thread
	 * and cancel whatever object the worker thread last put here.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStore store;

	// Playlist currently loaded
	private static Playlist currentPlaylist;


	/**
	 * currentPlaylist is static, so it outlives this service instance and lets a later EXPAND or
	 * SAVE request, even on a new instance, use what LOAD stored.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		// Attempt to load playlist cached in internal storage
    	Playlist playlist = null;
		
		this.store = new PlaylistStore();
		if (store != null) {
            try {
                long startTime = System.currentTimeMillis();
                this.store.readFromFile(this, filename);
                if (!this.store.isCancelled() && !this.store.hasFailed()) {
                    // Determine whether the saved playlist is older than the maximum age
                    boolean stale = false;
                    // startTime comes from System.currentTimeMillis, so store.timestamp must use
                    // the same clock and unit for this difference to mean anything.
                    long daysStale = startTime - this.store.timestamp;
                    // A maxAge of zero or less turns the age check off, so any readable copy
                    // counts as fresh. Otherwise a negative difference (timestamp ahead of the
                    // clock) or one above maxAge is stale. With the one-day default, a copy
                    // 90,000,000 ms old is stale.
                    if (maxAge > 0 && (daysStale < 0 || daysStale > maxAge)) {
                        // Saved in the future or older than the maximum age, so must be stale
                        stale = true;
                    }
                    if (stale) {
                        setStatus(DataState.STALE);
                    } else {
                        playlist = this.store.toPlaylist(this);
                        setStatus(DataState.FRESH);
                    }
                } else if (this.store.hasFailed()) {
                    setStatus(DataState.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // File not found, so load will fail and we proceed normally
                setStatus(DataState.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(DataState.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
	 * Read the status of this service from persistent storage.
	 *
	 * @param wrapper	Context whose preferences hold the status
	 */
	static DataState readStatus(ContextWrapper wrapper) {
		DataState status = DataState.UNKNOWN;
		// This file name must match the one in setStatus. Each manager class uses its own file, so
		// their statuses do not mix.
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String name = prefs.getString("STATUS", DataState.UNKNOWN.name());
				// valueOf throws IllegalArgumentException for a name that is not a DataState
				// constant, so stored names must keep matching the enum.
				status = DataState.valueOf(name);
			}
		}
		return status;		
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;			
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		boolean result = false;
		// A null playlist, or a null or empty filename, skips the write and ends as ERROR_SAVING
		// with an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set again because EXPAND arrives here with EXPANDED status. While SAVING,
			// onDestroy does not cancel the store.
			setStatus(DataState.SAVING);
			// Persist the playlist to internal storage
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.writeToFile(this, filename);
					result = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (result) {
			setStatus(DataState.SAVED);
			// Notify application that we have saved the loaded playlist
			Intent savedIntent = new Intent();
			savedIntent.setAction(PLAYLIST_SAVED);
			savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			savedIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(savedIntent);
		} else {
			setStatus(DataState.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(DataState status) {
		this.status = status;
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev84358.app115045.Podcast377.PlaylistManager", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus from another component sees the new
				// state once this returns.
				edit.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		// Notify application that processing has failed
		Intent errorIntent = new Intent();
		errorIntent.setAction(PLAYLIST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends the current status, so setStatus must be called before broadcastError.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		return (Podcast377_PlaylistManager.readStatus(wrapper) == DataState.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		DataState status = Podcast377_PlaylistManager.readStatus(wrapper);
		return (status == DataState.LOADING || status == DataState.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		DataState status = Podcast377_PlaylistManager.readStatus(wrapper);
		return (status == DataState.SAVING || status == DataState.EXPANDING);
	}

	public Podcast377_PlaylistManager() {
		// The name passed to IntentService labels its worker thread.
		super("Podcast377_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// If we are not saving, set the store as cancelled
		if (status != DataState.SAVING && store != null) {
			// The store is left alone while SAVING so a write in progress is not abandoned. Only a
			// pending or running store is marked cancelled.
			if (store.isPending() || store.isRunning()) {
				store.state = DownloadState.CANCELLED;
			}
		}
		// Set the expander as cancelled
		if (expander != null && (expander.isPending() || expander.isRunning() )) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This service will not perform any work unless passed a valid intent
	 * when it is started. These will start the load, expand or save operations.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Determine operation (load, expand or save)
			if (ACTION_LOAD.equals(action)) {
				// Record loading status
	        	setStatus(DataState.LOADING);
				// Load playlist from internal storage on a background thread
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra defaults to one day: 24 * 60 * 60 * 1000 = 86,400,000
				// milliseconds. That product still fits in an int before it is widened to long.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000);

				// Attempt to load playlist cached in internal storage
				Playlist playlist = null;
				// If there was no filename specified, or if the filename was blank, report missing filename
				if (filename == null || "".equals(filename)) {
			    	setStatus(DataState.ERROR_LOADING);
			    	broadcastError(filename, null);
				} else {
					// Load the playlist from local storage
					playlist = loadPlaylist(filename, maxAge);
					// If not cancelled then broadcast playlist loaded, otherwise failed (or new version loaded)
					if (!this.cancelled && (this.store == null || !this.store.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if (playlist != null) {
					    	// Broadcast successful loading of playlist
					    	if (playlist != null) {
					    		// Notify application that we have loaded a playlist
					    		Intent loadedIntent = new Intent();
					    		loadedIntent.setAction(PLAYLIST_LOADED);
					    		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    		// currentPlaylist is replaced only on a successful load, and
					    		// before the broadcast, so receivers calling getCurrentPlaylist
					    		// see the new list. Stale or failed loads keep the previous one.
					    		currentPlaylist = playlist;
					    		loadedIntent.putExtra(EXTRA_FILENAME, filename);
					    		sendBroadcast(loadedIntent);
					    	}
				    	} else {
					    	// Notify application that the playlist was not loaded
					    	Intent notLoadedIntent = new Intent();
					    	notLoadedIntent.setAction(PLAYLIST_NOT_LOADED);
					    	notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					    	// The status tells receivers why nothing was loaded: STALE, NOT_FOUND
					    	// or ERROR_LOADING, including when the read ended as failed
					    	// without throwing.
					    	notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
					    	notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
				    		sendBroadcast(notLoadedIntent);
				    	}
					} else {
				    	setStatus(DataState.CANCELLED_LOADING);
				    	broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Record expanding status
	        	setStatus(DataState.EXPANDING);
	    		Playlist oldPlaylist = currentPlaylist;
				Playlist playlist = null;
				// If there is no current playlist, report missing playlist
				if (oldPlaylist != null) {
					// Expand the playlist using this service
					String playlistId = oldPlaylist.getId();
					// Missing resource IDs default to 0, which names no resource, so
					// getStringArray below would throw. Callers must supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	    			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	    			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	    			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving. A null filename still honours the flag,
					// and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// If not cancelled then broadcast playlist expanded, otherwise failed
					if (this.cancelled) {
				    	setStatus(DataState.CANCELLED_EXPANDING);
				    	broadcastError(null, oldPlaylist.getId());
					} else if (oldPlaylist != null) {
						// Read static playlist from resources
				    	Resources resources = getResources();
				    	if (resources != null) {
					    	// Create the expander with the ID and title of the current playlist
				    		this.expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
				    		if (this.expander != null) {
						    	// Retrieve the static playlist elements to expand (files, titles, descriptions and track types)
						    	String[] files = resources.getStringArray(filesResId);
						    	String[] titles = resources.getStringArray(titlesResId);
						    	String[] descriptions = resources.getStringArray(descriptionsResId);
						    	String[] trackTypes = resources.getStringArray(trackTypesResId);
						    	// Expand the current playlist with the static playlist elements, keeping
						    	// its episode screen
						    	playlist = this.expander.withTracks(oldPlaylist.getTracks())
						    			.setEpisodeActivity(oldPlaylist.getOwnerClassName())
						    			.withDescription(oldPlaylist.getDescription())
						    			.withImageUrl(oldPlaylist.getImageUrl())
						    			.withLink(oldPlaylist.getLink())
						    			.addTracks(files, titles, descriptions, trackTypes)
						    			.build();
				    		}
				    	}
					}
					// If the expander was cancelled, broadcast expansion was cancelled 
					if (this.expander != null && this.expander.isCancelled()) {
				    	setStatus(DataState.CANCELLED_EXPANDING);
				    	broadcastError(null, playlistId);
					} else if (playlist != null) {
						// Playlist expanded from the static list
				    	setStatus(DataState.EXPANDED);
				    	// Broadcast the playlist
				    	if (playlist != null) {
				    		// Notify application that we have expanded the loaded playlist
				    		Intent expandedIntent = new Intent();
				    		expandedIntent.setAction(PLAYLIST_EXPANDED);
				    		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    		// Set before broadcasting so receivers reading getCurrentPlaylist get
				    		// the expanded list.
				    		currentPlaylist = playlist;
				    		expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
				    		sendBroadcast(expandedIntent);
				    	}
				    	// Save the playlist if requested
				    	if (saveAfterExpanding) {
					    	// Store the playlist
				    		savePlaylist(playlist, filename);
				    	}
					} else if (status != DataState.CANCELLED_EXPANDING) {
				    	setStatus(DataState.ERROR_EXPANDING);
				    	broadcastError(null, playlistId);
					}
				} else {
			    	setStatus(DataState.ERROR_EXPANDING);
			    	broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Record saving status
	        	setStatus(DataState.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Store the playlist
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Cancel is caught here on the main thread, because onHandleIntent runs one request at a time
	 * on the worker thread and would only see CANCEL after the current job ends. The intent is
	 * still passed to super, so it is also queued and then ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel any operation in progress
			if (Podcast377_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Mark this service, the store and the expander as cancelled
				this.cancelled = true;
				if (this.store != null) {
					this.store.state = DownloadState.CANCELLED;
				}
				if (this.expander != null) {
					expander.cancel();
				}
				// Stop this service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
