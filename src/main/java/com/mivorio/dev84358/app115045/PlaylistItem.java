package com.mivorio.dev84358.app115045;

/**
 * The type of a track, named by the strings of the PodcastNNN_track_types arrays: URI a remote
 * file, FILE a local path, ASSET a file under assets/ in the playlist's folder, STREAM a live
 * stream, PLAYLIST a remote playlist whose tracks are added when the playlist is expanded.
 */
public enum PlaylistItem {
    URI,
    FILE,
    ASSET,
    STREAM,
    PLAYLIST;

    /** A live stream can be played but not downloaded. */
    public boolean isLiveStream() {
        return this == STREAM;
    }

    /** The type named by a track-types entry; an unknown name is a remote file. */
    static PlaylistItem fromName(String name) {
        for (PlaylistItem type : values()) {
            if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
                return type;
            }
        }
        return URI;
    }
}
