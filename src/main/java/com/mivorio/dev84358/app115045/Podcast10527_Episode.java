/*
 * An activity that shows one episode of the current podcast playlist and drives its playback and
 * offline caching. onStart takes the playlist from the playlist manager, shows the track at
 * trackIndex or from the intent's TRACK_INDEX, binds the audio and cache services and registers
 * three broadcast receivers. onStop saves the cache file, unbinds, unregisters and drops cached
 * views, so services and receivers are held only between those calls. The receivers call back into
 * package-private fields and static helpers to update the status label, seek bar, play and pause
 * buttons and menus. Play requests go through playWith, which plays local, live or cached files,
 * streams remote ones in stream mode, and otherwise may start a download.
 */
package com.mivorio.dev84358.app115045;

import com.actionbarsherlock.widget.ShareActionProvider;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast10527_Episode extends SherlockActivity {
    /**
     * Gates the download entries of the context menu and the options-menu preparation. It is
     * private and static, so it is shared by every instance of this activity.
     */
    private static boolean downloadsAllowed = true;
    private static ThemeHelper resourceResolver = new ThemeHelper();
    /**
     * Cleared in onStop. Code paths test it for null before use, and several fall back to sending
     * an intent to AudioCacheService when it is absent.
     */
    AudioCacheService cacheService;
    private Podcast10527_Episode$AudioCacheServiceReceiver cacheReceiver;
    boolean seeking;
    Playlist playlist;
    private MenuItem gotoMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem cancelDownloadMenuItem;
    private MenuItem deleteMenuItem;
    /**
     * The download bar is found lazily by several helpers and receivers. It stays cached across
     * onStop, unlike statusText and seekBar.
     */
    ProgressBar downloadProgress;
    SeekBar seekBar;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    private ImageView artImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttons;
    /**
     * Bound and binding together stop onStart and startAudio from binding twice. onStop unbinds
     * when either flag is set, then clears both.
     */
    boolean audioServiceBound;
    private boolean audioServiceBinding;
    AudioService audioService;
    private Podcast10527_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast10527_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    boolean cacheServiceBound;
    /** The blink toggle of the current time while paused. */
    boolean blinkVisible;
    private boolean cacheServiceBinding;
    /**
     * Stays -1 until onCreate looks it up. A negative result makes the action bar use the app name
     * instead of an activity title.
     */
    int activityIndex = -1;
    /**
     * -1 means no track has been shown. showTrack sets it, onSaveInstanceState saves it under
     * "Track", and onCreate reads it back.
     */
    int trackIndex = -1;
    private boolean share_enabled = false;
    /**
     * Reloaded from preferences on every onStart. It is the mode used by the plain play context
     * item (id 15).
     */
    PlayMode AudioPlayButtonMode = PlayMode.STREAM;
    final Handler handler = new Handler();
    private EpisodePlayClickListener2 playClickListener2 = new EpisodePlayClickListener2(this, (byte) 0);
    private EpisodeControlClickListener pauseClickListener2 = new EpisodeControlClickListener(this, (byte) 0);
    private ServiceConnection audioServiceConnection = new EpisodeServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new EpisodeCacheConnection2(this);
    /**
     * Started by stopLoading when playback pauses, and stopped by startLoading and onDestroy.
     */
    private RepeatingTask timeBlinker = new RepeatingTask(new EpisodeBlinkRunnable2(this));
    /**
     * updateSeekBar posts this runnable to the seek bar with a delay of 1000 ms while the audio
     * service reports playing.
     */
    Runnable seekBarUpdater = new EpisodeProgressRunnable(this);

    /**
     * Returns the cached seek bar or looks it up again after onStop has cleared it. It returns
     * null when the layout lacks R.id.seekbar.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        return this.seekBar;
    }

    /**
     * Prefers the cache service's status and uses the default only when that status is NONE or no
     * cache service is bound. For example, DOWNLOADED stays DOWNLOADED, while NONE with default
     * PLAYING gives PLAYING.
     */
    final CacheStatus resolveStatus(String uri, CacheStatus default_) {
        CacheStatus status = CacheStatus.NONE;
        if (this.cacheService != null) {
            status = this.cacheService.getStatus(uri);
        }
        if (status == CacheStatus.NONE) {
            status = default_;
        }
        return status;
    }

    /**
     * Shows track index; nothing happens without a playlist or an item at index. trackIndex is set first
     * because refreshStatus, restoreCachedPosition, the menu updates and the state block below all
     * reach the file through trackIndex.
     */
    private void showTrack(int index) {
        // A null playlist or a null item at index leaves every view and trackIndex unchanged.
        if (this.playlist != null) {
            AudioItem track = this.playlist.getItem(index);
            if (track != null) {
                this.trackIndex = index;
                String title = track.getTitle();
                String desc = track.getDescription();
                String date = "";
                if (track.getDate() != null && track.getDate().length() > 0) {
                    Date dtDate = DateParser.parse(track.getDate());
                    Date currentDate = new Date();
                    if (dtDate != null) {
                        // A minimum resolution of 60000 ms means the relative span is not finer
                        // than minutes. An unparsable date is shown as its raw text instead.
                        date = DateUtils.getRelativeTimeSpanString(dtDate.getTime(), currentDate.getTime(), 60000, 327680).toString();
                    } else {
                        date = track.getDate();
                    }
                }
                String trackLabel = "";
                TextView tv = (TextView) this.findViewById(R.id.title_text);
                if (tv != null) {
                    tv.setText(title);
                }
                tv = (TextView) this.findViewById(R.id.track_text);
                if (this.trackIndex != -1 && this.playlist != null) {
                    // The label is 1-based: trackIndex 0 in a 12-item playlist is formatted with
                    // the values 1 and 12.
                    trackLabel = this.getString(R.string.x_of_y, (Object) (this.trackIndex + 1), (Object) this.playlist.size());
                    if (tv != null) {
                        tv.setText(trackLabel);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
                tv = (TextView) this.findViewById(R.id.date_text);
                if (date != null && date.length() > 0) {
                    if (tv != null) {
                        tv.setText(date);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
                tv = (TextView) this.findViewById(R.id.description_text);
                if (tv != null) {
                    // A null description shows the no_description string instead of leaving the
                    // previous track's text.
                    if (desc != null) {
                        tv.setText(desc);
                    } else {
                        tv.setText(this.getString(R.string.no_description));
                    }
                }
                String artist = "";
                TextView tvArtstHeading = (TextView) this.findViewById(R.id.artist_heading);
                View vwArtistLine = this.findViewById(R.id.artist_line);
                TextView tvArtist = (TextView) this.findViewById(R.id.artist_text);
                if (artist.length() > 0) {
                    if (tvArtstHeading != null) {
                        tvArtstHeading.setVisibility(View.VISIBLE);
                    }
                    if (vwArtistLine != null) {
                        vwArtistLine.setVisibility(View.VISIBLE);
                    }
                    if (tvArtist != null) {
                        tvArtist.setText(artist);
                        tvArtist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tvArtstHeading != null) {
                        tvArtstHeading.setVisibility(View.GONE);
                    }
                    if (vwArtistLine != null) {
                        vwArtistLine.setVisibility(View.GONE);
                    }
                    if (tvArtist != null) {
                        tvArtist.setVisibility(View.GONE);
                    }
                }

                // Both calls key on the track URI, so the status label and the saved position
                // follow the newly selected track.
                this.refreshStatus(track.getUri());
                this.restoreCachedPosition(track.getUri());

                // Duration is in seconds here: it is formatted with formatSeconds and multiplied
                // by 1000 for the seek bar, which uses milliseconds. For example, 1800 gives a max
                // of 1800000. A duration of 0 or less leaves the previous total and max in place.
                if (track.getDuration() > 0) {
                    this.showTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
                    if (this.getSeekBar() != null) {
                        this.seekBar.setMax(track.getDuration() * 1000);
                    }
                }
                // Both menu updates call invalidateOptionsMenu only when an item's visibility
                // actually changes.
                this.updateGotoMenu();
                this.updateMenuItems();

                // show a current state
                if (this.audioService != null) {
                    // Buttons follow isPlaying even when the service is on another track. This
                    // block otherwise matches applyPlaybackState.
                    this.updatePlayPauseButtons(this.audioService.isPlaying());
                    PlaybackState state = this.audioService.getPlayerState();
                    if (state == PlaybackState.Playing) {
                        this.updateSeekBar();
                        this.startLoading();
                        // A playing track shows the cache status when one is recorded, for example
                        // STREAMING, and PLAYING otherwise.
                        this.lbl_status(this.resolveStatus(this.getCurrentFileUrl(), CacheStatus.PLAYING));
                    } else if (state == PlaybackState.Paused) {
                        this.stopLoading();
                        this.lbl_status(CacheStatus.PAUSED);
                    } else if (state == PlaybackState.Stopped) {
                        this.resetProgress();
                        this.startLoading();
                        this.lbl_status(this.resolveStatus(this.getCurrentFileUrl(), CacheStatus.STOPPED));
                    } else if (state == PlaybackState.Preparing) {
                        this.startLoading();
                        if (this.playlist != null) {
                            AudioItem item = this.playlist.getItem(this.trackIndex);
                            if (item != null && item.isRemote()) {
                                // The buffering text appears only for a remote item that is not
                                // yet cached. A local or cached file keeps whatever label was set
                                // before.
                                if (this.cacheService == null || !this.cacheService.isCached(item.getUri())) {
                                    this.lbl_statusText(this.getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                // The analytics category embeds the activity title for activityIndex, and the
                // event label is the track title.
                Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, this.activityIndex) + ")",
                        "Show Track", title);
            }
        }
    }

    /**
     * The service is started before binding, so it keeps running after onStop unbinds. When a
     * binding already exists, only the seek bar is refreshed, because no new binding is made.
     */
    private void startAudio(Intent intent) {
        this.startService(intent);
        if (!this.audioServiceBound) {
            this.audioServiceBinding = true;
            this.bindService(intent, this.audioServiceConnection, 1);
        } else {
            this.updateSeekBar();
        }
    }

    /**
     * Skips ids already in the menu, so repeated checks for the same action (pause and stop appear
     * in two branches) add each entry once.
     */
    private static void addMenuItem(ContextMenu menu, int id, int nameRes) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, nameRes);
        }
    }

    /**
     * The static helpers below let the receivers and other classes in this package reach private
     * methods and shared logic of the episode.
     */
    static void showEpisodeTrack(Podcast10527_Episode episode, int index) {
        episode.showTrack(index);
    }

    /**
     * The bar is shown while progress is below max and hidden once they meet. For example, 50 of
     * 100 is visible and 100 of 100 is hidden.
     */
    static void updateDownloadProgress(Podcast10527_Episode episode, int progress, int max) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setMax(max);
            episode.downloadProgress.setProgress(progress);
            episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
        }
    }

    static void startEpisodeAudio(Podcast10527_Episode episode, Intent intent) {
        episode.startAudio(intent);
    }

    /**
     * Maps a player state onto the screen. Playing refreshes the seek bar, stops the blinking and
     * shows the cache status or PLAYING. Paused starts the blinking and shows PAUSED. Stopped
     * resets the progress to 0:00. Preparing shows buffering only for a remote, uncached item.
     * Other states change only the buttons.
     */
    static void applyPlaybackState(Podcast10527_Episode episode, PlaybackState state) {
        episode.updatePlayPauseButtons(state == PlaybackState.Playing);
        if (state == PlaybackState.Playing) {
            episode.updateSeekBar();
            episode.startLoading();
            episode.lbl_status(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.PLAYING));
        } else if (state == PlaybackState.Paused) {
            episode.stopLoading();
            episode.lbl_status(CacheStatus.PAUSED);
        } else if (state == PlaybackState.Stopped) {
            episode.resetProgress();
            episode.startLoading();
            episode.lbl_status(episode.resolveStatus(episode.getCurrentFileUrl(), CacheStatus.STOPPED));
        } else if (state == PlaybackState.Preparing) {
            episode.startLoading();
            if (episode.playlist != null) {
                AudioItem item = episode.playlist.getItem(episode.trackIndex);
                if (item != null && item.isRemote()
                        && (episode.cacheService == null || !episode.cacheService.isCached(item.getUri()))) {
                    episode.lbl_statusText(episode.getString(R.string.buffering));
                }
            }
        }
    }

    static void setEpisodeStatus(Podcast10527_Episode episode, CacheStatus status) {
        episode.lbl_status(status);
    }

    static void playEpisodeWith(Podcast10527_Episode episode, PlayMode mode) {
        episode.playWith(mode);
    }

    /**
     * Nothing is written without a URI, cache service and playlist. A position is stored with the
     * status only when the audio service is bound and does not report -1, so a position of 0 is
     * still saved.
     */
    static void updateCacheStatus(Podcast10527_Episode episode, String uri, CacheStatus status) {
        if (uri != null && episode.cacheService != null && episode.playlist != null) {
            int pos;
            if (episode.audioService != null) {
                pos = episode.audioService.getPosition();
            } else {
                pos = -1;
            }
            if (pos != -1) {
                episode.cacheService.setProgressAndStatus(uri, pos, status);
            } else {
                episode.cacheService.setStatus(uri, status);
            }
        }
    }

    /**
     * STOPPED and READY clear the label rather than showing text. Every other status uses its own
     * getLabel text.
     */
    private void lbl_status(CacheStatus status) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            if (status == CacheStatus.STOPPED || status == CacheStatus.READY) {
                this.statusText.setText("");
            } else {
                this.statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Does nothing unless trackIndex is valid in the playlist. When the audio service is bound, it
     * is first given this playlist and switched to manual control, so the PLAY intent's
     * TRACK_INDEX refers to this playlist.
     */
    private void playWith(PlayMode playerMode) {
        if (this.playlist != null && this.playlist.isValidIndex(this.trackIndex)) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.applyPlaylist();
                this.audioService.setManualControl(true);
            }
            AudioItem track = this.playlist.getItem(this.trackIndex);
            if (track != null) {
                // Local files and live streams are played directly from the current seek bar
                // position. The position is also stored in the cache, so reopening the track
                // resumes there.
                if (track.isLocal() || track.isLiveStream()) {
                    Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                            this.getApplicationContext(), AudioService.class);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.trackIndex);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                    int seek = this.getSeekProgress();
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seek);
                    if (this.cacheService != null) {
                        this.cacheService.setProgress(track.getUri(), seek);
                    }
                    this.lbl_status(CacheStatus.PLAYING);
                    this.startAudio(intent);
                } else if (!track.isLiveStream() && track.isRemote()) {
                    if (this.cacheService != null) {
                        // A cached file plays at once. The label reads STREAMING if the service is
                        // still streaming this same file, and PLAYING otherwise.
                        if (this.cacheService.isCached(track.getUri())) {
                            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                    this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.trackIndex);
                            intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                            int seek = this.getSeekProgress();
                            intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seek);
                            this.cacheService.setProgress(track.getUri(), seek);
                            if (this.audioService != null
                                    && this.isCurrentFile(this.audioService.getCurrentItem().getUri())
                                    && this.audioService.isStreaming()) {
                                this.lbl_status(CacheStatus.STREAMING);
                            } else {
                                this.lbl_status(CacheStatus.PLAYING);
                            }
                            this.startAudio(intent);
                        } else if (playerMode == PlayMode.STREAM) {
                            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.PLAY", null,
                                    this.getApplicationContext(), AudioService.class);
                            intent.putExtra("com.mivorio.dev84358.app115045.extra.TRACK_INDEX", this.trackIndex);
                            intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
                            int seek = this.getSeekProgress();
                            intent.putExtra("com.mivorio.dev84358.app115045.extra.SEEK_TO", seek);
                            this.cacheService.setProgress(track.getUri(), seek);
                            if (this.audioService != null
                                    && this.isCurrentFile(this.audioService.getCurrentItem().getUri())
                                    && this.audioService.isPlayingLocalFile()) {
                                this.lbl_status(CacheStatus.PLAYING);
                            } else {
                                this.lbl_status(CacheStatus.STREAMING);
                            }
                            this.startAudio(intent);
                        } else if (this.isDownloadable(track.getUri())) {
                            String uri = track.getUri();
                            if (uri != null && uri.length() > 0) {
                                // Downloads need external storage. Without it, the user is told so
                                // and the cache service is not asked.
                                if (StorageUtils.isExternalStorageAvailable()) {
                                    this.cacheService.setProgress(track.getUri(), this.getSeekProgress());
                                    if (!this.cacheService.download(uri, false, true)) {
                                        Toast.makeText(this, R.string.error_unable_to_start_download,
                                                Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_external_storage_not_available,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Playing shows the pause button and hides play, and the reverse for false. A click on the
     * buttons container is routed to the listener that matches the current state.
     */
    private void updatePlayPauseButtons(boolean started) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.buttons == null) {
            this.buttons = this.findViewById(R.id.buttons);
        }
        if (this.buttons != null) {
            this.buttons.setOnClickListener(started ? this.pauseClickListener2 : this.playClickListener2);
        }
        if (this.playButton != null) {
            this.playButton.setVisibility(started ? View.GONE : View.VISIBLE);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(started ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A download is allowed for any status other than QUEUED, DOWNLOADING, DOWNLOADED or PLAYING.
     * Without a cache service it is never allowed.
     */
    private boolean isDownloadable(String uri) {
        boolean can = false;
        if (this.cacheService != null) {
            CacheStatus st = this.cacheService.getStatus(uri);
            if (st != CacheStatus.QUEUED && st != CacheStatus.DOWNLOADING && st != CacheStatus.DOWNLOADED
                    && st != CacheStatus.PLAYING) {
                can = true;
            }
        }
        return can;
    }

    /**
     * True when the audio service's playlist id matches this playlist, whatever track it is on.
     */
    private boolean isPlaylistPlaying() {
        return this.audioService != null && this.playlist != null
                && this.playlist.matchesId(this.audioService.getPlaylistId());
    }

    /**
     * Only QUEUED and DOWNLOADING count. False without a cache service.
     */
    private boolean isDownloading(String uri) {
        boolean download = false;
        if (this.cacheService != null) {
            CacheStatus st = this.cacheService.getStatus(uri);
            if (st == CacheStatus.QUEUED || st == CacheStatus.DOWNLOADING) {
                download = true;
            }
        }
        return download;
    }

    static void hideDownloadProgress(Podcast10527_Episode episode) {
        if (episode.downloadProgress == null) {
            episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
        }
        if (episode.downloadProgress != null) {
            episode.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Also requires the service to be on the shown trackIndex. It does not look at whether audio
     * is actually playing, so a paused or stopped track still counts.
     */
    private boolean isCurrentTrackPlaying() {
        return this.audioService != null && this.playlist != null
                && this.playlist.matchesId(this.audioService.getPlaylistId())
                && this.audioService.getTrackIndex() == this.trackIndex;
    }

    /**
     * Null or empty names never match, so an empty current URL cannot be mistaken for a match.
     */
    final boolean isCurrentFile(String file) {
        return file != null && file.length() > 0 && file.equals(this.getCurrentFileUrl());
    }

    /**
     * Acts only when the service holds this playlist on the shown track. PAUSED is recorded in the
     * cache before the PAUSE intent is sent.
     */
    final void pausePlayback() {
        if (this.audioService != null && this.playlist != null
                && (this.playlist.matchesId(this.audioService.getPlaylistId())
                        && this.audioService.getTrackIndex() == this.trackIndex)) {
            if (this.cacheService != null) {
                this.cacheService.setStatus(this.getCurrentFileUrl(), CacheStatus.PAUSED);
            }
            this.startService(new Intent("com.mivorio.dev84358.app115045.audio.action.PAUSE", null,
                    this.getApplicationContext(), AudioService.class));
        }
    }

    /**
     * Sets free text on the status label, bypassing the CacheStatus mapping that lbl_status
     * applies.
     */
    final void lbl_statusText(String text) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }
        if (this.statusText != null) {
            this.statusText.setText(text);
        }
    }

    /**
     * Returns the seek bar position in milliseconds, or 0 when there is no seek bar.
     */
    private int getSeekProgress() {
        return this.getSeekBar() != null ? this.seekBar.getProgress() : 0;
    }

    /**
     * Does nothing without a cache service, so the label keeps its previous text.
     */
    final void refreshStatus(String uri) {
        if (this.cacheService != null) {
            this.lbl_status(this.cacheService.getStatus(uri));
        }
    }

    /**
     * Returns an empty string when there is no playlist or no item at trackIndex. Callers use that
     * value to reject matches.
     */
    final String getCurrentFileUrl() {
        AudioItem item = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
        return item != null ? item.getUri() : "";
    }

    /**
     * Only a positive saved position is shown, so 0 leaves the seek bar and time label as they
     * were.
     */
    final void restoreCachedPosition(String uri) {
        if (this.cacheService != null) {
            int position = this.cacheService.getProgress(uri);
            if (position > 0 && this.getSeekBar() != null) {
                this.seekBar.setProgress(position);
                this.showCurrentTime(TimeFormatter.formatMillis(position));
            }
        }
    }

    /**
     * The goto entry is visible only when the service is playing this playlist on a different
     * track than the one shown. invalidateOptionsMenu is called only when visibility changes.
     */
    final void updateGotoMenu() {
        if (this.gotoMenuItem != null) {
            boolean current = this.gotoMenuItem.isVisible();
            boolean should = this.audioService != null && this.trackIndex != -1 && this.isPlaylistPlaying()
                    && (this.playlist != null && this.playlist.getCurrentIndex() != this.trackIndex);
            Playlist playlist = this.playlist;
            AudioService service = this.audioService;
            if (current != should) {
                this.gotoMenuItem.setVisible(should);
                this.invalidateOptionsMenu();
            }
        }
    }

    private void showTotalTime(String time) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) this.findViewById(R.id.time_total);
        }
        if (this.totalTimeText != null) {
            this.totalTimeText.setText(time);
        }
    }

    /**
     * With a cache service and playlist, download shows for a remote, uncached, downloadable
     * track, and cancel shows while the status is DOWNLOADING. Delete shows for a remote track
     * already in the cache. Without them, all three are hidden. The menu is invalidated only if
     * something changed.
     */
    final void updateMenuItems() {
        boolean update = false;
        if (this.cacheService != null && this.playlist != null) {
            String uri = this.getCurrentFileUrl();
            AudioItem track = this.playlist.getItem(this.trackIndex);
            boolean canDownload = track != null && track.isRemote() && !this.cacheService.isCached(uri);
            if (this.downloadMenuItem != null) {
                boolean current = this.downloadMenuItem.isVisible();
                boolean should = canDownload && this.isDownloadable(uri);
                if (current != should) {
                    this.downloadMenuItem.setVisible(should);
                    update = true;
                }
            }

            if (this.cancelDownloadMenuItem != null) {
                boolean current = this.cancelDownloadMenuItem.isVisible();
                boolean should = canDownload && this.cacheService != null
                        && this.cacheService.getStatus(uri) == CacheStatus.DOWNLOADING;
                if (current != should) {
                    this.cancelDownloadMenuItem.setVisible(should);
                    update = true;
                }
            }

            if (this.deleteMenuItem != null) {
                boolean current = this.deleteMenuItem.isVisible();
                boolean should = track != null && track.isRemote() && this.cacheService.isCached(this.getCurrentFileUrl());
                if (current != should) {
                    this.deleteMenuItem.setVisible(should);
                    update = true;
                }
            }
        } else {
            if (this.downloadMenuItem != null && this.downloadMenuItem.isVisible()) {
                this.downloadMenuItem.setVisible(false);
                update = true;
            }
            if (this.cancelDownloadMenuItem != null && this.cancelDownloadMenuItem.isVisible()) {
                this.cancelDownloadMenuItem.setVisible(false);
                update = true;
            }
            if (this.deleteMenuItem != null && this.deleteMenuItem.isVisible()) {
                this.deleteMenuItem.setVisible(false);
                update = true;
            }
        }
        if (update) {
            this.invalidateOptionsMenu();
        }
    }

    final void showCurrentTime(String time) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.currentTimeText != null) {
            this.currentTimeText.setText(time);
        }
    }

    /**
     * Moves the seek bar to 0 and shows 0:00. Unlike updateSeekBar, it does not change the max.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.showCurrentTime("0:00");
    }

    /**
     * Always looks up the seek bar again. When the service is prepared on this playlist's shown
     * track, it takes the duration and position from the service. Otherwise it shows the position
     * saved in the cache, or 0.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null && this.audioService != null) {
            boolean current = this.playlist != null && this.playlist.matchesId(this.audioService.getPlaylistId())
                    && this.audioService.getTrackIndex() == this.trackIndex;
            if (this.audioService.isPrepared() && current) {
                this.seekBar.setMax(this.audioService.getDuration());
                int pos = this.audioService.getPosition();
                if (pos > 0) {
                    this.seekBar.setProgress(pos);
                    this.showCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    this.seekBar.setProgress(0);
                    this.showCurrentTime("0:00");
                }
                int time = this.audioService.getDuration();
                if (time > 0) {
                    this.showTotalTime(TimeFormatter.formatMillis(time));
                } else {
                    this.showTotalTime("0:00");
                }
                if (this.audioService.isPlaying()) {
                    // While playing, seekBarUpdater is posted one second later to keep the bar
                    // moving.
                    this.seekBar.postDelayed(this.seekBarUpdater, 1000);
                }
            } else {
                // show the saved progress for this track
                AudioItem track = this.playlist != null ? this.playlist.getItem(this.trackIndex) : null;
                if (this.cacheService != null && track != null) {
                    int position = this.cacheService.getProgress(track.getUri());
                    if (position > 0) {
                        this.seekBar.setProgress(position);
                        this.showCurrentTime(TimeFormatter.formatMillis(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.showCurrentTime("0:00");
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
            }
            // A fresh seek listener is attached on every call, replacing the previous one.
            this.seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
            // The pause button shows only when the service is playing and is on this track.
            this.updatePlayPauseButtons(
                    ((!this.audioService.isPlaying()) || (!current)) ? false : true);
        }
    }

    /**
     * Starts the blink task, which the paused state uses for the current-time label.
     */
    final void stopLoading() {
        if (this.timeBlinker != null) {
            this.timeBlinker.start();
        }
    }

    /**
     * Stops the blink task and makes the current-time label visible again, so blinking never
     * leaves it hidden. Does nothing until currentTimeText has been found.
     */
    final void startLoading() {
        if (this.timeBlinker != null && this.currentTimeText != null) {
            this.timeBlinker.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    static void resetPlayPauseButtons(Podcast10527_Episode episode) {
        episode.updatePlayPauseButtons(false);
    }

    /**
     * Reports the back press to the lifecycle tracker, then finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleTracker.onBackPressed(this);
        super.finish();
    }

    /**
     * Handles the context-menu ids 11 to 19 added in onCreateContextMenu. Any other id goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Without a bound cache service, a DOWNLOAD intent with AUTOPLAY true is sent instead.
            // The cache service then reports back through the DOWNLOADED broadcast, whose receiver
            // starts playback.
            case 11: // download and play
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentFileUrl(), false, true);
                } else {
                    Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                            this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", true);
                    this.startService(intent);
                }
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast10527");
                handled = true;
                break;
            case 12: // download
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentFileUrl(), false, false);
                } else {
                    Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                            this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentFileUrl());
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                handled = true;
                break;
            case 13: // cancel download
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentFileUrl());
                }
                handled = true;
                break;
            case 14: // stream
                this.playWith(PlayMode.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast10527");
                handled = true;
                break;
            case 15: // play
                this.playWith(AudioPlayButtonMode);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast10527");
                handled = true;
                break;
            case 16: // pause
                // isCurrentTrackPlaying is rechecked because the menu may be acted on after
                // playback has moved to another track.
                if (this.isCurrentTrackPlaying()) {
                    this.pausePlayback();
                }
                handled = true;
                break;
            case 17: // stop
                if (this.isPlaylistPlaying()) {
                    this.startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
                            this.getApplicationContext(), AudioService.class));
                }
                handled = true;
                break;
            case 18: // rewind
                if (this.isPlaylistPlaying()) {
                    // isPlaylistPlaying returned true, so audioService is non-null here. The cache
                    // progress is reset for the playlist's current item, which may differ from the
                    // shown track.
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if (currentItem != null) {
                            this.cacheService.setProgress(currentItem.getUri(), 0);
                        }
                    }
                    // The on-screen bar is reset only when the shown track is the one being
                    // rewound.
                    if (this.getSeekBar() != null && this.isCurrentTrackPlaying()) {
                        this.seekBar.setProgress(0);
                        this.showCurrentTime("0:00");
                    }
                }
                handled = true;
                break;
            case 19: // delete
                // Without a bound cache service, the delete request is sent as a DELETE intent,
                // and the DELETED broadcast updates the label afterwards.
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentFileUrl());
                } else {
                    Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
                            this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentFileUrl());
                    this.startService(intent);
                }
                handled = true;
                break;
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the layout, wires the play and pause buttons and registers them for the context menu,
     * then sets up the action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.podcast_episode_podcast10527);
        Analytics.init(this);

        TextView status = (TextView) this.findViewById(R.id.status_text);
        if (status != null) {
            // The parse failure is caught, so a bad colour string leaves the default text colour.
            try {
                status.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener2);
            this.registerForContextMenu(this.playButton);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener2);
            this.registerForContextMenu(this.pauseButton);
        }
        if (this.buttons == null) {
            this.buttons = this.findViewById(R.id.buttons);
        }
        if (this.buttons != null) {
            this.registerForContextMenu(this.buttons);
        }

        if (this.activityIndex == -1) {
            this.activityIndex = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev84358.app115045.Podcast10527");
        }
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setHomeButton(bar, true, resourceResolver.getDrawableId(this, "button_grid"));
            if (this.activityIndex >= 0) {
                ActionBarHelper.setTitle(bar, ActionBarHelper.getActivityTitle(this, this.activityIndex));
            } else {
                ActionBarHelper.setTitle(bar, this.getString(R.string.app_name));
            }
        }
        View bg = this.findViewById(R.id.background_frosting);
        if (bg != null) {
            bg.setBackgroundColor(2134061875);
        }

        // restore our state if we had been killed
        if (savedInstanceState != null) {
            // The saved index is restored before any playlist check. onStart then shows that track
            // once the playlist is loaded.
            this.trackIndex = savedInstanceState.getInt("Track");
            if (this.playlist != null && this.trackIndex != -1) {
                this.showTrack(this.trackIndex);
            }
        }
        if (this.playlist != null && this.trackIndex == -1) {
            Intent intent = this.getIntent();
            if (intent != null) {
                // A TRACK_INDEX of -1, the default, is passed on, and showTrack ignores it when no
                // item exists there.
                int track = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast10527_PlaylistManager.getCurrentPlaylist();
                this.showTrack(track);
            }
        }
        LifecycleTracker.onCreate(this);

        // make sure we control the volume for playback
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Entries are built only with a cache service and playlist. A remote, uncached track gets
     * download, cancel, stream, pause and stop choices. Otherwise it gets play, pause and stop,
     * plus rewind when the bar is past 0 and delete when the file is cached.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (this.cacheService != null && this.playlist != null) {
                AudioItem item = this.playlist.getItem(this.trackIndex);
                // remote file that is not in the cache yet
                if (item != null && item.isRemote() && !this.cacheService.isCached(this.getCurrentFileUrl())) {
                    // Download entries need downloads enabled and a status that isDownloadable
                    // accepts.
                    if (downloadsAllowed && this.isDownloadable(this.getCurrentFileUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (this.isDownloading(this.getCurrentFileUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    // offer streaming unless the file is already in use
                    String uri = this.getCurrentFileUrl();
                    boolean canStream = false;
                    if (this.cacheService != null) {
                        CacheStatus st = this.cacheService.getStatus(uri);
                        // Streaming is offered only when the file is not already streaming,
                        // downloading, downloaded, playing or paused.
                        canStream = st != CacheStatus.STREAMING && st != CacheStatus.DOWNLOADING
                                && st != CacheStatus.DOWNLOADED && st != CacheStatus.PLAYING
                                && st != CacheStatus.PAUSED;
                    }
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    // pause the audio track
                    if (this.isCurrentTrackPlaying() && this.audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    // stop the audio track
                    if (this.isCurrentTrackPlaying() && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else {
                    if (this.audioService != null) {
                        // Play is offered unless this very track is already playing, so a paused
                        // track offers both play and stop.
                        if (!this.isCurrentTrackPlaying() || !this.audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                        // pause the audio track
                        if (this.isCurrentTrackPlaying() && this.audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        // stop the audio track
                        if (this.isCurrentTrackPlaying()
                                && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        // play the audio unless we're already playing it
                        if (!this.isCurrentTrackPlaying() || !this.audioService.isPlaying()) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                }
                // rewind
                if (this.seekBar != null && this.seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                // delete cache file
                if (this.cacheService.isCached(this.getCurrentFileUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Dialog id 0 is the only one built here, and onPrepareDialog fills it through
        // DialogFactory each time it is shown.
        switch (id) {
            case 0:
                return DialogFactory.createDialog(this);

            default:
                break;
        }

        return super.onCreateDialog(id);
    }

    /**
     * Keeps references to the goto, download, cancel and delete items so later updates can toggle
     * them. Share stays only when share_enabled is set, and is removed otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        this.gotoMenuItem = menu.findItem(R.id.goto_current_track);
        this.downloadMenuItem = menu.findItem(R.id.download);
        this.cancelDownloadMenuItem = menu.findItem(R.id.cancel_download);
        this.deleteMenuItem = menu.findItem(R.id.delete);

        if (this.share_enabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                String listeningTo = "";
                String activityTitle = this.getTitle().toString();
                if (this.playlist != null) {
                    AudioItem track = this.playlist.getItem(this.trackIndex);
                    if (track != null) {
                        listeningTo = track.getTitle();
                        String artist = track.getArtist();
                        String album = track.getAlbum();
                        String date = track.getDate();
                        boolean hasArtist = artist != null && artist.length() > 0;
                        boolean hasAlbum = album != null && album.length() > 0;
                        boolean hasDate = date != null && date.length() > 0;
                        // Details in parentheses follow the title, separated by commas and then a
                        // space and the URI. For example, title E, artist A and album B with no
                        // date give "E (A, B) " followed by the URI. A date that fails to parse is
                        // left out.
                        if (hasArtist || hasAlbum || hasDate) {
                            listeningTo = listeningTo + " (";
                            if (hasArtist) {
                                listeningTo = listeningTo + artist;
                                if (hasAlbum) {
                                    listeningTo = listeningTo + ", " + album;
                                }
                                if (hasDate) {
                                    Date datePosted = DateParser.parse(date);
                                    if (datePosted != null) {
                                        listeningTo = listeningTo
                                                + ", "
                                                + DateUtils
                                                .formatDateTime(
                                                        this,
                                                        datePosted.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasAlbum) {
                                listeningTo = listeningTo + album;
                                if (hasDate) {
                                    Date datePosted = DateParser.parse(date);
                                    if (datePosted != null) {
                                        listeningTo = listeningTo
                                                + ", "
                                                + DateUtils
                                                .formatDateTime(
                                                        this,
                                                        datePosted.getTime(),
                                                        DateUtils.FORMAT_SHOW_DATE
                                                                | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                            } else if (hasDate) {
                                // only the date is known
                                Date datePosted = DateParser.parse(date);
                                if (datePosted != null) {
                                    listeningTo = listeningTo
                                            + DateUtils
                                            .formatDateTime(
                                                    this,
                                                    datePosted.getTime(),
                                                    DateUtils.FORMAT_SHOW_DATE
                                                            | DateUtils.FORMAT_ABBREV_ALL);
                                }
                            }
                            listeningTo = listeningTo + ")";
                        }
                        listeningTo = listeningTo + " ";
                        listeningTo = listeningTo + track.getUri();
                    }
                } else {
                    // With no playlist, the activity title is shared instead of track details.
                    listeningTo = activityTitle;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        this.getString(R.string.listening_to, listeningTo));
                provider.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The blink task is stopped so it does not keep running after destroy. The art image drawables
     * are cleared and the reference dropped.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onDestroy(this);
        this.timeBlinker.stop();
        super.onDestroy();
        if (this.artImage != null) {
            this.artImage.setImageDrawable(null);
            this.artImage.setBackgroundDrawable(null);
            this.artImage = null;
        }
    }

    /**
     * The new intent replaces the stored one. The playlist is switched only when the manager has
     * one, and a TRACK_INDEX of -1 leaves the shown track unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist playing = Podcast10527_PlaylistManager.getCurrentPlaylist();
            if (playing != null) {
                this.playlist = playing;
            }
            int track = intent.getIntExtra("TRACK_INDEX", -1);
            if (track != -1) {
                this.showTrack(track);
            }
        }
    }

    /**
     * Each handled item returns true at once, and the default case asks ActionBarHelper before the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                // STOP is sent only when the service holds this playlist, so another playlist's
                // playback is left running.
                if (this.isPlaylistPlaying()) {
                    this.startService(new Intent("com.mivorio.dev84358.app115045.audio.action.STOP", null,
                            this.getApplicationContext(), AudioService.class));
                }
                return true;

            case R.id.preferences:
                Intent next = new Intent(this, PodcastPreferences.class);
                this.startActivity(next);
                return true;

            case R.id.download:
                if (this.cacheService != null) {
                    this.cacheService.download(this.getCurrentFileUrl(), false, false);
                } else {
                    Intent dl = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DOWNLOAD", null,
                            this.getApplicationContext(), AudioCacheService.class);
                    dl.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentFileUrl());
                    dl.putExtra("com.mivorio.dev84358.app115045.extra.AUTOPLAY", false);
                    this.startService(dl);
                }
                return true;

            case R.id.cancel_download:
                if (this.cacheService != null) {
                    this.cacheService.cancelDownload(this.getCurrentFileUrl());
                }
                return true;

            case R.id.goto_current_track:
                if (this.playlist != null) {
                    int currentTrackIndex = this.playlist.getCurrentIndex();
                    // A current index of -1 means the playlist has no current track, which is
                    // reported in a toast.
                    if (currentTrackIndex != -1) {
                        this.showTrack(currentTrackIndex);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.rewind:
                // isPlaylistPlaying returned true, so audioService is non-null here. This mirrors
                // the rewind context item.
                if (this.isPlaylistPlaying()) {
                    this.audioService.seekTo(0);
                    if (this.cacheService != null && this.playlist != null) {
                        AudioItem currentItem = this.playlist.getCurrentItem();
                        if (currentItem != null) {
                            this.cacheService.setProgress(currentItem.getUri(), 0);
                        }
                    }
                    if (this.getSeekBar() != null && this.isCurrentTrackPlaying()) {
                        this.seekBar.setProgress(0);
                        this.showCurrentTime("0:00");
                    }
                }
                return true;

            case R.id.delete:
                if (this.cacheService != null) {
                    this.cacheService.deleteItem(this.getCurrentFileUrl());
                } else {
                    intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.DELETE", null,
                            this.getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.mivorio.dev84358.app115045.extra.FROM_URI", this.getCurrentFileUrl());
                    this.startService(intent);
                }
                return true;

            default:
                handled = ActionBarHelper.handleMenuItem(this, item);
                if (!handled) {
                    handled = super.onOptionsItemSelected(item);
                }
                break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 0:
                DialogFactory.prepareDialog(dialog);
                break;
        }
    }

    /**
     * Recomputes the visibility of all four tracked items on each preparation. For example, goto
     * is visible when the service holds this playlist and its current index is neither -1 nor the
     * shown trackIndex.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.gotoMenuItem != null) {
            if (this.playlist != null && this.audioService != null) {
                boolean hasPlaylist = this.playlist.matchesId(this.audioService.getPlaylistId());
                int currentTrackIndex = this.playlist.getCurrentIndex();
                this.gotoMenuItem.setVisible(hasPlaylist
                        && (currentTrackIndex != -1 && currentTrackIndex != this.trackIndex));
            } else {
                this.gotoMenuItem.setVisible(false);
            }
        }
        // Download entries need downloadsAllowed, the cache service and a playlist. Otherwise all
        // three are hidden.
        if (downloadsAllowed && this.cacheService != null && this.playlist != null) {
            boolean available = false;
            String uri = this.getCurrentFileUrl();
            AudioItem track = this.playlist.getItem(this.trackIndex);
            if (track != null && track.isRemote() && !this.cacheService.isCached(uri)) {
                available = true;
            }
            if (this.downloadMenuItem != null) {
                this.downloadMenuItem.setVisible(available && this.isDownloadable(uri));
            }
            if (this.cancelDownloadMenuItem != null) {
                this.cancelDownloadMenuItem.setVisible(available && this.isDownloading(uri));
            }
            if (this.deleteMenuItem != null) {
                this.deleteMenuItem.setVisible(track != null && track.isRemote() && this.cacheService.isCached(this.getCurrentFileUrl()));
            }
        } else {
            if (this.downloadMenuItem != null) {
                this.downloadMenuItem.setVisible(false);
            }
            if (this.cancelDownloadMenuItem != null) {
                this.cancelDownloadMenuItem.setVisible(false);
            }
            if (this.deleteMenuItem != null) {
                this.deleteMenuItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState); // handled in onCreate()
    }

    @Override
    protected void onResume() {
        super.onResume();
        LifecycleTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Only the track index is saved. onCreate reads it back under the same "Track" key.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save our track info
        outState.putInt("Track", this.trackIndex);
    }

    /**
     * The playlist is loaded before the track is shown, so showTrack has items to read. The
     * services are then bound and the receivers registered, and updateSeekBar runs last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onStart(this);
        if (this.playlist == null) {
            this.playlist = Podcast10527_PlaylistManager.getCurrentPlaylist();
            this.playlist = Podcast10527_PlaylistManager.getCurrentPlaylist();
            Playlist currentPlaylist = this.playlist;
        }
        if (this.playlist != null) {
            // A known trackIndex, from saved state or an earlier start, takes precedence over the
            // intent's TRACK_INDEX.
            if (this.trackIndex != -1) {
                this.showTrack(this.trackIndex);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int track = intent.getIntExtra("TRACK_INDEX", -1);
                    if (track != -1) {
                        this.showTrack(track);
                    }
                }
            }
        }
        this.AudioPlayButtonMode = PodcastPreferences.getPlayMode(this);
        // The START intent binds without first starting the service, unlike startAudio. Binding is
        // guarded so that repeated onStart calls do not bind twice.
        if (this.audioServiceBound == false && this.audioServiceBinding == false) {
            this.audioServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev84358.app115045.audio.action.START", null,
                    this.getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev84358.app115045.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        if (this.cacheServiceBound == false && this.cacheServiceBinding == false) {
            this.cacheServiceBinding = true;
            Intent intent = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.START", null,
                    this.getApplicationContext(), AudioCacheService.class);
            this.bindService(intent, this.cacheServiceConnection, 1);
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and nulls the field, so every start registers exactly once.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev84358.app115045.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast10527_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new Podcast10527_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null) {
                this.registerReceiver(this.fileDownloaderReceiver, filter);
            }
        }
        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev84358.app115045.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new Podcast10527_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                this.registerReceiver(this.cacheReceiver, filter);
            }
        }

        // make sure we've got an updated seekbar
        this.updateSeekBar();
        Analytics.startSession(this, "Podcast Episode");
    }

    /**
     * Asks the cache to save under the same file name that the LOADED handler checks, sending an
     * intent when the service is not bound. Then it unbinds both services and unregisters all
     * receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.cacheService != null) {
            this.cacheService.startSaving("Podcast10527_cache.dat");
        } else {
            Intent save = new Intent("com.mivorio.dev84358.app115045.AudioCache.action.SAVE_CACHE", null,
                    this.getApplicationContext(), AudioCacheService.class);
            save.putExtra("com.mivorio.dev84358.app115045.extra.FILENAME", "Podcast10527_cache.dat");
            this.startService(save);
        }
        // Unbinding is done even while a binding is still pending, and both flags and the service
        // reference are cleared so onStart binds afresh.
        if (this.audioServiceBound || this.audioServiceBinding) {
            this.unbindService(this.audioServiceConnection);
            this.audioServiceBound = false;
            this.audioServiceBinding = false;
            this.audioService = null;
        }
        if (this.cacheServiceBound || this.cacheServiceBinding) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceBound = false;
            this.cacheServiceBinding = false;
            this.cacheService = null;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }
        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // The status label and seek bar are dropped so that the lazy lookups find them again after
        // the next start.
        this.statusText = null;
        this.seekBar = null;
        LifecycleTracker.onStop(this);
        Analytics.endSession(this);
    }

}
