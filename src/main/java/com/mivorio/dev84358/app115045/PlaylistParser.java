package com.mivorio.dev84358.app115045;

import org.jsoup.nodes.Element;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What the four playlist formats share. parse reads the whole body into tracks of the type given,
 * with addresses resolved against the playlist's own URL and durations in seconds (0 when unknown);
 * an entry without an address is left out. It succeeds when it read to the end and found at least
 * one track. cancel() may come from another thread: the parse stops at the next entry and fails.
 */
abstract class PlaylistParser implements PlaylistLoader {
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private volatile boolean cancelled;
    private boolean more;

    /** Reads the entries of content into addTrack and the playlist's title, if it has one, into playlist. */
    abstract void read(InputStream content, String encoding, String sourceUrl, PlaylistItem type, PlaylistInfo playlist)
            throws IOException;

    @Override
    public LoadResult parse(ByteArrayInputStream content, String sourceUrl, String label, String mimeType, PlaylistItem item,
            String encoding) {
        tracks.clear();
        LoadResult result = new LoadResult();
        result.playlist = new PlaylistInfo(label);
        try {
            read(content, encoding, sourceUrl, item, result.playlist);
        } catch (IOException e) {
            tracks.clear();
        }
        more = cancelled;
        result.tracks = tracks;
        result.success = !cancelled && !tracks.isEmpty();
        return result;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    /** The tracks of the last parse. */
    @Override
    public List getTracks() {
        return tracks;
    }

    /** True when the last parse was cancelled before the end of its content. */
    @Override
    public boolean hasMore() {
        return more;
    }

    void addTrack(String sourceUrl, String uri, String title, String description, int seconds, PlaylistItem type) {
        if (uri == null || uri.trim().length() == 0) {
            return;
        }
        AudioItemBuilder builder = new AudioItemBuilder();
        try {
            builder.uri = new URL(new URL(sourceUrl), uri.trim()).toString();
        } catch (MalformedURLException e) {
            // an address of a scheme Java does not know (mms:, rtsp:) is kept as written
            builder.uri = uri.trim();
        }
        builder.title = title == null ? "" : title.trim();
        builder.description = description == null ? "" : description.trim();
        builder.duration = Math.max(seconds, 0);
        builder.type = type;
        tracks.add(builder.build());
    }

    /** The lines of a text format, UTF-8 unless the server named another charset. */
    static BufferedReader lines(InputStream content, String encoding) throws IOException {
        return new BufferedReader(new InputStreamReader(content, encoding == null ? "UTF-8" : encoding));
    }

    /** The text of the first child of element named name, "" when there is none. */
    static String text(Element element, String name) {
        Element child = element.selectFirst("> " + name);
        return child == null ? "" : child.text();
    }

    /** The whole seconds of a number such as "65", "65.5" or "-1" (-1 then); 0 when it is no number. */
    static int seconds(String value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
