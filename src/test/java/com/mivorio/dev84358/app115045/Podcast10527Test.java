package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Podcast10527 as a user reaches it: the dashboard's sixteenth cell, its list of three episodes and an
 * episode's screen. The player is told each episode's length (3 s), so no host is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast10527Test {
    private AppHost host;
    private AudioService audio;
    private Podcast10527 podcast;
    private String[] titles;
    private String[] descriptions;

    @Before
    public void openPodcast10527() throws Exception {
        host = new AppHost();
        audio = host.service(AudioService.class);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast10527_track_titles);
        descriptions = res.getStringArray(R.array.Podcast10527_track_descriptions);
        AppHost.setLengths(R.array.Podcast10527_track_files, 3000);
        podcast = host.openFromDashboard(15, Podcast10527.class);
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
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Podcast10527_Episode episode = host.start(Podcast10527_Episode.class, Shadows.shadowOf(podcast).getNextStartedActivity());
        View screen = episode.getWindow().getDecorView();
        assertEquals(titles[1], text(screen, R.id.title_text));
        assertEquals(descriptions[1], text(screen, R.id.description_text));
        assertEquals("2 of 3", text(screen, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        host.run();
        View time = episode.findViewById(R.id.time_current);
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
        pass(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        pass(500);
        assertEquals(View.VISIBLE, time.getVisibility());
    }
}
