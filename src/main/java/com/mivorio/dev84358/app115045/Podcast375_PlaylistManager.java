/*
 * Works as an IntentService that reads a playlist from a file, extends the current playlist with
 * tracks described by string-array resources, and writes a playlist to a file, choosing the step
 * from the intent action and announcing the result by broadcast. The worker thread handles intents
 * in order, while a CANCEL intent is intercepted in onStartCommand on the main thread and stops
 * the running step through volatile fields. The static currentPlaylist passes results between
 * steps: a successful LOAD or EXPAND sets it, and EXPAND and SAVE use it. Each status change is
 * stored in private SharedPreferences so the static query helpers work from any ContextWrapper.
 */
package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast375_PlaylistManager extends IntentService {
	
	/**
	 * One value for the whole process, surviving the service's destruction; it is null until a
	 * load or expansion succeeds or setCurrentPlaylist assigns it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * These are volatile since the main thread reads or cancels them in onStartCommand and
	 * onDestroy while the worker thread in onHandleIntent is using them.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;

	/**
	 * Last status held in memory alongside the persisted copy; broadcasts use it to explain how an
	 * action ended.
	 */
	private volatile DataState status = DataState.UNKNOWN;   

	// constructor ----------------------------

	public Podcast375_PlaylistManager() {
		// Names the worker thread on which IntentService calls onHandleIntent.
		super("Podcast375_PlaylistManager");
	}

	// playlist that was last loaded or expanded
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields a playlist only if the read was not cancelled, did not fail and the file is within
	 * the age limit; otherwise it returns null and sets STALE, NOT_FOUND or ERROR_LOADING, leaving
	 * the caller's status in place when the store was cancelled. The store lives in the field so a
	 * cancel can reach it during the read.
	 */
	private Playlist loadPlaylist(String fileName, final long maxAgeMilliseconds) {
		Playlist playlist = null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Captured before the read, so age counts from the start of loading.
				final long now = System.currentTimeMillis();
				playlistStore.readFromFile(this, fileName);		    				
				if (!playlistStore.isCancelled() && playlistStore.hasFailed()) {
					setStatus(DataState.ERROR_LOADING);
				}
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					final long fileAge = now - playlistStore.timestamp;
					// Zero or a negative max age disables the check. For example, with a limit of
					// 86400000 and a file stamped 100000000 ms ago, fileAge is larger and the
					// result is STALE; a stamp later than now yields a negative age, also STALE.
					if (maxAgeMilliseconds > 0 && ((fileAge < 0) || (fileAge > maxAgeMilliseconds))) {
						setStatus(DataState.STALE);
					} else {
						playlist = playlistStore.toPlaylist(this);
						setStatus(DataState.FRESH);					
					}
				} 	    			    		    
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
	 * Returns what setStatus persisted, letting other components follow this service without
	 * binding to it; UNKNOWN when nothing has been stored.
	 */
	static DataState getStatus(ContextWrapper cw) {
		DataState status = DataState.UNKNOWN;

		SharedPreferences prefs = cw.getSharedPreferences("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager",Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException when the stored text matches no
				// DataState constant.
				status = DataState.valueOf(prefs.getString("STATUS",DataState.UNKNOWN.name()));
			}
		}					
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reaches ERROR_SAVING plus an error broadcast when the playlist is null, the name is null or
	 * empty, or writing throws IOException; the broadcast includes the file name only if it is not
	 * null.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(DataState.SAVING);

			playlistStore = new PlaylistStore(playlist);		
			if (playlistStore != null) {
				try {
					playlistStore.writeToFile(this, fileName);
					setStatus(DataState.SAVED);

					// broadcast - playlist saved
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);					
					broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(broadcastIntent);
					// This return is the only way around the error handling below.
					return;														
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(DataState.ERROR_SAVING);
		broadcastError(fileName, null);		
	}
	
	// utility methods ------------------------

	private void setStatus(DataState status) {
		// Sets the field and then persists it through commit, which writes synchronously, so
		// getStatus reflects the change once this returns.
		this.status = status;
		
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor prefsEd = prefs.edit();
			if (prefsEd != null) {
				prefsEd.putString("STATUS", status.name());
				prefsEd.commit();
			}
		}		
	}
	
	/**
	 * Sends the current status field, so the status must be set before this is called; the file
	 * name and playlist id are attached only when not null.
	 */
	private void broadcastError(String fileName, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());
		
		if (fileName != null) {
			broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", fileName);
		}
		
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(broadcastIntent);		
	}
	
	// static convenience methods --------------
	
	static boolean isExpanding(ContextWrapper cw) {
		if (getStatus(cw) == DataState.EXPANDING) {
			return true;
		}
		return false;
	}
	
	static boolean isLoading(ContextWrapper cw) {
		DataState status = getStatus(cw);
		// EXPANDING is reported as loading too.
		if (status == DataState.LOADING || status == DataState.EXPANDING) {
			return true;
		}		
		return false;
	}

	static boolean isSaving(ContextWrapper cw) {
		DataState status = getStatus(cw);
		// EXPANDING is reported as saving too.
		if (status == DataState.SAVING || status == DataState.EXPANDING) {
			return true;
		}		
		return false;
	}
	
	// life-cycle events ---------------------------
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save under way is not interrupted, so only a loading store is marked cancelled on
		// destruction; an unfinished expander is cancelled.
		if (status != DataState.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = DownloadState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();			
		}
		
		super.onDestroy();
	}
		
	// service-related events ----------------------------
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService may pass null, for instance when restarting the service, and then there is
		// no work.
		if (intent == null) {
			return;
		}

		final String action = intent.getAction(); 

		if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.LOAD".equals(action)) {
			// Set before validating the name, so isLoading stays true throughout the action.
			setStatus(DataState.LOADING);
			
			final String fileName = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
			// defaults to one day
			final long maxMilliseconds = intent.getLongExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			if (fileName != null && !"".equals(fileName)) {
				Playlist playlist = loadPlaylist(fileName, maxMilliseconds);				
				// A cancel may show up as the flag, the store's state or an expander left from an
				// earlier intent; any of them yields CANCELLED_LOADING even when a playlist was
				// read.
				if (cancelled || (playlistStore != null && playlistStore.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(DataState.CANCELLED_LOADING);
					broadcastError(fileName, null);					    				
				} else {				    				
					if (playlist != null) {
						if (playlist != null) {							
							// broadcast - playlist loaded							
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);		
							// The loaded playlist is what later EXPAND and SAVE intents operate
							// on.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);							
						}						
					} else {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers use the status extra to tell a missing, stale or unreadable
						// file apart, as decided inside loadPlaylist.
						broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcastIntent);					    					
					}					
				} 
			} else {
				// A null or empty name counts as a load error and no file is read.
				setStatus(DataState.ERROR_LOADING);				
				broadcastError(fileName, null);					    							
			}
			
		} else if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(DataState.EXPANDING);

			// If there is no current playlist, nothing is built and the action finishes with
			// ERROR_EXPANDING.
			Playlist playlist = currentPlaylist;
			
			String playlistId = null;			
			Playlist expandedPlaylist = null;

			boolean savePlaylist = false;
			int filesResourceId=0, titlesResourceId=0, descriptionsResourceId=0, trackTypesResourceId=0;

			if (playlist != null) {	      					
	  			 playlistId = playlist.getId();
	 				 
	  			 // Without the extra the id stays 0, and getStringArray throws
	  			 // Resources.NotFoundException for an id that cannot be found.
	  			 filesResourceId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", 0);
	  			 titlesResourceId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", 0);
	  			 descriptionsResourceId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	  			 trackTypesResourceId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	  						 
	  			 String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");	  			    				

	  			// A null name also passes here, so the save flag is read anyway, and savePlaylist
	  			// then turns the null name into ERROR_SAVING.
	  			if (!"".equals(filename)) {
					savePlaylist = intent.getBooleanExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);						  				    					
					}

	  			// Handles a cancel that came in before expansion began.
	  			if (cancelled) {
	  				setStatus(DataState.CANCELLED_EXPANDING);							
					broadcastError(null, playlist.getId());
	  			} else  {	  					  				    				
					if (playlist!= null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in the field so onStartCommand or onDestroy can cancel the
							// build in progress.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);

								// Keeps the current playlist's tracks, description, image,
								// link and episode screen, and adds tracks built from the four
								// string arrays.
								expandedPlaylist = expander.withTracks(playlist.getTracks())
 												 .setEpisodeActivity(playlist.getOwnerClassName())
 												 .withDescription(playlist.getDescription())
 												 .withImageUrl(playlist.getImageUrl())
 												 .withLink(playlist.getLink())   
 												 .addTracks(files, titles, descriptions, trackTypes)
 												 .build();					
							}
						}					    				
					}					
	  			}						
			}

			// Tested after the build, so a cancel that arrived mid-expansion takes precedence over
			// a completed playlist.
			if (playlist != null && expander != null && expander.isCancelled()) {
				setStatus(DataState.CANCELLED_EXPANDING);							
				broadcastError(null, playlistId);
			} else if (expandedPlaylist != null) {
				setStatus(DataState.EXPANDED);

				if (expandedPlaylist != null) {			
					// broadcast - playlist expanded
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);					
					// Swapped in before broadcasting, so a receiver calling getCurrentPlaylist
					// already sees the expanded playlist.
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
					sendBroadcast(broadcastIntent);           
				}					

				// Saving comes after the EXPANDED broadcast, so that notice goes out before any
				// save result.
				if (savePlaylist) {
					savePlaylist(expandedPlaylist, intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME"));
				}
			} else if (status != DataState.CANCELLED_EXPANDING) {
				// Skipped when the early cancel branch already set CANCELLED_EXPANDING, which
				// keeps a second error broadcast from going out.
				setStatus(DataState.ERROR_EXPANDING);
				broadcastError(null, playlistId);				
			}
		} else if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(DataState.SAVING);

			// savePlaylist sets SAVING once more and reports a null current playlist or file name
			// as a save error.
			savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME"));
		} else if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.CANCEL".equals(action)) {
			// nothing to do here, cancelling is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();  					
			// Intercepted here because onStartCommand runs on the main thread while onHandleIntent
			// may still be working on an earlier intent; setting the flag and cancelling the store
			// and expander lets that work stop early.
			if ("com.mivorio.dev84358.app115045.Podcast375.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;

				if (playlistStore != null) {
					playlistStore.state = DownloadState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();			
				}

				// stopSelf requests shutdown, after which onDestroy cancels anything still pending
				// or running.
				stopSelf();
			} 
		}

		// CANCEL intents are queued for onHandleIntent like any other, where they have no effect.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
