package com.mivorio.dev84358.app115045;

/**
 * Mutable builder for AudioItem whose fields start as empty strings, zero duration and type
 * PlaylistItem.URI. The copy constructor takes every field from an existing item, so a caller can
 * change one field, such as title, and build a new item.
 */
public final class AudioItemBuilder {
    String album;
    String description;
    String artist;
    int duration;
    String date;
    String title;
    PlaylistItem type;
    String uri;

    public AudioItemBuilder() {
        this.title = "";
        this.uri = "";
        this.artist = "";
        this.type = PlaylistItem.URI;
        this.album = "";
        this.description = "";
        this.date = "";
        this.duration = 0;
    }

    /**
     * item must be non-null, because its fields are read directly after the defaults are set.
     */
    public AudioItemBuilder(AudioItem item) {
        this.title = "";
        this.uri = "";
        this.artist = "";
        this.type = PlaylistItem.URI;
        this.album = "";
        this.description = "";
        this.date = "";
        this.duration = 0;
        this.title = item.title;
        this.uri = item.uri;
        this.artist = item.artist;
        this.type = item.type;
        this.album = item.album;
        this.description = item.description;
        this.date = item.date;
        this.duration = item.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
