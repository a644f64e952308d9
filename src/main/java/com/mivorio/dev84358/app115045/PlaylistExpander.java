package com.mivorio.dev84358.app115045;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist. A screen uses it as a builder on the UI thread (name, tracks from the four
 * parallel resource arrays, modes, episode screen); a playlist manager uses it on its worker thread
 * to rebuild a playlist with its header and tracks, and can cancel that from the main thread.
 * A PLAYLIST entry among the tracks is expanded there: its playlist is fetched and replaced by the
 * tracks it lists.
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
    /** The parser reading a PLAYLIST entry's playlist, stopped by cancel. */
    private volatile PlaylistLoader loader;
    /** A PLAYLIST entry could not be expanded. */
    private boolean failed;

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
     * empty (a remote file for the type). A PLAYLIST entry adds the tracks of its playlist instead,
     * fetched over the network; the first one that cannot be expanded ends the adding and fails
     * the build.
     */
    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length && !isCancelled() && !failed; i++) {
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = files[i];
            builder.title = i < titles.length ? titles[i] : "";
            builder.description = i < descriptions.length ? descriptions[i] : "";
            builder.type = PlaylistItem.fromName(i < types.length ? types[i] : null);
            if (builder.type == PlaylistItem.PLAYLIST) {
                failed = !expand(builder.uri, builder.title);
            } else {
                tracks.add(builder.build());
            }
        }
        return this;
    }

    /**
     * Adds the tracks of the playlist at url, parsed by the format its content type names; a track
     * without a title is given the playlist's. False when the playlist cannot be read, its type is
     * none of the four formats or it lists no track.
     */
    private boolean expand(String url, String title) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            PlaylistLoader parser = ContentTypeMatcher.matches(connection, M3uPlaylist.contentTypes) ? new M3uPlaylist()
                    : ContentTypeMatcher.matches(connection, PlsPlaylist.contentTypes) ? new PlsPlaylist()
                    : ContentTypeMatcher.matches(connection, AsxPlaylist.contentTypes) ? new AsxPlaylist()
                    : ContentTypeMatcher.matches(connection, XspfPlaylist.contentTypes) ? new XspfPlaylist() : null;
            if (parser == null) {
                return false;
            }
            loader = parser;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            String contentType = connection.getContentType();
            int charset = contentType.toLowerCase(Locale.US).indexOf("charset=");
            LoadResult result = parser.parse(new ByteArrayInputStream(body.toByteArray()), url, title, contentType,
                    PlaylistItem.URI, charset < 0 ? null : contentType.substring(charset + 8).replace("\"", "").trim());
            if (!result.success || isCancelled()) {
                return false;
            }
            for (Object track : result.tracks) {
                AudioItemBuilder builder = new AudioItemBuilder((AudioItem) track);
                builder.title = builder.title.length() == 0 ? result.playlist.title : builder.title;
                tracks.add(builder.build());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The playlist, or null when it has no name, a PLAYLIST entry could not be expanded or the
     * build was cancelled.
     */
    public Playlist build() {
        if (name == null || name.length() == 0 || isCancelled() || failed) {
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
        PlaylistLoader parser = loader;
        if (parser != null) {
            parser.cancel();
        }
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
