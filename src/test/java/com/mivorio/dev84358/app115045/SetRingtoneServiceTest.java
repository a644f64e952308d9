package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import standin.StandInHost;

/**
 * SetRingtoneService started with the intent Podcast375's setAsRingtone builds (its menu items are
 * off in this build). MediaStore has no provider here: the inserted row and the bytes written to it
 * are what the resolver records, and RingtoneManager's setting is what Settings.System holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private HttpServer standIn;
    private Podcast375 podcast;

    @Before
    public void setUp() throws Exception {
        AppHost.serveStandIn();
        host = new AppHost();
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        standIn = StandInHost.start(0, Paths.get("stubs", "www"));
        podcast = host.openFromDashboard(0, Podcast375.class);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each must stop it; stop(0) does so without waiting
        // for exchanges still in progress.
        standIn.stop(0);
    }

    /**
     * Starts the service as setAsRingtone does, delivers the start and waits for its toast, the last
     * thing it does; returns its broadcast.
     */
    private Intent setAsRingtone(AudioItem item) throws InterruptedException {
        Intent intent = new Intent(podcast, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.AUDIO_FOLDER", podcast.playlist.getFolder());
        intent.putExtra("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        podcast.startService(intent);
        host.run();
        // Polls every 20 ms and idles the main looper on each pass so work posted to it can run;
        // after 10 seconds without a toast the test fails with "no toast".
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getLatestToast() == null; Thread.sleep(20)) {
            assertTrue("no toast", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        // reduce keeps the last matching broadcast; if none matched, get() throws and the test
        // fails.
        Intent result = Shadows.shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().startsWith("com.mivorio.dev84358.app115045.SetRingtoneService."))
                .reduce((first, second) -> second).get();
        // The screen's own receiver is among those it reaches.
        assertTrue(Shadows.shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver
                instanceof Podcast375$SetRingtoneReceiver && w.intentFilter.match(app.getContentResolver(), result, false, "") >= 0));
        return result;
    }

    @Test
    public void anEpisodeBecomesTheRingtone() throws Exception {
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The first inserted row is expected at id 1, so this URI must match both the stream
        // registered below and the later ringtone setting.
        String row = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1";
        ShadowContentResolver resolver = Shadows.shadowOf(app.getContentResolver());
        // Registering an output stream for the row captures in saved every byte the service writes
        // to it.
        resolver.registerOutputStream(android.net.Uri.parse(row), saved);

        // The first episode, from the stand-in on a free port rather than the one its URL names
        // (8375 may be taken on this machine).
        AudioItemBuilder builder = new AudioItemBuilder(podcast.playlist.getItem(0));
        // Only the port changes: with a server on port 41234, ":8375/" becomes ":41234/" and the
        // rest of the URL stays the same.
        builder.uri = builder.uri.replace(":8375/", ":" + standIn.getAddress().getPort() + "/");
        AudioItem episode = builder.build();
        Intent sent = setAsRingtone(episode);

        assertEquals("com.mivorio.dev84358.app115045.SetRingtoneService.RINGTONE_SET", sent.getAction());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        // Exactly one insert is expected, so a second row, even a duplicate, fails here.
        assertEquals(1, inserts.size());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals("Ringtones/", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("podcast375_episode1.mp3", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(Boolean.TRUE, values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        // A byte-for-byte match with the served file shows the whole body was copied, not only a
        // prefix.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "www", "podcast375_episode1.mp3")), saved.toByteArray());
        assertEquals(row, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("\"" + episode.getTitle() + "\" is now your ringtone.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLiveStreamIsRefused() throws Exception {
        AudioItem live = new PlaylistExpander(podcast).setName("Podcast375/live")
                .addTracks(new String[] {"http://127.0.0.1:" + standIn.getAddress().getPort() + "/live/podcast375_live.mp3"}, new String[] {"Live"},
                        new String[] {""}, new String[] {"STREAM"})
                .build().getItem(0);
        Intent sent = setAsRingtone(live);

        assertEquals("com.mivorio.dev84358.app115045.SetRingtoneService.ERROR", sent.getAction());
        // A refusal must leave no row behind and no ringtone set.
        assertTrue(Shadows.shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("Unable to set the ringtone.", ShadowToast.getTextOfLatestToast());
    }
}
