/*
 * Runs one pair of tests over four podcast screens with the same layout and behaviour, one
 * parameter row per screen. Each row gives a label, the dashboard position, the list and episode
 * activity classes, and the resource ids of titles, descriptions and files. The constructor keeps
 * these and setUp uses them to read the strings, set every file to 3000 ms and open the list. The
 * first test checks the rows and streaming from the list's play button. The second opens the
 * second episode and checks the time view's visibility while playing and after pausing.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Podcast7404, Podcast10526, Podcast10527 and Podcast10528 as a user reaches them: each from its
 * dashboard cell, its list of three episodes and an episode's screen, whose time blinks while
 * paused. The player is told each episode's length (3 s), so no host is needed.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PodcastCopiesTest {
    /**
     * name = "{0}" labels each run with the first field, so a failure names its podcast.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> copies() {
        // Each array's order must match the constructor's parameters. The second field is the
        // position handed to openFromDashboard.
        return Arrays.asList(
                new Object[] {"Podcast7404", 8, Podcast7404.class, Podcast7404_Episode.class, R.array.Podcast7404_track_titles,
                        R.array.Podcast7404_track_descriptions, R.array.Podcast7404_track_files},
                new Object[] {"Podcast10526", 14, Podcast10526.class, Podcast10526_Episode.class, R.array.Podcast10526_track_titles,
                        R.array.Podcast10526_track_descriptions, R.array.Podcast10526_track_files},
                new Object[] {"Podcast10527", 15, Podcast10527.class, Podcast10527_Episode.class, R.array.Podcast10527_track_titles,
                        R.array.Podcast10527_track_descriptions, R.array.Podcast10527_track_files},
                new Object[] {"Podcast10528", 16, Podcast10528.class, Podcast10528_Episode.class, R.array.Podcast10528_track_titles,
                        R.array.Podcast10528_track_descriptions, R.array.Podcast10528_track_files});
    }

    private final int cell;
    /**
     * Bounded by ListActivity, so the tests can call getListView without the concrete class.
     */
    private final Class<? extends ListActivity> listScreen;
    private final Class<? extends Activity> episodeScreen;
    private final int titlesId;
    private final int descriptionsId;
    private final int filesId;
    private AppHost host;
    private AudioService audio;
    private ListActivity podcast;
    private String[] titles;
    private String[] descriptions;

    /**
     * name only feeds the runner's label and is not stored.
     */
    public PodcastCopiesTest(String name, int cell, Class<? extends ListActivity> listScreen,
            Class<? extends Activity> episodeScreen, int titlesId, int descriptionsId, int filesId) {
        this.cell = cell;
        this.listScreen = listScreen;
        this.episodeScreen = episodeScreen;
        this.titlesId = titlesId;
        this.descriptionsId = descriptionsId;
        this.filesId = filesId;
    }

    @Before
    public void openThePodcast() throws Exception {
        host = new AppHost();
        audio = host.service(AudioService.class);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(titlesId);
        descriptions = res.getStringArray(descriptionsId);
        AppHost.setLengths(filesId, 3000);
        // Held as ListActivity. The tests only use list and view lookups, so no cast to the
        // concrete class is needed.
        podcast = host.openFromDashboard(cell, listScreen);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void pass(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.run();
    }

    @Test
    public void theListShowsItsEpisodesAndPlayStreamsTheFirst() {
        ListView list = podcast.getListView();
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(list.getChildAt(i), R.id.title_text));
            assertEquals(descriptions[i], text(list.getChildAt(i), R.id.description_text));
        }

        podcast.findViewById(R.id.play).performClick();
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.getTrackIndex());
        assertEquals("Streaming", text(list.getChildAt(0), R.id.status_text));
    }

    @Test
    public void aRowOpensItsEpisodeWhoseTimeBlinksOnlyWhilePaused() {
        // Position 1 is the second episode, matching titles[1] and "2 of 3".
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Activity episode = host.start(episodeScreen, Shadows.shadowOf(podcast).getNextStartedActivity());
        View screen = episode.getWindow().getDecorView();
        assertEquals(titles[1], text(screen, R.id.title_text));
        assertEquals(descriptions[1], text(screen, R.id.description_text));
        assertEquals("2 of 3", text(screen, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        host.run();
        // Looked up once. The same view is checked after each step below.
        View time = episode.findViewById(R.id.time_current);
        // Four steps of 300 ms while playing. The time must be visible at each step, so it does
        // not blink during playback. The total of 1200 ms then reads as 0:01.
        for (int i = 0; i < 4; i++) {
            pass(300);
            assertEquals(View.VISIBLE, time.getVisibility());
        }
        assertEquals(1, audio.getTrackIndex());
        assertEquals("0:01", text(screen, R.id.time_current));
        assertEquals("Streaming", text(screen, R.id.status_text));

        episode.findViewById(R.id.pause).performClick();
        host.run();
        assertTrue(audio.isPaused());
        assertEquals("Paused", text(screen, R.id.status_text));
        // After the pause the time is hidden at 500 ms and shown again at 1000 ms, so it
        // alternates at least once within a second.
        pass(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        pass(500);
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
