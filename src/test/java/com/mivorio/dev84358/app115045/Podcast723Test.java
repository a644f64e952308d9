/*
 * Checks Podcast723 from dashboard cell 7. Its list rows are backed by AudioItem objects whose
 * URIs must equal the file strings. Both service flags must be set once the screen opens, and a
 * context item with id 1 shares the second episode. The episode test calls AppHost.serveStandIn
 * before tapping a row, then plays that episode and checks AudioService and the status text.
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

/** Podcast723 as a user reaches it: from the dashboard's eighth cell (index 7). */
@RunWith(RobolectricTestRunner.class)
public class Podcast723Test {
    private AppHost host;
    private String[] titles;
    private String[] descriptions;
    private String[] files;
    private Podcast723 podcast;

    @Before
    public void openFromDashboard() throws Exception {
        host = new AppHost();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast723_track_titles);
        descriptions = res.getStringArray(R.array.Podcast723_track_descriptions);
        files = res.getStringArray(R.array.Podcast723_track_files);
        // The screen opens in setUp, after the arrays are loaded, and both tests share it.
        podcast = host.openFromDashboard(7, Podcast723.class);
    }

    @Test
    public void listsTheEpisodesAndSharesOneFromTheContextMenu() {
        ListView list = podcast.getListView();
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            // The adapter item at position i is cast to AudioItem, so the list must keep AudioItem
            // as its item type, and its URI must equal files[i].
            assertEquals(files[i], ((AudioItem) list.getItemAtPosition(i)).getUri());
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title_text);
            assertEquals(titles[i], title.getText().toString());
        }
        // These flags are read as fields, so they must remain accessible from this package.
        assertTrue(podcast.serviceBound && podcast.audioCacheBound);

        // Unlike the other podcasts' tests, item id 1 is used here, so the share must name
        // titles[1] and files[1].
        RoboMenuItem share = new RoboMenuItem(1);
        share.setGroupId(4);
        podcast.onContextItemSelected(share);
        Intent sent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to " + titles[1] + " " + files[1], sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTappedEpisodeOpensWithItsTextsAndItsPlayButtonStreamsIt() throws Exception {
        // This is called before the tap, so whatever it sets up is in place when play is pressed.
        AppHost.serveStandIn();
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        // The tapped position is passed as TRACK_INDEX, and -1 marks a missing extra.
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
        Podcast723_Episode episode = host.start(Podcast723_Episode.class, intent);
        assertEquals(titles[1], ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[1], ((TextView) episode.findViewById(R.id.description_text)).getText().toString());
        // Index 1 shows as "2 of 3".
        assertEquals("2 of 3", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());

        episode.findViewById(R.id.play).performClick();
        // host.run() comes between the play click and every check on AudioService.
        host.run();
        AudioService audio = host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals("Streaming", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
    }
}
