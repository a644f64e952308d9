/*
 * Rebuilds PlaylistInfo objects from a Parcel and makes typed arrays of them, as Android's
 * Parcelable creator contract requires.
 */
package com.mivorio.dev84358.app115045;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new PlaylistInfo(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PlaylistInfo[i];
    }
}
