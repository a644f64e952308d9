package com.mivorio.dev84358.app115045;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache, immutable: the saved playback position in ms (id), the path of the
 * downloaded file (title), the cache status (type) and whether the file is downloaded (flag).
 * Changes go through {@link CacheItemBuilder}.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());

    /** Saved playback position in milliseconds. */
    final int id;
    /** Path of the cached file; empty when none was assigned. */
    final String title;
    /** Cache status; never null. */
    final CacheStatus type;
    /** True when the file has been downloaded completely. */
    final boolean flag;

    CacheItem(CacheItemBuilder builder) {
        id = builder.id;
        title = builder.title != null ? builder.title : "";
        type = builder.type != null ? builder.type : CacheStatus.NONE;
        flag = builder.flag;
    }

    CacheItem(Parcel parcel) {
        id = parcel.readInt();
        String path = parcel.readString();
        title = path != null ? path : "";
        type = CacheStatus.valueOf(parcel.readString());
        flag = parcel.readInt() != 0;
    }

    /** The shared item with no file, position 0 and status NONE, returned for unknown uris. */
    static CacheItem empty() {
        return EMPTY;
    }

    boolean isCached() {
        return flag;
    }

    CacheStatus getStatus() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(title);
        parcel.writeString(type.name());
        parcel.writeInt(flag ? 1 : 0);
    }
}
