/*
 * Checks Podcast7406 from dashboard cell 10 with every episode given 3000 ms before the screen
 * opens. One test streams the third episode straight from a context item and reads its status from
 * that row. The other opens the second episode, plays it for 1500 ms of looper time, checks the
 * clock, and pauses. setUp fetches the AudioService first, and both tests read play state from it.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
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

/** Podcast7406 as a user reaches it: from the dashboard's eleventh cell. Its episodes play for 3 s. */
@RunWith(RobolectricTestRunner.class)
public class Podcast7406Test {
    private AppHost host;
    private AudioService audio;
    private String[] titles;
    private String[] descriptions;
    private Podcast7406 podcast;

    @Before
    public void openPodcast7406() throws Exception {
        host = new AppHost();
        audio = host.service(AudioService.class);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast7406_track_titles);
        descriptions = res.getStringArray(R.array.Podcast7406_track_descriptions);
        // Lengths are set before the screen opens, from the file array's resource id, so every
        // episode has a duration before any play.
        AppHost.setLengths(R.array.Podcast7406_track_files, 3000);
        podcast = host.openFromDashboard(10, Podcast7406.class);
    }

    /**
     * It takes a View, so it serves both list rows and the episode's decor view.
     */
    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsEpisodesAndStreamsOneFromTheContextMenu() {
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.title_text));
        }

        // Group 14 with item id 2 is expected to start streaming the episode at position 2
        // directly, with no episode screen in between.
        RoboMenuItem stream = new RoboMenuItem(2);
        stream.setGroupId(14);
        podcast.onContextItemSelected(stream);
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(2, audio.getTrackIndex());
        // Status shows in the played row, so row 2 must read "Streaming" while getChildAt(2) is
        // still laid out.
        assertEquals("Streaming", text(list.getChildAt(2), R.id.status_text));
    }

    @Test
    public void aTappedEpisodeOpensAndPlaysThenPauses() {
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
        Podcast7406_Episode episode = host.start(Podcast7406_Episode.class, intent);
        // The texts are read through the window's decor view, which holds the whole content tree
        // of the episode screen.
        android.view.View screen = episode.getWindow().getDecorView();
        assertEquals(titles[1], text(screen, R.id.title_text));
        assertEquals(descriptions[1], text(screen, R.id.description_text));
        assertEquals("2 of 3", text(screen, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        host.run();
        // After 1500 ms of main-looper time and another host.run(), the clock must show "0:01"
        // rather than rounding 1.5 s up.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.run();
        assertEquals(1, audio.getTrackIndex());
        assertEquals("0:01", text(screen, R.id.time_current));
        assertEquals("Streaming", text(screen, R.id.status_text));
        episode.findViewById(R.id.pause).performClick();
        // The pause click is run through the host before isPaused is checked.
        host.run();
        assertTrue(audio.isPaused());
        assertEquals("Paused", text(screen, R.id.status_text));
    }
}
