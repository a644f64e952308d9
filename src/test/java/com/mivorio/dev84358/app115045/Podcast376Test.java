/*
 * Opens Podcast376 from the dashboard's second cell after giving ShadowMediaPlayer a length for
 * each episode file, then checks the rows' titles and the course of a stream started from the
 * context menu. Each length comes from the row index as 2000 + 1000 * i ms, so row 2 lasts 4000
 * ms. Passing 4500 ms after starting it runs it past its end, after which the player is idle and
 * the row reads Stopped.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Podcast376 as a user reaches it, from the dashboard's second cell. Its episodes are told to the
 * media player as 2, 3 and 4 s long, so no stand-in host is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast376Test {
    private AppHost host;
    private AudioService audio;
    private Podcast376 podcast;
    private String[] titles;

    @Before
    public void openPodcast376() throws Exception {
        host = new AppHost();
        audio = host.service(AudioService.class);
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast376_track_titles);
        String[] files = res.getStringArray(R.array.Podcast376_track_files);
        for (int i = 0; i < files.length; i++) {
            // Row 0 gets 2000 ms, row 1 3000 ms and row 2 4000 ms, with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i]), new ShadowMediaPlayer.MediaInfo(2000 + 1000 * i, 0));
        }
        podcast = host.openFromDashboard(1, Podcast376.class);
    }

    /**
     * Reads the row's laid-out child view, so the row has to be on screen.
     */
    private String rowText(int row, int id) {
        return ((TextView) podcast.getListView().getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsEpisodesAndStreamsOneFromTheContextMenu() {
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], rowText(i, R.id.title_text));
        }

        RoboMenuItem stream = new RoboMenuItem(2);
        // Group 14 streams the row whose index is the item id, here row 2.
        stream.setGroupId(14);
        podcast.onContextItemSelected(stream);
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(2, audio.getTrackIndex());
        assertEquals("Streaming", rowText(2, R.id.status_text));

        // 4500 ms passes the 4000 ms length of row 2 by 500 ms, so playback has ended by the
        // check.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        host.run();
        assertTrue(audio.isIdle());
        assertEquals("Stopped", rowText(2, R.id.status_text));
    }
}
