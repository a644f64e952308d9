/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome as a broadcast carrying FILENAME,
 * PLAYLIST_ID or STATUS extras. Every stage change goes through setStatus, which keeps a volatile
 * field and a private SharedPreferences entry in step, so other components can poll loadStatus and
 * the is* helpers without binding. LOAD reads a PlaylistStore file, grades it by age and publishes
 * a fresh result through the static current playlist. EXPAND and SAVE then work from that shared
 * playlist, so a LOAD or a setCurrentPlaylist call must come first. CANCEL is acted on in
 * onStartCommand on the main thread, which flags the live store and expander that the worker
 * thread checks.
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
 * A background service for loading, caching and saving a Playlist.
 */
public class Podcast378_PlaylistManager extends IntentService {

    /**
     * Holds the store of the latest load or save. loadPlaylist and savePlaylist replace it, and
     * onDestroy and onStartCommand read it from the main thread, which is why it is volatile.
     */
    private volatile PlaylistStore store;

    /**
     * Holds the builder of the latest expansion. Nothing clears it when a job ends, so a later
     * LOAD also checks its isCancelled result.
     */
    private volatile PlaylistExpander expander;

    /**
     * In-memory copy of the last value passed to setStatus. Broadcasts take their STATUS extra
     * from here, and onDestroy reads it to spare a save in progress.
     */
    private volatile DataState status = DataState.UNKNOWN;

    /**
     * Only a CANCEL in onStartCommand sets this, and nothing here clears it. Later LOAD and EXPAND
     * jobs on this instance take their cancelled branch once they reach the check.
     */
    private volatile boolean cancelRequested;

    /**
     * Shared by every instance in the process. It is set before the LOADED and EXPANDED broadcasts
     * go out, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Podcast378_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Reads the value setStatus stored under the key STATUS, or returns UNKNOWN when nothing has
     * been stored. DataState.valueOf throws IllegalArgumentException if the stored text is not a
     * constant name.
     */
    static DataState loadStatus(ContextWrapper context) {

        DataState status = DataState.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev84358.app115045.Podcast378.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = DataState.valueOf(
                    prefs.getString("STATUS",
                            DataState.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {

        return (loadStatus(context) == DataState.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so both report true while an
     * expansion runs.
     */
    static boolean isLoading(ContextWrapper context) {

        DataState status = loadStatus(context);
        return (status == DataState.LOADING ||
                status == DataState.EXPANDING);
    }

    /**
     * True during SAVING and also during EXPANDING, which can end in a save when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSaving(ContextWrapper context) {

        DataState status = loadStatus(context);
        return (status == DataState.SAVING ||
                status == DataState.EXPANDING);
    }

    public Podcast378_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Podcast378_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // The expander is cancelled whatever the status, while the store is marked cancelled only
        // when it is pending or running.
        if (status != DataState.SAVING   // if saving, let it complete
                && store != null
                && (store.isPending()
                || store.isRunning())) {
            store.state = DownloadState.CANCELLED;
        }
        if (expander != null
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so a CANCEL reaches the job the
        // worker is running now instead of waiting behind it.
        boolean cancel = false;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.CANCEL".equals(action)) {
                cancel = true;
            }
        }

        if (cancel) {
            // The flag covers the case where no store or expander exists yet. LOAD checks it after
            // loadPlaylist returns, and EXPAND checks it before building.
            cancelRequested = true;
            if (store != null) {
                store.state = DownloadState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the system to stop the service, which leads to onDestroy.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent treats it as a
        // no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService can deliver a null intent when the system restarts it, and nothing is done
        // then.
        if (intent == null) {
            return;
        } else {
            final String action = intent.getAction();

            if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so pollers see the job start
                // even when it fails at once.
                setStatus(DataState.LOADING);
                String filename = intent.getStringExtra(
                        "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
                // defaults to 24 hours
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.mivorio.dev84358.app115045.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty filename fails straight away. The ERROR broadcast omits
                // FILENAME when the filename was null.
                if (filename == null || "".equals(filename)) {
                    setStatus(DataState.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist leaves the status at FRESH, STALE, NOT_FOUND or ERROR_LOADING,
                    // and returns a playlist only on the FRESH path.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // A cancel flagged here, on the store or on the expander outranks any loaded
                    // result, and that result is then dropped.
                    if (cancelRequested
                            || (store != null
                            && store.isCancelled())
                            || (expander != null
                            && expander.isCancelled())) {
                        setStatus(DataState.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent bIntent = new Intent();
                                bIntent.setAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast goes out,
                                // so a receiver calling getCurrentPlaylist sees the new one.
                                setCurrentPlaylist(playlist);
                                bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(bIntent);
                            }
                        } else {
                            // Reached when no playlist came back, for example a file stamped
                            // 90,000,000 ms ago under the default 86,400,000 ms limit. The STATUS
                            // extra tells receivers which case it was.
                            Intent bIntent = new Intent();
                            bIntent.setAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());
                            bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(bIntent);
                        }
                    }
                }

            } else if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a current playlist. With none, it ends in ERROR_EXPANDING with only
                // the STATUS extra.
                setStatus(DataState.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // Each resource id defaults to 0 when its extra is absent.
                    // Resources.getStringArray throws Resources.NotFoundException for an id that
                    // names no array, so callers must send all four.
                    int filesResId = intent.getIntExtra(
                            "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev84358.app115045.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev84358.app115045.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev84358.app115045.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(
                            "com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test here, and savePlaylist then
                    // reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename) &&
                            intent.getBooleanExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false));

                    Playlist result = null;

                    // A cancel flagged before this point stops the job before a new expander is
                    // built, and result stays null.
                    if (cancelRequested) {
                        setStatus(DataState.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {

                        Resources res = getResources();
                        if (res != null) {

                            // The expander goes into the field before building, so onStartCommand
                            // and onDestroy can cancel it mid-build.
                            expander = new PlaylistExpander(
                                    playlist.getId(),
                                    playlist.getTitle());
                            if (expander != null) {

                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);

                                // Seeds the builder with the current playlist's tracks,
                                // description, image URL and link, then hands it the four resource
                                // arrays before build produces the expanded playlist.
                                result = expander
                                        .withTracks(playlist.getTracks())
                                        .withDescription(playlist.getDescription())
                                        .withImageUrl(playlist.getImageUrl())
                                        .withLink(playlist.getLink())
                                        .addTracks(files, titles, descriptions, types)
                                        .build();
                            }
                        }
                    }

                    // A cancel seen on the expander outranks any result. Otherwise a non-null
                    // result is published, and a null one is an error.
                    if ((expander != null
                            && expander.isCancelled())) {
                        setStatus(DataState.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(DataState.EXPANDED);
                        if (result != null) {
                            Intent bIntent = new Intent();
                            bIntent.setAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is swapped before the EXPANDED broadcast, so
                            // receivers read the expanded one.
                            setCurrentPlaylist(result);
                            bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(bIntent);
                        }
                        if (saveAfterExpanding) {
                            // The save runs on this same worker thread and moves the status from
                            // EXPANDED to SAVING. It then sends its own SAVED or ERROR broadcast.
                            savePlaylist(result, filename);
                        }
                    } else if (status != DataState.CANCELLED_EXPANDING) {
                        setStatus(DataState.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(DataState.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.SAVE".equals(action)) {
                // a save should never be cancelled, so do not abort

                setStatus(DataState.SAVING);
                // Writes whatever the current playlist is. A null playlist or a missing filename
                // ends in ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }

        }
    }

    /**
     * Reads the named file into a new store and grades it by age. The status it sets is what the
     * caller reports, and it returns a playlist only when the data is fresh.
     */
    private Playlist loadPlaylist(String filename,
                                  long maxAgeMillisecs) {

        Playlist playlist = null;

        // The store goes into the field first, so the main thread can mark it cancelled while
        // readFromFile runs.
        store = new PlaylistStore();
        if (store != null) {

            try {
                // The time is taken before the read, so the read's own duration does not count
                // toward the age.
                long timeNow = System.currentTimeMillis();

                store.readFromFile(this, filename);

                // a failed read is an error; a cancel is reported by the caller, which overrides it
                if (store.isCancelled()
                        || store.hasFailed()) {
                    setStatus(DataState.ERROR_LOADING);
                } else {

                    // Example: a timestamp of 10,000,000 and a now of 100,000,000 give an age of
                    // 90,000,000, above 86,400,000, so the data is STALE. A negative age, from a
                    // timestamp ahead of the clock, is also STALE, and a max age of 0 or less
                    // disables the check.
                    long age = timeNow - store.timestamp;
                    if (maxAgeMillisecs > 0
                            && (age < 0
                            || age > maxAgeMillisecs)) {
                        setStatus(DataState.STALE);
                    } else {
                        playlist = store.toPlaylist(this);
                        setStatus(DataState.FRESH);
                    }
                }
            }
            catch (FileNotFoundException ex) {

                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // give NOT_FOUND instead of ERROR_LOADING.
                setStatus(DataState.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();

                setStatus(DataState.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Writes the playlist through a new store and broadcasts SAVED. A null playlist, a null or
     * empty filename, or an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null &&
                !"".equals(filename)) {

            // Set here too, so a save that follows an EXPAND shows as SAVING, and onDestroy leaves
            // the store alone.
            setStatus(DataState.SAVING);

            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.writeToFile(this, filename);
                    setStatus(DataState.SAVED);
                    Intent bIntent = new Intent();
                    bIntent.setAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(bIntent);
                    // Returning here keeps the success path away from the error report below.
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        setStatus(DataState.ERROR_SAVING);
        // The FILENAME extra is left out when the filename was null.
        broadcastError(filename, null);
    }

    /**
     * Updates the field first, and broadcasts read the field. commit writes synchronously, so
     * loadStatus callers see the new value before the next step runs.
     */
    private void setStatus(DataState status) {

        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev84358.app115045.Podcast378.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Takes its STATUS extra from the field, so callers set the status first. FILENAME and
     * PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent bIntent = new Intent();
        bIntent.setAction("com.mivorio.dev84358.app115045.Podcast378.PlaylistManager.broadcast.ERROR");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            bIntent.putExtra("com.mivorio.dev84358.app115045.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(bIntent);
    }

}
