/*
 * Saves and restores a playlist manager's playlist as one JSON object in the app's private files.
 * A store built with a playlist writes it through writeToFile. An empty store reads a file through
 * readFromFile, which keeps the parsed JSON and its timestamp; toPlaylist then rebuilds a Playlist
 * from that JSON. The state field follows each operation from RUNNING to DONE or ERROR, and a
 * CANCELLED set from the main thread stops a read between buffers.
 */
package com.mivorio.dev84358.app115045;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist manager's playlist file: JSON in the app's private files, holding the time it was
 * saved, the playlist's header and its tracks. The manager reads and writes it on its worker
 * thread and may set state to CANCELLED from the main thread.
 */
public final class PlaylistStore {
    /**
     * Volatile, so a CANCELLED set on the main thread is seen by the worker's read loop at its
     * next buffer.
     */
    volatile DownloadState state = DownloadState.PENDING;
    /** When the file was written, in milliseconds since the epoch. */
    long timestamp;
    private Playlist playlist;
    /**
     * Set by readFromFile once the bytes parse as JSON; toPlaylist returns null while it is still
     * null.
     */
    private JSONObject json;

    /** A store to read a file into. */
    public PlaylistStore() {
    }

    /** A store that writes this playlist. */
    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    public boolean isCancelled() {
        return state == DownloadState.CANCELLED;
    }

    public boolean hasFailed() {
        return state == DownloadState.ERROR;
    }

    public boolean isPending() {
        return state == DownloadState.PENDING;
    }

    public boolean isRunning() {
        return state == DownloadState.RUNNING;
    }

    /** Reads the file; a missing file throws FileNotFoundException, an unreadable one IOException. */
    public void readFromFile(Context context, String fileName) throws IOException {
        state = DownloadState.RUNNING;
        InputStream in = context.openFileInput(fileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The cancel check runs after each buffer of up to 8192 bytes, so a cancel stops the
            // read early and the bytes read so far are dropped.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                bytes.write(buffer, 0, n);
            }
            // A cancelled read returns without parsing and leaves state CANCELLED and json
            // unchanged; the finally block still closes the stream.
            if (isCancelled()) {
                return;
            }
            json = new JSONObject(bytes.toString("UTF-8"));
            // getLong throws JSONException when "timestamp" is missing, so such a file ends in
            // ERROR just like text that is not JSON.
            timestamp = json.getLong("timestamp");
            state = DownloadState.DONE;
        } catch (JSONException e) {
            state = DownloadState.ERROR;
            throw new IOException("Bad playlist file " + fileName, e);
        } finally {
            in.close();
        }
    }

    /** The playlist of the file read last, or null when none was read. */
    public Playlist toPlaylist(Context context) {
        if (json == null) {
            return null;
        }
        JSONArray items = json.optJSONArray("tracks");
        List<AudioItem> tracks = new ArrayList<AudioItem>();
        // A file without "tracks" gives a playlist with no tracks and its cursor at -1. Missing
        // fields read as "" or 0; for example, an entry without "type" reads "", which fromName
        // turns into URI.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.uri = item.optString("uri");
            builder.title = item.optString("title");
            builder.artist = item.optString("artist");
            builder.type = PlaylistItem.fromName(item.optString("type"));
            builder.album = item.optString("album");
            builder.description = item.optString("description");
            builder.date = item.optString("date");
            builder.duration = item.optInt("duration");
            tracks.add(builder.build());
        }
        Playlist result = new Playlist(json.optString("id"), json.optString("title"), json.optString("description"),
                json.optString("imageUrl"), json.optString("link"), json.optString("folder"),
                json.optString("owner"), tracks);
        // The modes fall back to OFF and SEQUENTIAL when they are absent. The update mode is not
        // stored, so the rebuilt playlist keeps its MANUAL default.
        result.setRepeatMode(RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name())));
        result.setPlayOrder(PlayOrder.valueOf(json.optString("playOrder", PlayOrder.SEQUENTIAL.name())));
        return result;
    }

    /** Writes the playlist given to the constructor, stamped with the current time. */
    public void writeToFile(Context context, String fileName) throws IOException {
        state = DownloadState.RUNNING;
        try {
            JSONObject out = new JSONObject();
            // The field keeps the same stamp that is written to the file, so it matches what a
            // later readFromFile returns.
            timestamp = System.currentTimeMillis();
            out.put("timestamp", timestamp);
            out.put("id", playlist.getId());
            out.put("title", playlist.getTitle());
            out.put("description", playlist.getDescription());
            out.put("imageUrl", playlist.getImageUrl());
            out.put("link", playlist.getLink());
            out.put("folder", playlist.getFolder());
            out.put("owner", playlist.getOwnerClassName());
            out.put("repeatMode", playlist.getRepeatMode().name());
            out.put("playOrder", playlist.getPlayOrder().name());
            JSONArray items = new JSONArray();
            for (AudioItem track : playlist.getTracks()) {
                JSONObject item = new JSONObject();
                item.put("uri", track.getUri());
                item.put("title", track.getTitle());
                item.put("artist", track.getArtist());
                item.put("type", track.getTrackType().name());
                item.put("album", track.getAlbum());
                item.put("description", track.getDescription());
                item.put("date", track.getDate());
                item.put("duration", track.getDuration());
                items.put(item);
            }
            out.put("tracks", items);
            // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
            OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                stream.write(out.toString().getBytes("UTF-8"));
            } finally {
                stream.close();
            }
            state = DownloadState.DONE;
        } catch (JSONException e) {
            // Only a JSON error sets ERROR; it is rethrown as an IOException that carries the JSON
            // error as its cause.
            state = DownloadState.ERROR;
            throw new IOException("Unable to write " + fileName, e);
        }
    }
}
