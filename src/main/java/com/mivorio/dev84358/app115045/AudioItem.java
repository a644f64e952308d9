package com.mivorio.dev84358.app115045;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. It is built by AudioItemBuilder, whose eight slots it keeps.
 * Parcelable, because it travels in the player's STATE_CHANGED broadcast and in saved state.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String title;
    final String uri;
    final String artist;
    final PlaylistItem type;
    final String album;
    final String description;
    final String date;
    final int duration;

    AudioItem(AudioItemBuilder builder, byte unused) {
        title = builder.title;
        uri = builder.uri;
        artist = builder.artist;
        type = builder.type;
        album = builder.album;
        description = builder.description;
        date = builder.date;
        duration = builder.duration;
    }

    AudioItem(Parcel parcel, byte unused) {
        title = parcel.readString();
        uri = parcel.readString();
        artist = parcel.readString();
        type = PlaylistItem.valueOf(parcel.readString());
        album = parcel.readString();
        description = parcel.readString();
        date = parcel.readString();
        duration = parcel.readInt();
    }

    /** The shared empty item, compared by identity. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe: two items are the same when uri and title are equal. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.isSameAs(b);
    }

    public boolean isSameAs(AudioItem other) {
        return other != null && uri.equals(other.uri) && title.equals(other.title);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The publication date as text, read with DateParser.parse; empty when unknown. */
    public String getDate() {
        return date;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** The duration in seconds; 0 when unknown. */
    public int getDuration() {
        return duration;
    }

    public PlaylistItem getTrackType() {
        return type;
    }

    /** A file on a web server, which can be streamed or downloaded into the cache. */
    public boolean isRemote() {
        return (type == PlaylistItem.URI || type == PlaylistItem.STREAM || type == PlaylistItem.PLAYLIST)
                && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** Played from this device: an asset or a local file. */
    public boolean isLocal() {
        return isAsset() || isLocalFile();
    }

    public boolean isAsset() {
        return type == PlaylistItem.ASSET;
    }

    public boolean isLocalFile() {
        return type == PlaylistItem.FILE;
    }

    public boolean isLiveStream() {
        return type.isLiveStream();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(uri);
        parcel.writeString(artist);
        parcel.writeString(type.name());
        parcel.writeString(album);
        parcel.writeString(description);
        parcel.writeString(date);
        parcel.writeInt(duration);
    }
}
