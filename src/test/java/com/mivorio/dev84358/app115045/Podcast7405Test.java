/*
 * Checks Podcast7405 from dashboard cell 9. The list test registers artist and year tags for the
 * third file, selects a context item in group 6, waits for the tags dialog to show, and checks its
 * fields. The album field must be hidden because no album tag is registered. The episode test
 * registers a 3000 ms length for the second file, taps that row, plays the episode, then pauses
 * it, checking AudioService and the status text after each step.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Podcast7405 as a user reaches it: from the dashboard's tenth cell. */
@RunWith(RobolectricTestRunner.class)
public class Podcast7405Test {
    private AppHost host;
    private String[] titles;
    private String[] files;
    private Podcast7405 podcast;

    @Before
    public void openFromDashboard() throws Exception {
        host = new AppHost();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        titles = res.getStringArray(R.array.Podcast7405_track_titles);
        files = res.getStringArray(R.array.Podcast7405_track_files);
        // Dashboard index 9 is the tenth cell.
        podcast = host.openFromDashboard(9, Podcast7405.class);
    }

    @Test
    public void listsItsEpisodesAndShowsTheTagsOfOneFromTheContextMenu() throws Exception {
        ListView list = podcast.getListView();
        assertEquals(titles.length, list.getCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title_text);
            assertEquals(titles[i], title.getText().toString());
        }

        // The metadata key is built from files[2] with an empty header map, and it must equal the
        // source the screen hands its retriever for the lookup to return these tags.
        DataSource source = DataSource.toDataSource(files[2], new HashMap<String, String>());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Observers");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2014");
        // Group 6 with item id 2 is expected to open the tag dialog for the third episode.
        RoboMenuItem info = new RoboMenuItem(2);
        info.setGroupId(6);
        podcast.onContextItemSelected(info);
        Dialog dialog = null;
        // The dialog is waited for rather than read at once. Every 20 ms of wall time the main
        // looper is idled and the latest dialog is checked, for up to 10 s. Only a showing dialog
        // that holds a title_text view counts, so a dialog without one is skipped.
        for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != null && shown.isShowing() && shown.findViewById(R.id.title_text) != null) {
                dialog = shown;
            }
        }
        // If no matching dialog appeared within 10 s, dialog is still null and this line fails
        // with a NullPointerException.
        assertEquals(titles[2], ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The Observers", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("2014", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());
        // Album is the one tag left unregistered, so its view must be GONE rather than blank.
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
    }

    @Test
    public void aTappedEpisodeOpensWithItsTextsAndPlaysAndPauses() {
        // This is registered before the tap, with duration 3000 ms and no preparation delay, keyed
        // by files[1].
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[1]), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast7405_Episode.class.getName(), intent.getComponent().getClassName());
        Podcast7405_Episode episode = host.start(Podcast7405_Episode.class, intent);
        assertEquals(titles[1], text(episode, R.id.title_text));
        // The description is compared to a literal, so it breaks if that resource text changes.
        assertEquals("Which planets are up after dark, and where to look for them.", text(episode, R.id.description_text));
        assertEquals("2 of 3", text(episode, R.id.track_text));

        episode.findViewById(R.id.play).performClick();
        host.run();
        AudioService audio = host.service(AudioService.class);
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        assertEquals("Streaming", text(episode, R.id.status_text));

        episode.findViewById(R.id.pause).performClick();
        // Each click is followed by host.run() before isPaused and the status are checked.
        host.run();
        assertTrue(audio.isPaused());
        assertEquals("Paused", text(episode, R.id.status_text));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
