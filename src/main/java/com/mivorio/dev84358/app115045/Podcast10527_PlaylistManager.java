/*
 * Performs playlist work serially on an IntentService worker thread. LOAD reads a saved playlist
 * and judges its age. EXPAND adds tracks taken from string-array resources to the playlist
 * currently held. SAVE writes that held playlist out. They share the static currentPlaylist, so
 * EXPAND and SAVE use what the last successful LOAD or EXPAND, or a call to setCurrentPlaylist,
 * put there. Every step stores its DataState in private preferences for the static helpers to
 * read, and every result goes out as a broadcast. CANCEL is handled immediately on the main
 * thread.
 */
package com.mivorio.dev84358.app115045;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding or saving playlist files asynchronously.
 */
public class Podcast10527_PlaylistManager extends IntentService {

    /**
     * One value for every instance and for the static accessors. Successful LOAD and EXPAND jobs
     * overwrite it, so it survives the service and is what a later EXPAND or SAVE starts from.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set on the main thread and read on the worker thread, hence volatile. It is never cleared
     * here, so after a CANCEL any further LOAD or EXPAND in this instance is reported as
     * cancelled.
     */
    private volatile boolean cancelled = false;
    /**
     * Mirror of the last setStatus call. The ERROR and NOT_LOADED broadcasts read its name, so the
     * status must be updated before they are sent.
     */
    private volatile DataState status = DataState.UNKNOWN;
    /**
     * Whichever store the latest load or save created. onDestroy and CANCEL only reach that one.
     */
    private volatile PlaylistStore playlistFile;

    private volatile PlaylistExpander playlistExpander;

    public Podcast10527_PlaylistManager() {
        super("Podcast10527_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish
        if (status != DataState.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
            // Skipping the SAVING case lets a save finish, including one started after EXPAND,
            // because savePlaylist sets SAVING before it creates the store.
            playlistFile.state = DownloadState.CANCELLED;
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Executes on the main thread ahead of the queue, so a CANCEL can reach work already in
        // progress on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = DownloadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is queued too, but onHandleIntent has no branch for it, so it has no
        // further effect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(DataState.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
                // Without the extra, the limit is 1000 × 60 × 60 × 24 = 86,400,000 ms, one day. A
                // value of zero or below disables the age check.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000l * 60l * 60l * 24l);
                Playlist loadedPlaylist = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(DataState.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Any sign of cancellation replaces the status loadPlaylist left, even when a
                    // playlist was read. The expander tested here may be one left over from an
                    // earlier EXPAND in this instance.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(DataState.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        // Broadcast the playlist
                        final Intent loadIntent = new Intent();
                        loadIntent.setAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Held before the broadcast so receivers can get it from
                        // getCurrentPlaylist; only the filename travels in the intent.
                        currentPlaylist = loadedPlaylist;
                        loadIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loadIntent);
                    } else {
                        // Broadcast that the playlist wasn't loaded
                        final Intent loadIntent = new Intent();
                        loadIntent.setAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        loadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        loadIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());
                        loadIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loadIntent);
                    }
                }
            } else if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(DataState.EXPANDING);
                // Works on the held playlist. Its id is saved separately so any error broadcast
                // can still identify it.
                final Playlist hollowPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String hollowPlaylistId = null;
                if (hollowPlaylist != null) {
                    hollowPlaylistId = hollowPlaylist.getId();
                    // All four ids have to refer to string-array resources, because getStringArray
                    // reads each one.
                    final int tracksResId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
                    // A null filename is not caught by the empty-string test; savePlaylist turns
                    // that case into ERROR_SAVING.
                    final boolean saveAfterLoading = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelled) {
                        setStatus(DataState.CANCELLED_EXPANDING);
                        broadcastError(null, hollowPlaylist.getId());
                    } else if (hollowPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            playlistExpander = new PlaylistExpander(hollowPlaylist.getId(), hollowPlaylist.getTitle());
                            if (playlistExpander != null) {
                                final String[] tracks = resources.getStringArray(tracksResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Begins with the held playlist's existing tracks, carries over
                                // its description, image URL and link, then appends the four
                                // resource arrays, which addTracks reads in parallel.
                                expandedPlaylist =
                                        playlistExpander.withTracks(hollowPlaylist.getTracks())
                                                .withDescription(hollowPlaylist.getDescription())
                                                .withImageUrl(hollowPlaylist.getImageUrl())
                                                .withLink(hollowPlaylist.getLink())
                                                .addTracks(tracks, titles, descriptions, trackTypes)
                                                .build();
                            }
                        }
                    }
                    // Tested after building, so a cancel that lands during the build yields
                    // CANCELLED_EXPANDING even when build returned a result.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(DataState.CANCELLED_EXPANDING);
                        broadcastError(null, hollowPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(DataState.EXPANDED);
                        // Broadcast the playlist
                        if (expandedPlaylist != null) {
                            final Intent expandIntent = new Intent();
                            expandIntent.setAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Swaps in the expanded playlist before broadcasting just its id, so a
                            // subsequent SAVE stores the expanded version.
                            currentPlaylist = expandedPlaylist;
                            expandIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expandIntent);
                        }
                        if (saveAfterLoading) {
                            // Runs on this worker thread after the EXPANDED broadcast, and
                            // savePlaylist switches the status to SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (status != DataState.CANCELLED_EXPANDING) {
                        // Broadcast that the playlist wasn't expanded
                        setStatus(DataState.ERROR_EXPANDING);
                        // The status test stops the early cancel path, which has already
                        // broadcast, from being turned into ERROR_EXPANDING.
                        broadcastError(null, hollowPlaylistId);
                    }
                } else {
                    // Broadcast that there is no playlist to expand
                    setStatus(DataState.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(DataState.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
        }
    }

    /**
     * Load the playlist from a file
     *
     * @param filename     The name of the file holding the playlist
     * @param maxAgeMillis The maximum age of the file for it to be considered FRESH
     * @return The loaded playlist, or null if not found or too old
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        // Gives back a playlist only when the read succeeds and the file is fresh. Otherwise it
        // returns null, and status holds the reason the caller reports.
        Playlist loadedPlaylist = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                final long now = System.currentTimeMillis();
                playlistFile.readFromFile(this, filename);
                // Check if the task was cancelled
                if (playlistFile != null && !playlistFile.isCancelled()) {
                    // A cancellation reported without an exception leaves the status at LOADING
                    // and returns null. A failure without an exception ends in ERROR_LOADING.
                    if (!playlistFile.hasFailed()) {
                        // Check the age of the file
                        final long age = now - playlistFile.timestamp;
                        // Under the one-day default, a file stamped two hours ago is 7,200,000 ms
                        // old, below 86,400,000, so it is FRESH; one 25 hours old is STALE. A
                        // timestamp ahead of now makes the age negative, which is STALE unless the
                        // limit is zero or less.
                        if (maxAgeMillis <= 0l || (age >= 0l && age <= maxAgeMillis)) {
                            loadedPlaylist = playlistFile.toPlaylist(this);
                            setStatus(DataState.FRESH);
                        } else {
                            setStatus(DataState.STALE);
                        }
                    } else {
                        setStatus(DataState.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // Handled ahead of IOException, so an absent file is reported as NOT_FOUND instead
                // of ERROR_LOADING.
                setStatus(DataState.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(DataState.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Save a playlist to a file
     *
     * @param playlistToSave A playlist to save
     * @param filename       The name of the file holding the playlist
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        // Fails early, before creating a store, when there is no playlist or the filename is null
        // or empty.
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(DataState.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Required because a save following EXPAND comes in with status EXPANDED. SAVING stops
            // onDestroy from cancelling this store.
            setStatus(DataState.SAVING);
            playlistFile = new PlaylistStore(playlistToSave);
            if (playlistFile == null) {
                return;
            } else {
                try {
                    playlistFile.writeToFile(this, filename);
                    setStatus(DataState.SAVED);
                    // Broadcast that the playlist was saved
                    final Intent saveIntent = new Intent();
                    saveIntent.setAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saveIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(DataState.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Update the status of the manager
     *
     * @param stateFor The new state
     */
    private void setStatus(final DataState stateFor) {
        status = stateFor;
        final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // commit is synchronous, so the static helpers can read the new status before
                // anything after this call runs.
                prefsEditor.putString("STATUS", stateFor.name());
                (prefsEditor).commit();
            }
        }
    }

    // Helper method

    private void broadcastError(final String filename, final String id) {
        // The filename and playlist id are attached only when they aren't null.
        final Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errorIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            errorIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(errorIntent);
    }

    // Static helper methods

    static DataState getStatus(final ContextWrapper ctx) {
        // Yields UNKNOWN if no status was ever written; otherwise valueOf maps the stored name
        // from setStatus back to its constant.
        DataState state = DataState.UNKNOWN;
        final SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev84358.app115045.Podcast10527.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                state = DataState.valueOf(prefs.getString("STATUS", DataState.UNKNOWN.name()));
            }
        }
        return state;
    }

    /**
     * Nothing resets the stored status when the service ends, so a job stopped part-way can leave
     * LOADING or EXPANDING recorded.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper ctx) {
        final DataState state = getStatus(ctx);
        return (state == DataState.LOADING || state == DataState.EXPANDING);
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        final DataState state = getStatus(ctx);
        return (state == DataState.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper ctx) {
        final DataState state = getStatus(ctx);
        return (state == DataState.SAVING || state == DataState.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Allows other code to set the playlist that the next EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(final Playlist playlistFor) {
        currentPlaylist = playlistFor;
    }
}
