/*
 * Checks that a tapped Podcast376 row opens Podcast376_Episode with that row's title, description
 * and position, and that the episode's play and pause buttons drive the AudioService. Before the
 * screen opens, ShadowMediaPlayer is given a length of 3000 ms for row 1's file only, the one this
 * test plays. The looper is then moved 1500 ms, half the length, so the clock reads 0:01 while
 * playback goes on.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Podcast376_Episode opened from a row of Podcast376, then played and paused. */
@RunWith(RobolectricTestRunner.class)
public class Podcast376EpisodeTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowOpensItsEpisodeWhichPlaysAndPauses() throws Exception {
        AppHost host = new AppHost();
        AudioService audio = host.service(AudioService.class);
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        String file = res.getStringArray(R.array.Podcast376_track_files)[1];
        // The data source is keyed by the same file string the player will be given, and it is
        // registered before the dashboard opens the screen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Podcast376 podcast = host.openFromDashboard(1, Podcast376.class);

        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast376_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast376_Episode episode = host.start(Podcast376_Episode.class, intent);
        assertEquals(res.getStringArray(R.array.Podcast376_track_titles)[1], text(episode, R.id.title_text));
        assertEquals(res.getStringArray(R.array.Podcast376_track_descriptions)[1], text(episode, R.id.description_text));
        // The zero-based index 1 is shown from one, out of three rows.
        assertEquals("2 of 3", text(episode, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        host.run();
        // 1500 ms is half of the 3000 ms length, so the episode is still playing when checked.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals("0:01", text(episode, R.id.time_current));
        assertEquals("Streaming", text(episode, R.id.status_text));

        episode.findViewById(R.id.pause).performClick();
        host.run();
        assertTrue(audio.isPaused());
        assertEquals("Paused", text(episode, R.id.status_text));
    }
}
