/*
 * Opens Podcast377 from the dashboard's third cell and checks its list, the play button on the
 * list screen, and a tapped episode's own play and pause buttons. The media info provider answers
 * every data source with a 3000 ms length, so no file has to be registered or served. Both tests
 * read state from the one AudioService taken from the host, and each action is followed by
 * host.run() before anything is asserted.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Podcast377 as a user reaches it: from the dashboard's third cell. Its episodes play as 3 s
 * files under Robolectric's MediaPlayer, so no web host is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast377Test {
    private AppHost host;
    private AudioService audio;
    private Podcast377 podcast;
    private String[] titles;

    @Before
    public void openPodcast377() throws Exception {
        host = new AppHost();
        // Set before the screen opens, so whatever URI the player is given, it is known as 3000 ms
        // long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        audio = host.service(AudioService.class);
        titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Podcast377_track_titles);
        podcast = host.openFromDashboard(2, Podcast377.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsTheEpisodesAndPlayStreamsTheFirst() {
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            // getChildAt(i) must find a laid-out view for every row, so each title has to be on
            // screen.
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }

        // On a fresh opening the play button on the list screen starts index 0, and that row's
        // status reads Streaming.
        podcast.findViewById(R.id.play).performClick();
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.getTrackIndex());
        assertEquals("Streaming", ((TextView) list.getChildAt(0).findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void aTappedEpisodeShowsItselfAndItsButtonsPlayAndPause() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        // The tapped row goes out as TRACK_INDEX 1, which the episode screen shows as 2 of 3.
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
        Podcast377_Episode episode = host.start(Podcast377_Episode.class, intent);
        assertEquals(titles[1], text(episode, R.id.title_text));
        assertEquals(res.getStringArray(R.array.Podcast377_track_descriptions)[1], text(episode, R.id.description_text));
        assertEquals("2 of 3", text(episode, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals("Streaming", text(episode, R.id.status_text));

        // Pause leaves the track loaded, so the service reports paused rather than idle and the
        // status reads Paused.
        episode.findViewById(R.id.pause).performClick();
        host.run();
        assertTrue(audio.isPaused());
        assertEquals("Paused", text(episode, R.id.status_text));
    }
}
