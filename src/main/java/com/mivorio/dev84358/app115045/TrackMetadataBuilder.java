package com.mivorio.dev84358.app115045;

/**
 * Builds a TrackMetadata from the strings MediaMetadataRetriever.extractMetadata returns; each of
 * them may be null. Null tags become "" (surrounding blanks are trimmed), and the duration text
 * (milliseconds) becomes a number, 0 when it is missing or not a number.
 */
public final class TrackMetadataBuilder {
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String genre = "";
    private long duration;

    public TrackMetadataBuilder title(String title) {
        this.title = clean(title);
        return this;
    }

    public TrackMetadataBuilder artist(String artist) {
        this.artist = clean(artist);
        return this;
    }

    public TrackMetadataBuilder album(String album) {
        this.album = clean(album);
        return this;
    }

    public TrackMetadataBuilder year(String year) {
        this.year = clean(year);
        return this;
    }

    public TrackMetadataBuilder genre(String genre) {
        this.genre = clean(genre);
        return this;
    }

    public TrackMetadataBuilder duration(String millis) {
        try {
            this.duration = Math.max(0L, Long.parseLong(clean(millis)));
        } catch (NumberFormatException e) {
            this.duration = 0L;
        }
        return this;
    }

    public TrackMetadata build() {
        return new TrackMetadata(title, artist, album, year, genre, duration);
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
