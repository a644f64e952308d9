/*
 * Opens the track info dialog from Podcast375's list context menu and reads its fields for a
 * tagged episode and for a live stream. Besides calling AppHost.serveStandIn, setUp starts a
 * StandInHost on a free port serving stubs/www, and the live file's URL on it goes into a
 * one-track playlist that replaces the screen's own. The episode's tags come from
 * ShadowMediaMetadataRetriever, keyed by the file's data source, and the live stream's title and
 * status come from the host. trackInfo polls in real time while idling the looper, and field
 * returns null for the views the dialog hides.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import standin.StandInHost;

/** The list's track info (context menu group 6) on Podcast375, for an episode and a live stream. */
@RunWith(RobolectricTestRunner.class)
public class Podcast375TrackInfoTest {
    private static final String LIVE = "live/podcast375_live.mp3";

    private AppHost host;
    private HttpServer standIn;
    private Podcast375 podcast;
    private String liveUrl;

    @Before
    public void setUp() throws Exception {
        AppHost.serveStandIn();
        host = new AppHost();
        // Port 0 lets the system choose a free port, and the port in use is read back to build
        // liveUrl.
        standIn = StandInHost.start(0, Paths.get("stubs", "www"));
        liveUrl = "http://127.0.0.1:" + standIn.getAddress().getPort() + "/" + LIVE;
        podcast = host.openFromDashboard(0, Podcast375.class);
    }

    @After
    public void tearDown() {
        // Stops the host with no delay; a test that already stopped it reaches this stop again.
        standIn.stop(0);
    }

    /** Chooses "track info" for the row, as Android calls the handler, and waits for dialog 2. */
    private Dialog trackInfo(int row) throws InterruptedException {
        RoboMenuItem info = new RoboMenuItem(row);
        info.setGroupId(6);
        podcast.onContextItemSelected(info);
        // Each pass idles the main looper and then looks for a showing dialog that holds
        // title_text, which tells the track info dialog from any other; after 10 s of real time
        // the test fails.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no track info dialog");
    }

    /** The field's text, or null when the dialog hides it. */
    private static String field(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Any visibility other than VISIBLE, INVISIBLE as well as GONE, counts as hidden.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** A live-stream playlist built as the screen builds its own, from the track arrays' form. */
    private void liveStreamPlaylist(String url) {
        // The four arrays run in parallel, giving the one track its URL, its title, the text shown
        // as its description and a fourth value, STREAM; setting the field directly replaces what
        // the screen expanded.
        podcast.playlist = new PlaylistExpander(podcast).setName("Podcast375/live")
                .addTracks(new String[] {url}, new String[] {"Live"}, new String[] {"The station"},
                        new String[] {"STREAM"})
                .build();
    }

    @Test
    public void anEpisodeShowsItsTags() throws Exception {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        String file = res.getStringArray(R.array.Podcast375_track_files)[1];
        // The key is built from the same file string the list holds for row 1, so the tags are
        // found for that episode.
        DataSource source = DataSource.toDataSource(file, new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Hosts");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Season 1");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");

        Dialog dialog = trackInfo(1);
        assertEquals(res.getStringArray(R.array.Podcast375_track_titles)[1], field(dialog, R.id.title_text));
        assertEquals("The Hosts", field(dialog, R.id.artist_text));
        assertEquals("Season 1", field(dialog, R.id.album_text));
        assertEquals("2013", field(dialog, R.id.year_text));
        assertEquals(null, field(dialog, R.id.shoutcast_text));
        assertEquals(res.getStringArray(R.array.Podcast375_track_descriptions)[1], field(dialog, R.id.description_text));
    }

    @Test
    public void aLiveStreamShowsItsStationsStatus() throws Exception {
        liveStreamPlaylist(liveUrl);
        Dialog dialog = trackInfo(0);
        // Fields join lines with the platform line separator, so the expected text does too; the
        // title carries the station's text after a blank line.
        String n = System.getProperty("line.separator");
        assertEquals("Live" + n + n + "Stand-in live: The morning show", field(dialog, R.id.title_text));
        assertEquals("Online" + n + "Listeners: 0 (0 unique)" + n + "Peak listeners: 0" + n + "Max listeners: "
                + StandInHost.MAX_LISTENERS + n + "Bitrate: 32 kbps", field(dialog, R.id.shoutcast_text));
        assertEquals(null, field(dialog, R.id.artist_text));
        assertEquals("The station", field(dialog, R.id.description_text));
    }

    @Test
    public void anUnreachableStationLeavesOnlyWhatTheListKnows() throws Exception {
        // With the host stopped before the dialog opens, the station cannot answer, so the title
        // and description from the playlist are all that remain.
        standIn.stop(0);
        liveStreamPlaylist(liveUrl);
        Dialog dialog = trackInfo(0);
        assertEquals("Live", field(dialog, R.id.title_text));
        assertEquals(null, field(dialog, R.id.shoutcast_text));
        assertEquals("The station", field(dialog, R.id.description_text));
    }
}
