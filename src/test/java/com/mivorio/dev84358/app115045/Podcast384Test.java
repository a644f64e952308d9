/*
 * Checks Podcast384 from dashboard cell 6 while plain HTTP goes through a local HttpServer that
 * serves the stubs/www folder. setUp starts the server and points the JVM-wide proxy properties at
 * it, and tearDown clears them and stops the server. Both tests depend on that pairing. Between
 * those steps, one test checks the three rows' titles and descriptions and a context-menu share,
 * and the other opens the second episode and plays it through AudioService.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInHost;

/**
 * Podcast384 as a user reaches it: from the dashboard's seventh cell. Its three episodes are on the
 * podcast host's port 8375; so that a host elsewhere on that port doesn't answer, this test serves
 * stubs/www on a free port and names it as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast384Test {
    private AppHost host;
    private HttpServer server;
    private String[] titles;
    private String[] descriptions;
    private String[] files;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Port 0 lets the system choose a free port, and the real port is read back from the
        // server's address on the next lines.
        server = StandInHost.start(0, Paths.get("stubs", "www"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        // An empty exclusion list sends every host through the proxy, including local addresses
        // that the JVM's default list would bypass.
        System.setProperty("http.nonProxyHosts", "");
        Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast384_track_titles);
        descriptions = res.getStringArray(R.array.Podcast384_track_descriptions);
        files = res.getStringArray(R.array.Podcast384_track_files);
    }

    @After
    public void tearDown() {
        // The properties are JVM-wide, so they are cleared here; otherwise later tests in the same
        // JVM would still route through this test's stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        // stop(0) closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTheEpisodesAndSharesOneFromItsContextMenu() {
        Podcast384 podcast = host.openFromDashboard(6, Podcast384.class);
        ListView list = podcast.getListView();
        // The count is fixed at 3 rather than the array length, so the titles and descriptions
        // arrays must each hold at least three entries.
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
            // Each row also shows its own description, and row i must match descriptions[i].
            assertEquals(descriptions[i], ((TextView) list.getChildAt(i).findViewById(R.id.description_text)).getText().toString());
        }

        // Group 4 with item id 2 is expected to share the third episode, pairing titles[2] with
        // files[2].
        RoboMenuItem share = new RoboMenuItem(2);
        share.setGroupId(4);
        podcast.onContextItemSelected(share);
        Intent sent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to " + titles[2] + " " + files[2], sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTappedEpisodeOpensWithItsTextAndPlays() {
        Podcast384 podcast = host.openFromDashboard(6, Podcast384.class);
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast384_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast384_Episode episode = host.start(Podcast384_Episode.class, intent);
        assertEquals(titles[1], text(episode, R.id.title_text));
        assertEquals(descriptions[1], text(episode, R.id.description_text));
        // Position 1 is shown as "2 of 3": one-based index over three episodes.
        assertEquals("2 of 3", text(episode, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        // The click is followed by host.run() before the service and status are checked.
        host.run();
        AudioService audio = host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals("Streaming", text(episode, R.id.status_text));
    }
}
