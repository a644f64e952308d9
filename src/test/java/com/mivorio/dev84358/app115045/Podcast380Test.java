/*
 * Checks Podcast380 as reached from dashboard cell 5. The list test matches rows to the title
 * array and shares the third episode through a context item. The episode test sets a media
 * provider that gives every source the same 3 s length, taps the second row, starts the episode
 * screen from the captured intent, and plays it through AudioService. Only titles and files are
 * read from resources; the description is checked against a literal.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Podcast380 as a user reaches it: from the dashboard's sixth cell. */
@RunWith(RobolectricTestRunner.class)
public class Podcast380Test {
    private AppHost host;
    private String[] titles;
    private String[] files;
    private Podcast380 podcast;

    @Before
    public void openFromDashboard() throws Exception {
        host = new AppHost();
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast380_track_titles);
        files = res.getStringArray(R.array.Podcast380_track_files);
        // The screen is opened once in setUp and shared by both tests.
        podcast = host.openFromDashboard(5, Podcast380.class);
    }

    @Test
    public void listsItsEpisodesAndSharesOneFromTheContextMenu() {
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        // Row i matches titles[i] only while every row is laid out, because getChildAt indexes
        // visible children.
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title_text);
            assertEquals(titles[i], title.getText().toString());
        }

        // Group 4 with item id 2 is expected to share the episode at position 2, giving "Listening
        // to " plus titles[2], a space and files[2].
        RoboMenuItem share = new RoboMenuItem(2);
        share.setGroupId(4);
        podcast.onContextItemSelected(share);
        Intent sent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to " + titles[2] + " " + files[2], sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTappedEpisodeOpensWithItsTextsAndItsPlayButtonPlaysIt() {
        // The player is told the episode lasts 3 s, so no host needs to serve it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast380_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast380_Episode episode = host.start(Podcast380_Episode.class, intent);
        assertEquals(titles[1], ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
        // This literal is compared to the displayed text directly, so editing that episode's
        // description resource breaks this check.
        assertEquals("Picking, storing and sharing what the garden gives.",
                ((TextView) episode.findViewById(R.id.description_text)).getText().toString());
        // Row position 1 reads one-based as "2 of 3".
        assertEquals("2 of 3", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());

        episode.findViewById(R.id.play).performClick();
        // host.run() sits between the click and the service checks.
        host.run();
        AudioService audio = host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals("Streaming", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
    }
}
