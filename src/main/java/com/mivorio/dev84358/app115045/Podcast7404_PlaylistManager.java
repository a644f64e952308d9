/*
 * Runs playlist load, expand and save requests in order on the IntentService worker thread. Each
 * result goes out as a broadcast, and the state is recorded as a DataState in a field and in a
 * preference store named for this class, so its status stays apart from any other manager's. LOAD
 * fills the static currentPlaylist from a file once the file passes an age check. EXPAND merges
 * string-array resources into that playlist, replaces it and can save it afterwards; SAVE writes
 * it to a file. A CANCEL intent, handled in onStartCommand on the main thread, flags the instance,
 * cancels the active store or expander and stops the service. EXPAND captures the flag once, so a
 * cancellation is reported only once.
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

public class Podcast7404_PlaylistManager extends IntentService {
	// PLAYLIST MANAGER INTENT ACTION ID's...
	public static final String ACTION_LOAD = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.action.CANCEL";
	// PLAYLIST MANAGER INTENT EXTRA ID's...
	public static final String EXTRA_FILENAME = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS";
	// PLAYLIST MANAGER BROADCAST INTENT ACTION ID's...
	public static final String BROADCAST_ERROR = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.ERROR";
	/**
	 * Broadcasts go out with CATEGORY_DEFAULT; error broadcasts include EXTRA_STATUS with the
	 * status name current at sending.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Static, so it outlives any single service instance; only successful LOAD and EXPAND results,
	 * or setCurrentPlaylist, replace it.
	 */
	private static Playlist currentPlaylist = null;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored. The stored name must match a DataState
	 * constant, or valueOf throws IllegalArgumentException.
	 */
	static DataState getStatus(ContextWrapper contextWrapper) {
		DataState status = DataState.UNKNOWN;
		
		// Must use the same preference name and "STATUS" key that setStatus writes.
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager", Context.MODE_PRIVATE);
		if(sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			status = DataState.valueOf(sharedPreferences.getString("STATUS", DataState.UNKNOWN.name()));
		}
		
		return status;		
	}
	
	/**
	 * Reads the committed preference rather than a field, so polling needs no reference to a
	 * running service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		DataState status = getStatus(contextWrapper);
		
		return(status == DataState.LOADING || status == DataState.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		DataState status = getStatus(contextWrapper);
		
		return(status == DataState.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		DataState status = getStatus(contextWrapper);
		
		return(status == DataState.SAVING || status == DataState.EXPANDING);
	}
	
	/**
	 * Once a CANCEL sets this it stays true, so every later LOAD or EXPAND on this instance ends
	 * as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Written by the worker thread and read on the main thread by onStartCommand and onDestroy,
	 * hence volatile.
	 */
	private volatile PlaylistStore playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	private volatile DataState status = DataState.UNKNOWN;
		
	public Podcast7404_PlaylistManager() {
		super("Podcast7404_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			if(Podcast7404_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
				// The flag stops work not yet begun; the store state and expander cancel stop work
				// already running.
				cancelled = true;
				if(playlistStore != null) {
					playlistStore.state = DownloadState.CANCELLED;
				}
				if(playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		
		// The superclass also enqueues this intent, so onHandleIntent sees CANCEL and ignores it.
		return super.onStartCommand(intent, flags, startId);		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Recorded first so isLoadingOrExpanding reports true for the whole read.
				setStatus(DataState.LOADING);
				// Load the playlist from the specified file...
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 × 3,600,000 = 86,400,000 ms; the product fits in an int.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 3600000); // 24 hours.
				// A null or empty filename gives ERROR_LOADING without any file access.
				if(filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any of the three cancellation sources discards the loaded result, including
					// an expander still cancelled from an earlier EXPAND.
					if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {					
						if(playlist != null) {						
							if(playlist != null) {								
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						        // Assigned before the broadcast so receivers can read it
						        // immediately.
						        currentPlaylist = playlist;			        
						        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						        sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Carries the status loadPlaylist left: STALE, NOT_FOUND or
					        // ERROR_LOADING.
					        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					        sendBroadcast(broadcastIntent);
						}
					} else {
						// If we were cancelled, update the status to reflect this...
						setStatus(DataState.CANCELLED_LOADING);
						// The status must be set before broadcastError, which copies the status
						// field into EXTRA_STATUS.
						broadcastError(filename, null);
					}
				} else {
					setStatus(DataState.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(action)) {
				setStatus(DataState.EXPANDING);
				
				// The static is read into a local once and used throughout, even if
				// setCurrentPlaylist changes it meanwhile.
				Playlist thePlaylist = currentPlaylist;
				
				String playlistId = null;
				Playlist playlist = null;
				if(thePlaylist != null) {
					playlistId = thePlaylist.getId();
					// Expand (add missing details to) the playlist given the info below...
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only the empty string disables saving here, so a null filename with the save
					// flag set leads to ERROR_SAVING after EXPANDED.
					final boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Captured once so the early branch and the result checks below agree even if
					// CANCEL flips the flag during the build; a later flip is seen only through
					// the expander's isCancelled.
					final boolean cancelledAtStart = cancelled;
					if(cancelledAtStart) {
						setStatus(DataState.CANCELLED_EXPANDING);
						broadcastError(null, thePlaylist.getId());					
					} else {
						if(thePlaylist != null) {
							Resources resources = getResources();
							if(resources != null) {
								// Stored in the field so onStartCommand or onDestroy can cancel it
								// mid-build.
								playlistExpander = new PlaylistExpander(thePlaylist.getId(), thePlaylist.getTitle());
								if(playlistExpander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									// Copies the current tracks and details, then appends the
									// resource arrays; a null build() falls through to
									// ERROR_EXPANDING.
									playlist = 
										playlistExpander
											.withTracks(thePlaylist.getTracks())
											.setEpisodeActivity(thePlaylist.getOwnerClassName())
											.withDescription(thePlaylist.getDescription())
											.withImageUrl(thePlaylist.getImageUrl())
											.withLink(thePlaylist.getLink())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								}
							}
						}
					}
					// Keeps the null playlist from reaching the ERROR_EXPANDING branch, which
					// would overwrite CANCELLED_EXPANDING and send a second error.
					if(cancelledAtStart) {
						// Already reported as CANCELLED_EXPANDING above.
					}
					else if(playlistExpander != null && playlistExpander.isCancelled()) {
						// A cancel during the build discards whatever build returned.
						setStatus(DataState.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(playlist != null) {
						setStatus(DataState.EXPANDED);
						if(playlist != null) {							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					        // Later SAVE requests write this expanded playlist.
					        currentPlaylist = playlist;			        
					        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
					        sendBroadcast(broadcastIntent);
						}
						if(saveAfterExpanding) {
							// Status passes from EXPANDED to SAVING and then SAVED or
							// ERROR_SAVING, each with its own broadcast.
							savePlaylist(playlist, filename);
						}
					} else {
						// Reached when no cancellation was seen but no playlist came back, for
						// example when build() returned null.
						setStatus(DataState.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no current playlist, playlistId stays null and the broadcast carries
					// only the status.
					setStatus(DataState.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if(ACTION_SAVE.equals(action)) {
				setStatus(DataState.SAVING);
				// Save the playlist to the specified file...
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist sends the outcome; a null currentPlaylist gives ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if(ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Leaves FRESH with a playlist, or null with STALE, ERROR_LOADING or NOT_FOUND; a cancelled
	 * store leaves status at LOADING and the caller reports CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if(playlistStore != null) {
			try {
				// Sampled before reading, so the read itself does not age the file.
				long now = System.currentTimeMillis();
				playlistStore.readFromFile(this, filename);
				if(!playlistStore.isCancelled()) {
					if(!playlistStore.hasFailed()) {
						final long playlistAge = (now - playlistStore.timestamp);
						// maxAge ≤ 0 accepts any age; a positive maxAge needs 0 ≤ age ≤ maxAge, so
						// a future timestamp (negative age) is stale. Example: maxAge 3,600,000
						// and age 3,600,001 gives STALE.
						if(!(maxAgeMillisecs > 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMillisecs))) {
							playlist = playlistStore.toPlaylist(this);
							setStatus(DataState.FRESH);
						} else {
							// Playlist isn't fresh enough...
							setStatus(DataState.STALE);
						}
					} else {
						setStatus(DataState.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, as it is a subclass, to give NOT_FOUND
				// instead of ERROR_LOADING.
				setStatus(DataState.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(DataState.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Failing any check sends an error broadcast with ERROR_SAVING and the filename when
		// non-null.
		if(playlist != null && filename != null && !"".equals(filename)) {
			// The post-expand path reaches here with status EXPANDED; SAVING also tells onDestroy
			// not to cancel this write.
			setStatus(DataState.SAVING);
		
			// Takes over the field, so a CANCEL now targets this save's store.
			playlistStore = new PlaylistStore(playlist);
			if(playlistStore == null) {
				
			} else {
				try {
					playlistStore.writeToFile(this, filename);
					setStatus(DataState.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			        sendBroadcast(broadcastIntent);
					
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(DataState.ERROR_SAVING);
					broadcastError(filename, null);
				}					
			}
		}
		else {			
			setStatus(DataState.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	@Override
	public void onDestroy() {
		// A store is marked cancelled only when it is pending or running and status is not SAVING,
		// so an in-progress save is allowed to finish.
		if(status != DataState.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = DownloadState.CANCELLED;
		}
		if(playlistExpander != null) {
			if(playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * commit() is synchronous, so the static getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(DataState status) {
		// Update status and store it if possible...
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev84358.app115045.Podcast7404.PlaylistManager", Context.MODE_PRIVATE);
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Relies on setStatus having run first; null arguments leave their extras out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
	}
}
