/*
 * Checks Podcast375's list contents, its refresh, its saved playlist, a failed fetch, opening an
 * episode and sharing one, with each test opening the screen from the dashboard's first cell.
 * setUp reads the title, description and file arrays from resources. The first three rows must
 * match those arrays, and the other four rows must match EXTRAS and numbered addresses on the host
 * that AppHost.serveStandIn starts. Tests that stop that host show two outcomes of opening without
 * it: a playlist saved by an earlier opening is loaded, while with none the list stays empty and a
 * toast shows.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


/**
 * Podcast375 as a user reaches it: from the dashboard's first cell. Its list holds, after three
 * episodes, four playlists on the podcast host (the stand-in), one of each format, expanded by its
 * playlist manager into the episodes they list.
 */
@RunWith(RobolectricTestRunner.class)
public class Podcast375Test {
    /**
     * Titles of rows 3 to 6, the episodes the four playlists expand to, in list order.
     */
    private static final String[] EXTRAS = {"Episode 4: Behind the scenes", "Episode 5: A day at the studio",
            "Episode 6: Listener stories", "Episode 7: Season finale"};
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
        AppHost.serveStandIn();
    }

    /** The three episodes, then those of the M3U, PLS, ASX and XSPF playlists, with their addresses. */
    private void assertEpisodes(Podcast375 podcast) {
        ListView list = podcast.getListView();
        assertEquals(7, list.getCount());
        for (int i = 0; i < 7; i++) {
            AudioItem item = (AudioItem) list.getItemAtPosition(i);
            assertEquals(i < 3 ? titles[i] : EXTRAS[i - 3], item.getTitle());
            // From row 3 on, row i gets episode number i + 1, e.g. row 3 maps to
            // podcast375_episode4.mp3 on port 8375.
            assertEquals(i < 3 ? files[i] : "http://127.0.0.1:8375/podcast375_episode" + (i + 1) + ".mp3", item.getUri());
        }
    }

    @Test
    public void listsTheEpisodesAndHomeGoesBackToTheDashboard() {
        Podcast375 podcast = host.openFromDashboard(0, Podcast375.class);
        assertEpisodes(podcast);
        ListView list = podcast.getListView();
        assertTrue(list.getChildCount() > 0);
        // Only the rows with laid-out child views are checked, since a ListView creates views only
        // for the rows it shows.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title_text);
            assertEquals(((AudioItem) list.getItemAtPosition(i)).getTitle(), title.getText().toString());
        }
        // Both the audio service and the cache service must be bound once the screen is open.
        assertTrue(podcast.serviceBound && podcast.audioCacheBound);

        Shadows.shadowOf(podcast).clickMenuItem(android.R.id.home);
        Intent home = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse the dashboard already in the back stack
        // instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The refresh item's spinner, in the action bar, is on screen. */
    private static boolean showsSpinner(View view) {
        // Matches the exact class, so subclasses of ProgressBar do not count; the loop visits each
        // child of a ViewGroup, and a plain View leaves it at once.
        if (view.getClass() == ProgressBar.class && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsSpinner(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void refreshExpandsTheListAgainWithTheSpinnerShowing() {
        Podcast375 podcast = host.openFromDashboard(0, Podcast375.class);
        Playlist before = podcast.playlist;
        Shadows.shadowOf(podcast).clickMenuItem(R.id.refresh);
        // Idling the looper without host.run lets the refresh start but not finish, so the spinner
        // is caught while it shows; after host.run it must be gone.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsSpinner(podcast.getWindow().getDecorView()));
        host.run();
        assertFalse(showsSpinner(podcast.getWindow().getDecorView()));
        // A different Playlist object shows that the list was expanded again rather than kept.
        assertNotSame(before, podcast.playlist);
        assertEpisodes(podcast);
    }

    @Test
    public void theNextStartLoadsTheSavedPlaylist() {
        host.openFromDashboard(0, Podcast375.class);
        // With the host stopped, the second opening can get its episodes only from what the first
        // one saved, and that saved playlist names Podcast375_Episode as its owner class.
        AppHost.stopStandIn();
        Podcast375 again = host.openFromDashboard(0, Podcast375.class);
        assertEpisodes(again);
        assertEquals(Podcast375_Episode.class.getName(), again.playlist.getOwnerClassName());
    }

    @Test
    public void aPlaylistThatCannotBeFetchedShowsTheMessage() {
        AppHost.stopStandIn();
        Podcast375 podcast = host.openFromDashboard(0, Podcast375.class);
        assertEquals(podcast.getString(R.string.unable_to_expand_playlist), ShadowToast.getTextOfLatestToast());
        assertEquals(0, podcast.getListView().getCount());
    }

    @Test
    public void aTappedEpisodeOpensWithItsTitleAndDescription() {
        Podcast375 podcast = host.openFromDashboard(0, Podcast375.class);
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast375_Episode.class.getName(), intent.getComponent().getClassName());
        // The extra carries the zero-based row, which the episode screen shows from one as 2 of 7.
        assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));

        Podcast375_Episode episode = host.start(Podcast375_Episode.class, intent);
        assertEquals(titles[1], ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
        assertEquals(descriptions[1], ((TextView) episode.findViewById(R.id.description_text)).getText().toString());
        assertEquals("2 of 7", ((TextView) episode.findViewById(R.id.track_text)).getText().toString());
    }

    @Test
    public void shareFromTheContextMenuSendsTheEpisodesText() {
        Podcast375 podcast = host.openFromDashboard(0, Podcast375.class);
        // Item id 2 is the row and group 4 the share action; the text is "Listening to", the
        // title, a space and the file address.
        RoboMenuItem share = new RoboMenuItem(2);
        share.setGroupId(4);
        podcast.onContextItemSelected(share);
        Intent sent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Listening to " + titles[2] + " " + files[2], sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
