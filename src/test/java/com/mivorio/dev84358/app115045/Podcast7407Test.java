/*
 * Checks Podcast7407 from dashboard cell 11. One test checks the rows against the title array,
 * both bound flags, and a context-menu share of the third episode. The other taps the second row,
 * starts the episode screen from the captured intent, and plays it. Before the play click it
 * registers a 3000 ms length for that file with the media provider. Each test opens its own
 * screen, and setUp reads the three parallel resource arrays that give the expected texts.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.shadows.util.DataSource;

/** Podcast7407 as a user reaches it: from the dashboard's twelfth cell (cell 11). */
@RunWith(RobolectricTestRunner.class)
public class Podcast7407Test {
    private AppHost host;
    private String[] titles;
    private String[] descriptions;
    private String[] files;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast7407_track_titles);
        descriptions = res.getStringArray(R.array.Podcast7407_track_descriptions);
        files = res.getStringArray(R.array.Podcast7407_track_files);
    }

    @Test
    public void theListShowsItsEpisodesAndSharesOneFromTheContextMenu() {
        // Index 11 is zero-based, the twelfth cell.
        Podcast7407 podcast = host.openFromDashboard(11, Podcast7407.class);
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        // getChildAt indexes laid-out rows, so this comparison holds only while every row is
        // visible and unscrolled.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText().toString());
        }
        // The flags are read directly, so they must stay non-private fields in this package.
        assertTrue(podcast.serviceBound && podcast.cacheBound);

        // The assertions expect group 4 to mean share and item id 2 to pick the third episode.
        RoboMenuItem share = new RoboMenuItem(2);
        share.setGroupId(4);
        podcast.onContextItemSelected(share);
        Intent sent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The expected text joins "Listening to ", titles[2], one space and files[2].
        assertEquals("Listening to " + titles[2] + " " + files[2], sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTappedEpisodeOpensWithItsTextAndItsPlayButtonStreamsIt() {
        Podcast7407 podcast = host.openFromDashboard(11, Podcast7407.class);
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast7407_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast7407_Episode episode = host.start(Podcast7407_Episode.class, intent);
        assertEquals(titles[1], ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[1], ((TextView) episode.findViewById(R.id.description_text)).getText().toString());
        // Position 1 is shown one-based: "2 of 3".
        assertEquals("2 of 3", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());

        // Played without the stand-in host: the player is told the episode's length.
        ShadowMediaPlayer.setMediaInfoProvider(ShadowMediaPlayer::getMediaInfo);
        // Duration 3000 ms and no preparation delay, keyed by files[1]; both lines run before the
        // play click.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[1]), new ShadowMediaPlayer.MediaInfo(3000, 0));
        episode.findViewById(R.id.play).performClick();
        // host.run() sits between the click and the service and view checks.
        host.run();
        AudioService audio = host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals("Streaming", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
        // Once streaming, the pause button must be visible.
        assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
    }
}
