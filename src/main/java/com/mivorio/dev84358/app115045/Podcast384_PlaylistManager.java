/*
 * Handles playlist load, expand and save requests on an IntentService worker thread, holding the
 * result in a static Playlist and announcing each outcome by broadcast. LOAD reads a PlaylistStore
 * file within an age limit, EXPAND adds tracks described by string-array resources to the current
 * playlist and passes its owner class name to the expander, and SAVE writes the current playlist
 * out. Every status change is stored in a volatile field and in private shared preferences, which
 * the static queries read. A CANCEL flags the running store or expander from onStartCommand, and
 * onHandleIntent reports the cancellation once that step returns.
 */
package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast384_PlaylistManager extends IntentService
{
    //===================================================================================================
    // Private Static members

    private static final String STATUS_KEY = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager";
    /**
     * The only key in the STATUS_KEY preferences file; its value has to be a DataState constant
     * name, since readStatus converts it with valueOf.
     */
    private static final String STATUS_VALUE = "STATUS";

    /**
     * onHandleIntent dispatches on these, but CANCEL is acted on earlier in onStartCommand,
     * because queued intents run one at a time and could not interrupt a running request.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.action.CANCEL";

    /**
     * All of these carry CATEGORY_DEFAULT; LOADED and SAVED add the filename, EXPANDED the
     * playlist ID, and NOT_LOADED and ERROR the status name as well.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev84358.app115045.Podcast384.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys carry no Podcast384 segment, unlike the action and broadcast names.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A long in milliseconds; one day when absent, and a value of zero or below disables the
     * staleness check.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These four carry Android array resource IDs, read with getIntExtra defaulting to 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only takes effect when the EXPAND intent's filename is not the empty string; see the save
     * flag in onHandleIntent.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so results outlive each service instance for the life of the process; EXPAND and
     * SAVE read their input from here, and getCurrentPlaylist exposes it to other components.
     */
    private static Playlist currentPlaylist = null;

    //===================================================================================================
    // Interface

    public Podcast384_PlaylistManager()
    {
        // The name given to IntentService labels its worker thread.
        super("Podcast384_PlaylistManager");
    }

    // Get the in-memory copy of  loaded/expanded Playlist.
    // Will be null if the Playlist is still being loaded or hasn't been loaded yet.
    static Playlist getCurrentPlaylist()
    {
        // A playlist supplied through setCurrentPlaylist is returned here as well, so a non-null
        // value does not prove that a LOAD ran.
        return currentPlaylist;
    }

    // Load a Playlist from local storage
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        // null is returned for stale, missing, failed or cancelled reads; the DataState set here
        // distinguishes them, except a cancel, which the caller reads from the store's own flag.
        Playlist result = null;
        // Create a PlaylistStore object for loading/saving this file
        fileStore = new PlaylistStore();
        // The store lives in the volatile fileStore field, not a local, so onStartCommand and
        // onDestroy can set it to CANCELLED from the main thread while readFromFile is running.
        if (fileStore != null)
        {
            try
            {
                // Note the current time, then load the file
                long nowMilliSecs = System.currentTimeMillis();
                fileStore.readFromFile(this, filename);
                // On cancellation no status is written here, so it stays as the caller set it. A
                // failure without an exception is reported as ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.hasFailed())
                {
                    // The time was noted before readFromFile, so the read's own duration does not
                    // add to the file's age.
                    long ageMilliSecs = nowMilliSecs - fileStore.timestamp;
                    // A timestamp in the future gives a negative age and also counts as stale.
                    // With the one-day default of 86,400,000 ms, a file written 3,600,000 ms ago
                    // has age 3,600,000, within the limit, so the playlist is built and FRESH is
                    // set.
                    if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs))
                    {
                        // We're too old
                        setStatus(DataState.STALE);
                    }
                    else
                    {
                        // Try to get the Playlist referenced by this file
                        result = fileStore.toPlaylist(this);
                        setStatus(DataState.FRESH);
                    }
                }
                else if (!fileStore.isCancelled())
                {
                    setStatus(DataState.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException ex)
            {
                // Caught before IOException because it is a subclass of it; a missing file is
                // reported as NOT_FOUND, not ERROR_LOADING.
                setStatus(DataState.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(DataState.ERROR_LOADING);
            }
        }
        return result;
    }

    // Read the current DataState from shared preferences
    static DataState readStatus(ContextWrapper context)
    {
        // Static and context-based so any component can check progress without a service instance;
        // UNKNOWN is the answer until some status has been stored.
        DataState result = DataState.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(STATUS_KEY, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_VALUE))
        {
            // valueOf throws IllegalArgumentException on a string that names no DataState, so this
            // key should be written only through setStatus.
            result = DataState.valueOf(prefs.getString(STATUS_VALUE, DataState.UNKNOWN.name()));
        }
        return result;
    }

    // Set the current in-memory copy of a Playlist
    static void setCurrentPlaylist(Playlist playlist)
    {
        // Lets other components set or clear the input for EXPAND and SAVE; with null, the next
        // EXPAND reports ERROR_EXPANDING and the next SAVE ERROR_SAVING.
        Podcast384_PlaylistManager.currentPlaylist = playlist;
    }

    // Save the specified Playlist using the specified filename
    private void savePlaylist(Playlist playlist, String filename)
    {
        // No playlist, or a null or empty filename, ends in ERROR_SAVING before any store is
        // created; a null filename is simply left out of the error broadcast.
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(DataState.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            // SAVING is set even when the caller already did, because after EXPAND the status is
            // EXPANDED, and onDestroy only leaves the file store running while the status is
            // SAVING.
            setStatus(DataState.SAVING);
            // Create a PlaylistStore object for saving this playlist
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null)
            {
                return;
            }
            else
            {
                try
                {
                    // A return from writeToFile without an exception counts as success; SAVED is
                    // recorded before the broadcast so listeners that read the status see it.
                    fileStore.writeToFile(this, filename);
                    setStatus(DataState.SAVED);
                    // Notify listeners that the Playlist has been saved
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    setStatus(DataState.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    // Update status - save to memory and to shared preferences
    private void setStatus(DataState dataState)
    {
        // The field is what onDestroy and broadcastError read; the preferences copy is what
        // readStatus returns to callers outside this instance.
        status = dataState;
        // Update shared preferences with the new status value
        SharedPreferences prefs = getSharedPreferences(STATUS_KEY, MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(STATUS_VALUE, dataState.name());
                // commit is synchronous on the calling thread, normally the worker, so readStatus
                // sees the value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    // Broadcast an error notification
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra reflects the field at call time, so each caller sets the failure status
        // first; after setStatus(CANCELLED_LOADING), for instance, this sends CANCELLED_LOADING.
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

    //===================================================================================================
    // Private non-static members

    private volatile DataState status = DataState.UNKNOWN;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel what the
     * worker is using; fileStore and expander keep the latest store and expander even after their
     * request ends.
     */
    private volatile PlaylistStore fileStore;

    private volatile PlaylistExpander expander;

    /**
     * Set only to true, and only in onStartCommand, so after one cancel every later request in
     * this instance is treated as cancelled.
     */
    private volatile boolean cancelled;

    //===================================================================================================
    // Static status queries
    
    static boolean isExpanding(ContextWrapper context)
    {
        // These read the persisted status rather than the field, so they reflect whichever
        // instance wrote it last.
        return (readStatus(context) == DataState.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        DataState status = readStatus(context);
        return (status == DataState.LOADING || status == DataState.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        DataState status = readStatus(context);
        return (status == DataState.SAVING || status == DataState.EXPANDING);
    }

    //===================================================================================================
    // Extend IntentService

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * A running save is allowed to finish writing, while a pending or running read and a pending
     * or running expansion are stopped; the read is stopped by writing the store's state field,
     * the same way onStartCommand does.
     */
    @Override
    public void onDestroy()
    {
        // Stop any file operation still in progress unless we're saving,
        // and stop any expansion still in progress
        if (status != DataState.SAVING)
        {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning()))
            {
                fileStore.state = DownloadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // Each branch sets its in-progress status before doing any work, so the static
                // queries report it for the whole request, even one that fails immediately.
                setStatus(DataState.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default, 1000 * 60 * 60 * 24, equals 86,400,000 ms, one day; the int product
                // fits before widening to long.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                // Empty and missing filenames both give ERROR_LOADING without calling
                // loadPlaylist.
                if (filename == null || "".equals(filename))
                {
                    setStatus(DataState.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // A cancel overrides any result, so a playlist read just before the cancel is
                    // dropped and currentPlaylist stays as it was. The expander check catches a
                    // cancel that hit an expander left over from an earlier EXPAND in this
                    // instance.
                    if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(DataState.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null)
                    {
                        // Send a broadcast indicating that we couldn't load the playlist
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells listeners why: STALE, NOT_FOUND or ERROR_LOADING. It is
                        // FRESH when the read gave no playlist.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                    else if (playlist != null)
                    {
                        // Store the loaded Playlist in memory
                        currentPlaylist = playlist;
                        // Send a broadcast indicating that the playlist was loaded
                        Intent broadcastIntent = new Intent();
                        // Only the filename is sent; listeners retrieve the playlist itself with
                        // getCurrentPlaylist.
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // EXPANDING is recorded before the input check, so isExpanding is true even for a
                // request that fails straight away.
                setStatus(DataState.EXPANDING);
                // Copying the static playlist to a local once keeps the input fixed if
                // setCurrentPlaylist is called during expansion.
                final Playlist inputPlaylist = currentPlaylist;
                if (inputPlaylist != null)
                {
                    // The ID is taken now so each error broadcast below can include it.
                    final String inputPlaylistId = inputPlaylist.getId();
                    // Get the IDs of the array resources that hold the information about individual files
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int objectTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag plus a filename other than the empty string; a null
                    // filename still passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    final Playlist playlist;
                    // An earlier cancel only leaves playlist null here; the check below sees the
                    // cancelled flag and sends the one cancellation broadcast.
                    if (cancelled)
                    {
                        playlist = null;
                    }
                    else if (inputPlaylist == null)
                    {
                        playlist = null;
                    }
                    else
                    {
                        // Get the local Resources for this context
                        Resources resources = getResources();
                        if (resources == null)
                        {
                            playlist = null;
                        }
                        else
                        {
                            // Create a PlaylistExpander for the current playlist
                            expander = new PlaylistExpander(inputPlaylist.getId(), inputPlaylist.getTitle());
                            if (expander == null)
                            {
                                playlist = null;
                            }
                            else
                            {
                                // Load the Resources with file details referenced by this playlist
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] objectTypes = resources.getStringArray(objectTypesResId);
                                // The expander gets the condensed playlist's tracks, its owner
                                // class name through setEpisodeActivity, its description, image
                                // URL and link, then tracks from the four resource arrays before
                                // build.
                                playlist = expander.withTracks(inputPlaylist.getTracks())
                                        .setEpisodeActivity(inputPlaylist.getOwnerClassName())
                                        .withDescription(inputPlaylist.getDescription())
                                        .withImageUrl(inputPlaylist.getImageUrl())
                                        .withLink(inputPlaylist.getLink())
                                        .addTracks(files, titles, descriptions, objectTypes)
                                        .build();
                            }
                        }
                    }
                    // Check if we've been cancelled by an external entity
                    if (cancelled || (expander != null && expander.isCancelled()))
                    {
                        // Testing the cancelled flag as well as the expander covers a cancel that
                        // came before the expander existed and one that stopped it mid-build; in
                        // both cases a built playlist is discarded.
                        setStatus(DataState.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylistId);
                    }
                    else if (playlist == null)
                    {
                        // null here means Resources was null or build returned null.
                        setStatus(DataState.ERROR_EXPANDING);
                        broadcastError(null, inputPlaylistId);
                    }
                    else
                    {
                        // EXPANDED is stored ahead of the broadcast and any save, so a save
                        // afterwards moves the status to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(DataState.EXPANDED);
                        if (playlist != null)
                        {
                            // Store the expanded Playlist in memory, replacing the condensed version
                            currentPlaylist = playlist;
                            // Send a broadcast indicating that the playlist was expanded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Save broadcasts come after the expanded broadcast, and a save failure
                        // does not undo the new currentPlaylist.
                        if (save)
                        {
                            savePlaylist(playlist, filename);
                        }
                    }
                }
                else
                {
                    // No playlist in memory means nothing to expand; the error broadcast then has
                    // neither filename nor ID.
                    setStatus(DataState.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // SAVE writes whichever playlist currentPlaylist holds now, condensed or expanded.
                setStatus(DataState.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread as each start request arrives and before IntentService queues it,
     * so a cancel can reach a request that onHandleIntent is still running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Trap cancel instructions and set the appropriate cancelled flag(s)
        // so that we pick it up if we're still running when onHandleIntent returns
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (fileStore != null)
                {
                    fileStore.state = DownloadState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // Stop the service if this is a cancel action
                stopSelf();
            }
        }
        // stopSelf() without a start ID asks the system to stop the service even with starts still
        // queued; the cancel intent is still handed on here and does nothing in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
