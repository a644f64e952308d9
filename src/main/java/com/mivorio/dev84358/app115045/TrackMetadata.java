package com.mivorio.dev84358.app115045;

/**
 * The tags of one audio file (title, artist, album, year, genre, duration), as read by
 * MediaMetadataRetriever. Built by TrackMetadataBuilder. The text getters never return null: a
 * missing tag is "". empty() is one shared instance that callers compare by identity.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;
    private final long duration;

    TrackMetadata(String title, String artist, String album, String year, String genre, long duration) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
        this.duration = duration;
    }

    /** The shared "nothing could be read" instance. */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    /** The duration in milliseconds; 0 when unknown. */
    public long getDuration() {
        return duration;
    }
}
