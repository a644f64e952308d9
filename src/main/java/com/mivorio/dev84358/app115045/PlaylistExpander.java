package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen uses it as a builder on the UI thread (name, tracks from the four
 * parallel resource arrays, modes, episode screen); a playlist manager uses it on its worker thread
 * to rebuild a playlist with its header and tracks, and can cancel that from the main thread.
 */
public final class PlaylistExpander {
    private String name;
    private String title;
    private String description;
    private String imageUrl;
    private String link;
    private String episodeActivity;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private UpdateMode updateMode = UpdateMode.MANUAL;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private volatile DownloadState state = DownloadState.PENDING;

    /** A builder on a screen; the name given by setName is the playlist's id and assets folder. */
    public PlaylistExpander(Context context) {
    }

    /** A manager's rebuild of the playlist with this id and title. */
    public PlaylistExpander(String id, String title) {
        this.name = id;
        this.title = title;
    }

    public PlaylistExpander setName(String name) {
        this.name = name;
        return this;
    }

    /** Adds one track per entry of the four parallel string arrays. */
    public PlaylistExpander loadResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesId), res.getStringArray(titlesId),
                res.getStringArray(descriptionsId), res.getStringArray(typesId));
    }

    public PlaylistExpander setUpdateMode(UpdateMode mode) {
        this.updateMode = mode;
        return this;
    }

    public PlaylistExpander setPlayOrder(PlayOrder order) {
        this.playOrder = order;
        return this;
    }

    public PlaylistExpander setRepeatMode(RepeatMode mode) {
        this.repeatMode = mode;
        return this;
    }

    /** The class name of the screen that shows one of the playlist's tracks. */
    public PlaylistExpander setEpisodeActivity(String className) {
        this.episodeActivity = className;
        return this;
    }

    public PlaylistExpander withTracks(List<AudioItem> items) {
        if (items != null) {
            tracks.addAll(items);
        }
        return this;
    }

    public PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistExpander withImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public PlaylistExpander withLink(String link) {
        this.link = link;
        return this;
    }

    /**
     * Adds one track per file; a title, description or type missing at the end of its array is
     * empty (a remote file for the type).
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = files[i];
            builder.title = i < titles.length ? titles[i] : "";
            builder.artUrl = i < descriptions.length ? descriptions[i] : "";
            builder.type = PlaylistItem.fromName(i < types.length ? types[i] : null);
            tracks.add(builder.build());
        }
        return this;
    }

    /** The playlist, or null when it has no name or the build was cancelled. */
    public Playlist build() {
        if (name == null || name.length() == 0 || isCancelled()) {
            return null;
        }
        state = DownloadState.RUNNING;
        Playlist playlist = new Playlist(name, title == null ? name : title, description, imageUrl, link, name,
                episodeActivity, tracks);
        playlist.setUpdateMode(updateMode);
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        state = DownloadState.DONE;
        return playlist;
    }

    public void cancel() {
        state = DownloadState.CANCELLED;
    }

    public boolean isCancelled() {
        return state == DownloadState.CANCELLED;
    }

    public boolean isPending() {
        return state == DownloadState.PENDING;
    }

    public boolean isRunning() {
        return state == DownloadState.RUNNING;
    }
}
