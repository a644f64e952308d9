package com.mivorio.dev84358.app115045;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The header of a parsed playlist: its title, the playlist's own when the format gives one, else
 * the label the playlist was listed under.
 */
public final class PlaylistInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();

    String title;

    PlaylistInfo(String title) {
        this.title = title == null ? "" : title;
    }

    PlaylistInfo(Parcel parcel, byte unused) {
        title = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
    }
}
