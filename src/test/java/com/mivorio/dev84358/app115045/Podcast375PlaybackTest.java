/*
 * Drives Podcast375's playback controls under Robolectric and checks the AudioService, the row
 * text and the episode screen that follow from them. Each test starts from openPodcast375, which
 * calls AppHost.serveStandIn, takes the AudioService from the host and opens the screen from the
 * dashboard's first cell. The helpers each end with host.run(), so work an action queued has run
 * before a test asserts. pass also moves the main looper's clock forward, and that is how playback
 * time advances. A test's steps share one AudioService, so its state after one step is the input
 * of the next.
 */
package com.mivorio.dev84358.app115045;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Playing Podcast375's episodes (2 to 4 s long as the stand-in host serves them; the last is the seventh). */
@RunWith(RobolectricTestRunner.class)
public class Podcast375PlaybackTest {
    private AppHost host;
    private Podcast375 podcast;
    private AudioService audio;

    @Before
    public void openPodcast375() throws Exception {
        // Serving comes before the screen opens, because opening it fetches and expands its
        // playlists (Podcast375Test shows the failure when nothing is served).
        AppHost.serveStandIn();
        host = new AppHost();
        audio = host.service(AudioService.class);
        podcast = host.openFromDashboard(0, Podcast375.class);
    }

    private void tap(int id) {
        podcast.findViewById(id).performClick();
        host.run();
    }

    /**
     * Builds the item Android would pass and calls the handler directly: the item id is the list
     * row and the group id selects the action, e.g. context(2, 14) streams row 2.
     */
    private void context(int row, int group) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        podcast.onContextItemSelected(item);
        host.run();
    }

    private void menu(int id) {
        Shadows.shadowOf(podcast).clickMenuItem(id);
        host.run();
    }

    /**
     * Runs every post due within millis on the main looper's clock, e.g. pass(1500) after play
     * gives a position of at least 1000 ms and a clock text of 0:01.
     */
    private void pass(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.run();
    }

    /**
     * Reads the row's laid-out child view, so the row must be on screen for getChildAt to return
     * it.
     */
    private String rowStatus(int row) {
        return ((TextView) podcast.getListView().getChildAt(row).findViewById(R.id.status_text)).getText().toString();
    }

    @Test
    public void thePlayButtonPlaysTheCurrentEpisodeAndTheRowSaysSo() {
        tap(R.id.play);
        assertTrue(audio.isPlaying());
        assertEquals(0, audio.getTrackIndex());
        assertEquals("Streaming", rowStatus(0));
    }

    @Test
    public void aRowOpenedThenPlayedFollowsThePlayersTimeAndSeekBar() {
        Shadows.shadowOf(podcast.getListView()).performItemClick(1);
        // The item click only records the intent to start Podcast375_Episode; host.start builds
        // that activity from the captured intent.
        Podcast375_Episode episode = host.start(Podcast375_Episode.class, Shadows.shadowOf(podcast).getNextStartedActivity());
        episode.findViewById(R.id.play).performClick();
        host.run();
        pass(1500);
        assertTrue(audio.isPlaying());
        assertEquals(1, audio.getTrackIndex());
        // 1500 ms of play shows as 0:01, with the part of a second dropped.
        assertEquals("0:01", ((TextView) episode.findViewById(R.id.time_current)).getText().toString());
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        // The bar's range is the episode's duration in milliseconds, so progress and position
        // share one unit.
        assertEquals(audio.getDuration(), bar.getMax());
        assertTrue(bar.getProgress() >= 1000);
        assertEquals("Streaming", ((TextView) episode.findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void contextStreamPlaysThatRow() {
        context(2, 14);
        assertTrue(audio.isPlaying());
        assertEquals(2, audio.getTrackIndex());
    }

    @Test
    public void pauseThenStopFromTheMenuAndTheContextMenu() {
        tap(R.id.play);
        tap(R.id.pause);
        assertTrue(audio.isPaused());
        assertEquals("Paused", rowStatus(0));
        tap(R.id.play);
        menu(R.id.stop);
        assertTrue(audio.isIdle());
        // The player is already idle after the menu stop, so the actions of context groups 15 and
        // 17 reach an idle player and must leave it idle, with the row reading Stopped.
        context(0, 15);
        context(0, 17);
        assertTrue(audio.isIdle());
        assertEquals("Stopped", rowStatus(0));
    }

    @Test
    public void nextAndPreviousMoveThePlayerOrOnlyTheCursor() {
        // With nothing playing, next moves only the playlist's current index; once playing, next
        // and prev change the playing track and it keeps playing.
        tap(R.id.next);
        assertFalse(audio.isPlaying());
        assertEquals(1, podcast.playlist.getCurrentIndex());
        tap(R.id.play);
        assertEquals(1, audio.getTrackIndex());
        tap(R.id.next);
        assertEquals(2, audio.getTrackIndex());
        tap(R.id.prev);
        assertEquals(1, audio.getTrackIndex());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void rewindGoesBackToTheStartAndForgetsTheSavedPosition() {
        tap(R.id.play);
        pass(1200);
        // After 1200 ms of play, rewind (group 18) must put the position under 100 ms and reset
        // the cache's saved progress for episode 0's URI to 0.
        context(0, 18);
        assertTrue(audio.getPosition() < 100);
        assertEquals(0, podcast.audioCacheService.getProgress(podcast.playlist.getUriAt(0)));
    }

    @Test
    public void theEpisodesSeekBarMovesThePlayer() {
        Shadows.shadowOf(podcast.getListView()).performItemClick(2);
        Podcast375_Episode episode = host.start(Podcast375_Episode.class, Shadows.shadowOf(podcast).getNextStartedActivity());
        episode.findViewById(R.id.play).performClick();
        host.run();
        SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        // Drives the listener as a drag would: start, a change flagged as from the user, then
        // stop, and after host.run the player must be exactly at 2500 ms.
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, 2500, true);
        listener.onStopTrackingTouch(bar);
        host.run();
        assertEquals(2500, audio.getPosition());
    }

    @Test
    public void repeatAllWrapsToTheFirstEpisodeAndTheRepeatBoxCyclesOffThenOne() {
        menu(R.id.repeat_mode_all);
        // The repeat mode is kept in the shared preferences named after SoundBoardActivity, under
        // REPEAT_MODE.
        assertEquals("ALL_TRACKS", podcast.getSharedPreferences("com.mivorio.dev84358.app115045.SoundBoardActivity",
                Context.MODE_PRIVATE).getString("REPEAT_MODE", null));
        // Starting index 6, the seventh and last, and passing 4000 ms runs it to its end; with
        // ALL_TRACKS, playback wraps to index 0 and keeps playing.
        context(6, 14);
        pass(4000);
        assertEquals(0, audio.getTrackIndex());
        assertTrue(audio.isPlaying());

        // Each tap moves the mode one step, ALL_TRACKS to OFF and then OFF to ONE_TRACK, with a
        // toast for each.
        tap(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.OFF, podcast.playlist.getRepeatMode());
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        tap(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ONE_TRACK, podcast.playlist.getRepeatMode());
        assertEquals("Repeating the current episode", ShadowToast.getTextOfLatestToast());
        pass(2500);
        assertEquals(0, audio.getTrackIndex());
        assertTrue(audio.isPlaying());
    }

    @Test
    public void withRepeatOffPlaybackStopsAfterTheLastEpisode() {
        // No repeat mode is chosen here, so the end of index 6 leaves the player idle on that
        // index rather than wrapping.
        context(6, 14);
        pass(4000);
        assertTrue(audio.isIdle());
        assertEquals(6, audio.getTrackIndex());
    }

    @Test
    public void goToCurrentTrackOpensThePlayingEpisode() {
        context(2, 14);
        // The menu opens the episode screen for the track that is playing, passing its index as
        // TRACK_INDEX.
        menu(R.id.goto_current_track);
        Intent intent = Shadows.shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast375_Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
    }

    @Test
    public void anUnreachableEpisodeShowsTheErrorText() {
        // A provider that returns null gives ShadowMediaPlayer no media info for any source, so
        // play fails and the title view shows the error text.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        tap(R.id.play);
        assertFalse(audio.isPlaying());
        assertEquals("Unable to play the audio file.",
                ((TextView) podcast.findViewById(R.id.track_title)).getText().toString());
    }
}
