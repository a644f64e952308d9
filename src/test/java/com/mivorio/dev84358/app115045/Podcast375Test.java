package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

/** Podcast375 as a user reaches it: from the dashboard's first cell. */
@RunWith(RobolectricTestRunner.class)
public class Podcast375Test {
    private AppHost host;
    private String[] titles;
    private String[] descriptions;
    private String[] files;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast375_track_titles);
        descriptions = res.getStringArray(R.array.Podcast375_track_descriptions);
        files = res.getStringArray(R.array.Podcast375_track_files);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        host.run();
        return activity;
    }

    private Podcast375 openFromDashboard() {
        Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        Intent intent = Shadows.shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Podcast375.class.getName(), intent.getComponent().getClassName());
        return start(Podcast375.class, intent);
    }

    @Test
    public void listsTheEpisodesAndHomeGoesBackToTheDashboard() {
        Podcast375 podcast = openFromDashboard();
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title_text);
            assertEquals(titles[i], title.getText().toString());
        }
        assertTrue(podcast.serviceBound && podcast.audioCacheBound);

        Shadows.shadowOf(podcast).clickMenuItem(android.R.id.home);
        Intent home = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aTappedEpisodeOpensWithItsTitleAndDescription() {
        Podcast375 podcast = openFromDashboard();
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast375_Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));

        Podcast375_Episode episode = start(Podcast375_Episode.class, intent);
        assertEquals(titles[1], ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[1], ((TextView) episode.findViewById(R.id.description_text)).getText().toString());
        assertEquals("2 of 3", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());
    }

    @Test
    public void shareFromTheContextMenuSendsTheEpisodesText() {
        Podcast375 podcast = openFromDashboard();
        RoboMenuItem share = new RoboMenuItem(2);
        share.setGroupId(4);
        podcast.onContextItemSelected(share);
        Intent sent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Listening to " + titles[2] + " " + files[2], sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
