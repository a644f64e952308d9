/*
 * Drives Podcast375's downloads, cancels, deletions and saved positions under Robolectric, end to
 * end through the dashboard, the list activity and the episode activity. An AppHost delivers the
 * service intents, and a local HTTP server serves the episode files. Each test serves a folder,
 * optionally throttled to a byte rate, and opens the list. It then acts through the list's context
 * menu or the episode screen and waits with runUntil, reading results from AudioCacheService,
 * AudioService, the rows' status texts and the toasts.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInHost;

/**
 * Podcast375's downloads and saved positions as a user reaches them (dashboard, list, episode),
 * with the episodes served by the stand-in host on the port the playlist names.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast375CacheTest {
    /**
     * This is episode 1's address exactly as the playlist names it. The cache service keys status,
     * file path and progress by this string.
     */
    private static final String EPISODE_1 = "http://127.0.0.1:8375/podcast375_episode1.mp3";
    /**
     * The served copy: the downloaded file is compared with it byte for byte, and
     * withoutTheFirstEpisode leaves it out.
     */
    private static final Path SERVED_1 = Paths.get("stubs", "www", "podcast375_episode1.mp3");

    /**
     * Owned by the test that started it; tearDown stops it so the port is free for the next test.
     */
    private HttpServer server;
    private AppHost host;
    /**
     * Controllers rather than activities, so the tests can move both screens through pause, stop,
     * restart and destroy as the system would.
     */
    private ActivityController<Podcast375> list;
    private ActivityController<Podcast375_Episode> episode;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new AppHost();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the stand-in host, waiting while another test run on this machine holds the port. */
    private void serve(Path folder, int bytesPerSecond) throws Exception {
        // stopStandIn frees port 8375 if AppHost's shared host holds it, so this server, with its
        // own folder and rate, can bind it.
        AppHost.stopStandIn();
        // Up to 600 BindExceptions, 100 ms apart (about a minute), are retried before the last one
        // is rethrown. Tests that watch a download in progress pass 4000 bytes per second; the
        // others pass 0.
        for (int i = 0; server == null; i++) {
            try {
                server = StandInHost.start(8375, folder, bytesPerSecond);
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private AudioCacheService cache() {
        return host.service(AudioCacheService.class);
    }

    /** Opens the list from the dashboard and waits until the cache file is loaded. */
    private void openList() throws InterruptedException {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The list is built from the intent that the tap on the dashboard's first cell started, as
        // the system would deliver it.
        list = Robolectric.buildActivity(Podcast375.class, Shadows.shadowOf(dashboard).getNextStartedActivity()).setup();
        // The list counts as open only once the cache service reports Podcast375_cache.dat as
        // loaded and the adapter holds at least one row.
        runUntil(() -> "Podcast375_cache.dat".equals(cache().loadedFilename)
                && list.get().getListAdapter() != null && list.get().getListAdapter().getCount() > 0);
    }

    /** The stand-in host's files without the first episode's, which then answers 404. */
    private static Path withoutTheFirstEpisode() throws Exception {
        // Every regular file except episode 1 is copied into a new temporary folder, so serving
        // that folder answers 404 for episode 1 only.
        Path folder = Files.createTempDirectory("www");
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get("stubs", "www"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(file) && !file.equals(SERVED_1)) {
                    Files.copy(file, folder.resolve(file.getFileName()));
                }
            }
        }
        return folder;
    }

    /** Taps the row; the list goes to the background while the episode shows. */
    private Podcast375_Episode openEpisode(int row) {
        // The started intent is taken before the list is paused and stopped, then the episode is
        // built from it.
        Shadows.shadowOf(list.get().getListView()).performItemClick(row);
        Intent intent = Shadows.shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        episode = Robolectric.buildActivity(Podcast375_Episode.class, intent).setup();
        // Delivers the service intents the episode screen sent during its setup.
        host.run();
        return episode.get();
    }

    /** Back from the episode to the list. */
    private void back() {
        // This is the order of a back press: the episode pauses, the list restarts and resumes,
        // and only then is the episode stopped and destroyed.
        episode.pause();
        list.restart().resume();
        episode.stop().destroy();
        host.run();
    }

    /** The list's context menu entry (its group id) on a row. */
    private void listMenu(int entry, int row) {
        // The row goes in as the item id. As the tests use them, group 12 precedes waiting for a
        // download, 19 precedes waiting for the file to go, and 15 precedes waiting for playback.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(entry);
        list.get().onContextItemSelected(item);
    }

    /** Runs the app, its services' background work included, until done holds (at most 20 s). */
    private void runUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass delivers service intents, advances the main looper by 50 ms of virtual time so
        // delayed work runs, then sleeps 10 ms of real time for the background threads. The loop
        // gives up after 20 s of real time.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            host.run();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The last run and the assert make a timeout fail the test instead of letting it continue.
        host.run();
        assertTrue(done.getAsBoolean());
    }

    private void downloadFromList(int row) throws Exception {
        listMenu(12, row);
        // The wait is on the cache service's status; the row is read afterwards.
        runUntil(() -> cache().getStatus(EPISODE_1) == CacheStatus.DOWNLOADED);
    }

    private String rowStatus(int row) {
        View view = list.get().getListView().getChildAt(row);
        TextView status = (TextView) view.findViewById(R.id.status_text);
        // A hidden status text reads as "", so a row with no status compares equal to "".
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : "";
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cached file of episode 1 plays for a minute under Robolectric's MediaPlayer. */
    private void playableCacheFile() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache().generateFilePath(EPISODE_1)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Plays the downloaded episode 1 on its screen, drags the seek bar to ms and pauses. */
    private void playSeekAndPause(int ms) throws Exception {
        Podcast375_Episode screen = openEpisode(0);
        playableCacheFile();
        screen.findViewById(R.id.play).performClick();
        runUntil(this::playsTheCacheFile);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // setProgress moves the bar, then the change listener is called by hand with fromUser set
        // to true, as a drag would report it.
        seekBar.setProgress(ms);
        Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, ms, true);
        screen.findViewById(R.id.pause).performClick();
        // Waits until the service reports paused before leaving the screen.
        runUntil(() -> host.service(AudioService.class).isPaused());
        back();
    }

    /**
     * True only while AudioService plays a local file whose data source is exactly episode 1's
     * cached path, so streaming the same episode does not count.
     */
    private boolean playsTheCacheFile() {
        AudioService player = host.service(AudioService.class);
        return player.isPlaying() && player.isPlayingLocalFile()
                && Shadows.shadowOf(player.player).getDataSource()
                        .equals(DataSource.toDataSource(cache().getFilePath(EPISODE_1)));
    }

    @Test
    public void downloadFromTheListFillsTheCacheFileWithTheServedBytes() throws Exception {
        serve(Paths.get("stubs", "www"), 0);
        openList();
        downloadFromList(0);

        assertArrayEquals(Files.readAllBytes(SERVED_1),
                Files.readAllBytes(Paths.get(cache().getFilePath(EPISODE_1))));
        // Only row 0 may show Downloaded; row 1 must show no status.
        assertEquals("Downloaded", rowStatus(0));
        assertEquals("", rowStatus(1));
    }

    @Test
    public void theEpisodeMenuDownloadShowsTheBytesAndTheProgressBarThenOffersDelete() throws Exception {
        // At 4000 bytes per second the download lasts long enough to be seen part way.
        serve(Paths.get("stubs", "www"), 4000);
        openList();
        Podcast375_Episode screen = openEpisode(0);
        Shadows.shadowOf(screen).clickMenuItem(R.id.download);

        ProgressBar bar = (ProgressBar) screen.findViewById(R.id.download_progress);
        String total = android.text.format.Formatter.formatFileSize(screen, Files.size(SERVED_1));
        runUntil(() -> bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0);
        // The status reads "Downloading X of Y", where Y is the served size as formatted by
        // formatFileSize. The bar's max is the size in whole kilobytes: for example, a 123456-byte
        // file gives 123456 / 1024 = 120.
        assertTrue(text(screen, R.id.status_text), text(screen, R.id.status_text).matches("Downloading .+ of " + total));
        assertEquals(Files.size(SERVED_1) / 1024, bar.getMax());

        runUntil(() -> cache().getStatus(EPISODE_1) == CacheStatus.DOWNLOADED);
        assertEquals("Downloaded", text(screen, R.id.status_text));
        assertEquals(View.GONE, bar.getVisibility());
        // A fresh MenuBuilder goes through create and prepare, so Delete's visibility reflects the
        // downloaded state.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.delete).isVisible());
        back();
        assertEquals("Downloaded", rowStatus(0));
    }

    @Test
    public void downloadAndPlayPlaysTheFileOnceItIsDownloaded() throws Exception {
        serve(Paths.get("stubs", "www"), 0);
        openList();
        Podcast375_Episode screen = openEpisode(0);
        playableCacheFile();
        // Item 11 on the episode screen must end with the cached file playing, not the stream.
        screen.onContextItemSelected(new RoboMenuItem(11));

        runUntil(this::playsTheCacheFile);
        assertEquals("Playing", text(screen, R.id.status_text));
    }

    @Test
    public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
        serve(Paths.get("stubs", "www"), 4000);
        openList();
        Podcast375_Episode screen = openEpisode(0);
        // Item 12 starts the download, and the status must show it under way before the cancel.
        screen.onContextItemSelected(new RoboMenuItem(12));
        runUntil(() -> text(screen, R.id.status_text).startsWith("Downloading "));

        Shadows.shadowOf(screen).clickMenuItem(R.id.cancel_download);
        runUntil(() -> cache().getStatus(EPISODE_1) == CacheStatus.CANCELLED);
        File file = new File(cache().getFilePath(EPISODE_1));
        // Neither the final file nor a .part file beside it may remain after a cancel.
        assertFalse(file.exists());
        assertFalse(new File(file.getPath() + ".part").exists());
        assertEquals("Download cancelled", text(screen, R.id.status_text));
        back();
        assertEquals("Download cancelled", rowStatus(0));
    }

    @Test
    public void deleteRemovesTheFileAndTheRowShowsItReady() throws Exception {
        serve(Paths.get("stubs", "www"), 0);
        openList();
        downloadFromList(0);
        File file = new File(cache().getFilePath(EPISODE_1));

        // Group 19 on row 0: the file must be gone, the row must read Ready, and a toast confirms
        // the deletion.
        listMenu(19, 0);
        runUntil(() -> !cache().isCached(EPISODE_1));
        assertFalse(file.exists());
        assertEquals("Ready", rowStatus(0));
        assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOnADownloadedEpisodePlaysItsFile() throws Exception {
        serve(Paths.get("stubs", "www"), 0);
        openList();
        downloadFromList(0);
        // Stopping the server leaves the cached file as the only source. Clearing the field stops
        // tearDown from stopping it again.
        server.stop(0);
        server = null;
        Podcast375_Episode screen = openEpisode(0);
        playableCacheFile();

        screen.findViewById(R.id.play).performClick();
        runUntil(this::playsTheCacheFile);
        assertEquals("Playing", text(screen, R.id.status_text));
    }

    @Test
    public void theSavedPositionIsWherePlaybackResumes() throws Exception {
        serve(Paths.get("stubs", "www"), 0);
        openList();
        downloadFromList(0);
        playSeekAndPause(30000);
        int saved = cache().getProgress(EPISODE_1);
        // The seek was to 30000 ms, and the saved progress must fall in [30000, 31000), which
        // allows for a little playback before the pause.
        assertTrue(String.valueOf(saved), saved >= 30000 && saved < 31000);

        listMenu(15, 0);
        runUntil(() -> host.service(AudioService.class).isPlaying());
        // Group 15 starts playback from the list, and the player must begin at or after the saved
        // position.
        assertTrue(host.service(AudioService.class).getPosition() >= saved);
    }

    @Test
    public void aRestartedAppKnowsWhatIsCachedAndWherePlaybackStopped() throws Exception {
        serve(Paths.get("stubs", "www"), 0);
        openList();
        downloadFromList(0);
        playSeekAndPause(30000);
        String path = cache().getFilePath(EPISODE_1);

        // The user leaves; the app's process ends and starts again from the dashboard.
        list.pause().stop();
        // Waits until the cache service has finished saving before its connections go.
        runUntil(() -> !cache().saving);
        Application app = RuntimeEnvironment.getApplication();
        // The bound connections are copied first, so unbinding does not change the list being
        // iterated.
        for (ServiceConnection c : new ArrayList<>(Shadows.shadowOf(app).getBoundServiceConnections())) {
            app.unbindService(c);
        }
        host.run();
        // The current playlist is static, so it is cleared by hand to stand for the new process.
        // The new AppHost then binds fresh service instances.
        Podcast375_PlaylistManager.setCurrentPlaylist(null);
        host = new AppHost();

        openList();
        assertTrue(cache().isCached(EPISODE_1));
        assertEquals(path, cache().getFilePath(EPISODE_1));
        Podcast375_Episode again = openEpisode(0);
        // The reopened episode shows the saved 30 s as "0:30" before anything plays.
        assertEquals("0:30", text(again, R.id.time_current));
        playableCacheFile();
        again.findViewById(R.id.play).performClick();
        runUntil(this::playsTheCacheFile);
        assertTrue(host.service(AudioService.class).getPosition() >= 30000);
    }

    @Test
    public void withoutExternalStorageDownloadingShowsTheError() throws Exception {
        serve(Paths.get("stubs", "www"), 0);
        // With storage removed and the play mode set to DOWNLOAD, Play must raise the storage
        // toast and add no cache item for the episode.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("play_mode", PlayMode.DOWNLOAD.name()).commit();
        openList();
        Podcast375_Episode screen = openEpisode(0);

        screen.findViewById(R.id.play).performClick();
        host.run();
        assertEquals("External storage is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(cache().hasItem(EPISODE_1));
    }

    @Test
    public void aFailedDownloadFromTheListShowsTheDownloadersMessage() throws Exception {
        serve(withoutTheFirstEpisode(), 0);
        openList();
        listMenu(12, 0);
        runUntil(() -> cache().getStatus(EPISODE_1) == CacheStatus.ERROR);
        // Episode 1 answers 404, so the toast carries the downloader's message and the row reads
        // Error.
        assertEquals("the server answered 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertEquals("Error", rowStatus(0));
    }

    @Test
    public void aFailedDownloadOnTheEpisodeKeepsTheDownloadersMessage() throws Exception {
        serve(withoutTheFirstEpisode(), 0);
        openList();
        Podcast375_Episode screen = openEpisode(0);
        screen.onContextItemSelected(new RoboMenuItem(12));
        runUntil(() -> cache().getStatus(EPISODE_1) == CacheStatus.ERROR);
        // On the episode screen the same message is shown after the "Error: " prefix.
        assertEquals("Error: the server answered 404 Not Found", text(screen, R.id.status_text));
    }
}
