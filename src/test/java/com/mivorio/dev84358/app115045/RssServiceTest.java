/*
 * Checks what RssService writes to FeedProvider's entries table after fetching a feed. setUp
 * serves stubs/www with StandInHost on a free port, and feeds points at its feeds folder. refresh
 * starts the service through RssService.refresh, then drains the service's worker looper and the
 * main looper, so the fetch and its results are done before a test reads them. entries returns one
 * feed's rows in _id order, so the tests check entries by position. HOST is the base the stored
 * links and images are expected to carry, not the address the test fetches from.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInHost;

/** RssService started as a feed screen starts it, over the stand-in host's sample feeds. */
@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
    private static final String HOST = "http://127.0.0.1:8375/";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppHost host;
    private HttpServer server;
    private String feeds;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        server = StandInHost.start(0, Paths.get("stubs", "www"));
        feeds = "http://127.0.0.1:" + server.getAddress().getPort() + "/feeds/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the service as a screen does and waits for its worker, then for the main thread. */
    private void refresh(long feedId, String url, boolean force) {
        RssService.refresh(app, feedId, url, force);
        host.run();
        // mServiceLooper is read by reflection, so renaming that private field breaks this helper.
        // Idling it runs the queued fetch.
        Looper worker = ReflectionHelpers.getField(host.service(RssService.class), "mServiceLooper");
        Shadows.shadowOf(worker).idle();
        // The main looper goes last, so what the worker posted back, such as a toast, is handled.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ContentValues> entries(long feedId) {
        List<ContentValues> rows = new ArrayList<>();
        // Rows of the given feed only, sorted by _id. The cursor closes when the block ends.
        try (Cursor cursor = app.getContentResolver().query(FeedProvider.ENTRIES_URI, null, "feed_id = ?",
                new String[] {Long.toString(feedId)}, "_id")) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                // Copies every column of the current row, so the tests can read any field by name.
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * A null pubDate skips the date check. The caller uses it for an entry dated by its fetch and
     * checks that date separately.
     */
    private static void assertEntry(ContentValues row, String title, String link, String pubDate,
            String description, String thumb) {
        assertEquals(title, row.getAsString("title"));
        assertEquals(link, row.getAsString("link"));
        if (pubDate != null) {
            assertEquals(pubDate, row.getAsString("pubdate"));
        }
        assertEquals(description, row.getAsString("description"));
        assertEquals(thumb, row.getAsString("thumb"));
    }

    @Test
    public void storesAnRss20FeedsEntriesOnce() {
        // Taken before the fetch: the undated entry's stored date must not sort before it when
        // compared as text.
        String before = DateParser.now();
        refresh(16100, feeds + "rss20.xml", false);
        List<ContentValues> rows = entries(16100);
        assertEquals(3, rows.size());
        assertEntry(rows.get(0), "Harbour reopens", HOST + "news/harbour.html", "2003-06-10T04:00:00Z",
                "The harbour is open again.", HOST + "feeds/images/harbour.jpg");
        assertEntry(rows.get(1), "Market day", HOST + "news/market.html", "2003-06-11T07:30:00Z",
                "Stalls <b>all</b> along the square.", HOST + "feeds/images/market.jpg");
        // No date: the fetch time. No thumbnail element: the description's image.
        assertEntry(rows.get(2), "Night concert", HOST + "news/concert.html", null,
                "<img src=\"" + HOST + "feeds/images/concert.png\"/> Music in the park.", HOST + "feeds/images/concert.png");
        assertTrue(rows.get(2).getAsString("pubdate").compareTo(before) >= 0);
        assertEquals("<p>Music in the park, all night.</p>", rows.get(2).getAsString("encoded"));
        assertEquals(HOST + "feeds/images/channel.png", rows.get(0).getAsString("channel_image"));

        // A second plain fetch of the same feed must leave three rows, not add copies.
        refresh(16100, feeds + "rss20.xml", false);
        assertEquals(3, entries(16100).size());
    }

    @Test
    public void storesAnAtomFeedsEntriesWithTheirXmlBase() {
        refresh(16101, feeds + "atom.xml", false);
        List<ContentValues> rows = entries(16101);
        assertEquals(3, rows.size());
        assertEntry(rows.get(0), "Spring planting", HOST + "feeds/posts/spring.html", "2024-03-01T08:15:00Z",
                "What to sow in March.", HOST + "feeds/images/spring.jpg");
        assertEquals("2024-03-02T09:00:00Z", rows.get(0).getAsString("updated"));
        assertEquals(HOST + "feeds/images/spring.jpg", rows.get(0).getAsString("media_link"));
        // Links resolve against the xml:base in effect for each entry, so the three end up under
        // different paths.
        assertEntry(rows.get(1), "Tool shed", HOST + "journal/shed.html", null,
                "A new roof for the shed.", HOST + "feeds/images/shed.jpg");
        assertEntry(rows.get(2), "Seed catalogue", HOST + "feeds/archive/2024/catalogue.html", "2024-01-15T12:00:00Z",
                "", HOST + "feeds/images/seeds.png");
    }

    @Test
    public void onlyAForcedRefreshRewritesAStoredEntry() {
        refresh(16100, feeds + "rss20.xml", false);
        ContentValues old = new ContentValues();
        old.put("title", "Old title");
        // Changes the stored title by guid outside the service. The next two refreshes show
        // whether each one rewrites it.
        app.getContentResolver().update(FeedProvider.ENTRIES_URI, old, "guid = ?", new String[] {"market-day"});

        refresh(16100, feeds + "rss20.xml", false);
        // Row 1 is the market entry. A plain refresh keeps the edited title, and only the forced
        // one restores it.
        assertEquals("Old title", entries(16100).get(1).getAsString("title"));
        refresh(16100, feeds + "rss20.xml", true);
        assertEquals("Market day", entries(16100).get(1).getAsString("title"));
    }

    @Test
    public void aFeedThatFailsIsToldByAToast() {
        // The file is not served, so the fetch fails. The toast is the only sign, and no rows are
        // stored.
        refresh(16103, feeds + "missing.xml", false);
        assertEquals(app.getString(R.string.rss_unable_to_refresh), ShadowToast.getTextOfLatestToast());
        assertEquals(0, entries(16103).size());
    }
}
