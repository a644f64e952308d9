/*
 * Checks Podcast379 on the list screen and the episode screen, with every episode given a 3000 ms
 * length before the screen opens. setUp fetches the AudioService from the host before opening the
 * podcast, so the tests can check play state from the list, from an episode, and across a pause. A
 * third test cycles the repeat box and reads the stored mode back after each click.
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
import org.robolectric.shadows.ShadowToast;

/** Podcast379 as a user reaches it: from the dashboard's fifth cell. Its episodes play for 3 s. */
@RunWith(RobolectricTestRunner.class)
public class Podcast379Test {
    private AppHost host;
    private AudioService audio;
    private String[] titles;
    private String[] descriptions;
    private Podcast379 podcast;

    @Before
    public void openPodcast379() throws Exception {
        host = new AppHost();
        // The service reference is taken once and shared by both playing tests.
        audio = host.service(AudioService.class);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast379_track_titles);
        descriptions = res.getStringArray(R.array.Podcast379_track_descriptions);
        // This runs before openFromDashboard and takes the file array's resource id, not its
        // strings, so lengths are in place before any play click.
        AppHost.setLengths(R.array.Podcast379_track_files, 3000);
        // Dashboard index 4 is the fifth cell.
        podcast = host.openFromDashboard(4, Podcast379.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsEpisodesAndPlayStreamsTheFirst() {
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }
        // The list screen has its own play button, and it starts track 0, the first row.
        podcast.findViewById(R.id.play).performClick();
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.getTrackIndex());
        // On this screen the status shows inside row 0, not in a separate view.
        assertEquals("Streaming", ((TextView) list.getChildAt(0).findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void aTappedEpisodeOpensAndPlaysThenPauses() {
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        // The tapped position travels as the int extra TRACK_INDEX; the -1 default would only
        // appear if the extra were missing.
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
        Podcast379_Episode episode = host.start(Podcast379_Episode.class, intent);
        assertEquals(titles[1], text(episode, R.id.title_text));
        assertEquals(descriptions[1], text(episode, R.id.description_text));
        assertEquals("2 of 3", text(episode, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        host.run();
        // Advancing the main looper by 1500 ms and running the host again moves playback into its
        // second second. The clock must then read "0:01", so 1.5 s is not shown as 0:02.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.run();
        assertEquals(1, audio.getTrackIndex());
        assertEquals("0:01", text(episode, R.id.time_current));
        assertEquals("Streaming", text(episode, R.id.status_text));
        episode.findViewById(R.id.pause).performClick();
        host.run();
        assertTrue(audio.isPaused());
        assertEquals("Paused", text(episode, R.id.status_text));
    }

    @Test
    public void theRepeatBoxCyclesOneThenAllThenOff() {
        String[] expected = {"Repeating the current episode", "Repeating all episodes", "Repeat is off"};
        RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
        // Three clicks must give ONE_TRACK, ALL_TRACKS, then OFF, so the test depends on the mode
        // stored before the first click. Each click must both show its toast and store the new
        // mode, and RepeatMode.stored reads it back from the activity.
        for (int i = 0; i < 3; i++) {
            podcast.findViewById(R.id.indicator_repeat_box).performClick();
            assertEquals(expected[i], ShadowToast.getTextOfLatestToast());
            assertEquals(modes[i], RepeatMode.stored(podcast));
        }
    }
}
