/*
 * Opens each feed screen by tapping its dashboard cell and checks the list once the feed is
 * fetched. setUp copies the feeds folder from stubs/www into a temporary root and serves it with
 * StandInHost on a port the system picks. It then points the JVM's HTTP proxy properties at that
 * server, so feed requests reach the copy. tearDown clears those properties and stops the server.
 * The copy lets the refresh test rewrite a feed file without touching the originals. open, rows
 * and titles are shared by both tests.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.StandInHost;

/**
 * The seven feed screens as a user reaches them: from their dashboard cells. Their feed URLs are
 * resources on the stand-in host's port 8375; so that a host elsewhere on that port doesn't
 * answer, this test serves a copy of stubs/www/feeds on a free port and names it as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class RssScreensTest {
    private AppHost host;
    private HttpServer server;
    /**
     * The temporary root the feeds are copied under. The refresh test edits a feed here.
     */
    private Path www;
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        www = temp.getRoot().toPath();
        // A relative path, so the test must run with the project root as its working directory.
        Path feeds = Paths.get("stubs", "www");
        // Files.walk yields the feeds directory before its contents, and copying a directory
        // creates it empty, so parents exist before their files. Relativizing against stubs/www
        // keeps the feeds/ prefix.
        try (Stream<Path> files = Files.walk(feeds.resolve("feeds"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, www.resolve(feeds.relativize(file).toString()));
            }
        }
        // Port 0 takes any free port. The real port is read back from the server's address.
        server = StandInHost.start(0, www);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        // A delay of 0 stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Builds a fresh dashboard on each call, taps the cell and starts the activity the resulting
     * intent names. A cell that opens anything but an RssScreen fails on the cast.
     */
    private RssScreen open(int cell) throws Exception {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        ((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, cell, cell);
        Intent intent = Shadows.shadowOf(dashboard).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (RssScreen) host.start(cls, intent);
    }

    /** The list's rows once laid out, after the thumbnails' loader delivered (waits up to 10 s). */
    private static List<View> rows(RssScreen screen) throws InterruptedException {
        ListView list = screen.getListView();
        List<View> rows = new ArrayList<>();
        // Each round moves the main looper 20 ms and also sleeps 20 ms of real time, since the
        // loader works on its own thread.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            rows.clear();
            boolean waiting = false;
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) list.getChildAt(i).findViewById(R.id.thumbnail);
                // A row counts as pending when its thumbnail has no drawable yet but a non-empty
                // tag. Rows whose tag is null or empty are not waited for.
                waiting |= thumbnail.getDrawable() == null && thumbnail.getTag() != null && !"".equals(thumbnail.getTag());
                rows.add(list.getChildAt(i));
            }
            // After 10 s the rows are returned as they are, so a missing image fails an assertion
            // instead of hanging.
            if (!waiting || System.currentTimeMillis() > end) {
                return rows;
            }
        }
    }

    private static List<String> titles(List<View> rows) {
        List<String> titles = new ArrayList<>();
        for (View row : rows) {
            titles.add(((TextView) row.findViewById(R.id.title_text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void eachCellOpensItsScreenListingItsFeedsEntriesNewestFirst() throws Exception {
        // Cells 17 to 23; an entry without a date counts from its fetch, so it comes first.
        String[][] expected = {
                {"Night concert", "Market day", "Harbour reopens"},
                {"Tool shed", "Spring planting", "Seed catalogue"},
                {"Old lighthouse", "Stone bridge"},
                {"Kite festival", "Boat race"},
                {"Library hours", "Road works"},
                {"Lantern walk", "Harvest fair"},
                {"Winter timetable", "New bus stop"},
        };
        // Each expected action bar title swaps the "Rss" prefix for "RSS ": Rss16100 gives "RSS
        // 16100".
        String[] screens = {"Rss16100", "Rss16101", "Rss16103", "Rss16107", "Rss16108", "Rss16109", "Rss16110"};
        RssScreen screen = null;
        for (int i = 0; i < expected.length; i++) {
            screen = open(17 + i);
            assertEquals(screens[i], screen.getClass().getSimpleName());
            assertEquals("RSS " + screens[i].substring(3), screen.getSupportActionBar().getTitle());
            List<View> rows = rows(screen);
            assertEquals(Arrays.asList(expected[i]), titles(rows));
            for (View row : rows) {
                // Every row must show a date, including the undated entry.
                assertTrue(((TextView) row.findViewById(R.id.date_text)).getText().length() > 0);
                // Only the notes feed (Rss16108) has no images.
                ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
                if (screens[i].equals("Rss16108")) {
                    assertEquals(View.GONE, thumbnail.getVisibility());
                } else {
                    assertNotNull(screens[i], thumbnail.getDrawable());
                }
            }
        }
        // Only the last screen opened is checked: its home item must start the dashboard.
        Shadows.shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Dashboard_000.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refreshShowsWhatTheServedFeedNowHolds() throws Exception {
        RssScreen screen = open(17);
        // Three rows before the feed file changes.
        assertEquals(3, rows(screen).size());

        Path feed = www.resolve("feeds/rss20.xml");
        // Renames one entry and appends a dated item before </channel>. By date the new item sorts
        // after the undated entry and before the renamed one.
        String changed = new String(Files.readAllBytes(feed), "UTF-8")
                .replace("<title>Market day</title>", "<title>Market day moved</title>")
                .replace("</channel>", "<item><title>Ferry times</title><guid>ferry</guid>"
                        + "<pubDate>Thu, 12 Jun 2003 06:00:00 GMT</pubDate></item></channel>");
        Files.write(feed, changed.getBytes("UTF-8"));
        // Chooses the screen's refresh item. host.run() lets the refresh it starts finish before
        // the rows are read.
        Shadows.shadowOf(screen).clickMenuItem(R.id.refresh);
        host.run();

        // The refresh is forced, so the entry already kept takes its new title as well.
        assertEquals(Arrays.asList("Night concert", "Ferry times", "Market day moved", "Harbour reopens"),
                titles(rows(screen)));
    }
}
