/*
 * Parcelable.Creator that rebuilds AudioCacheMap objects from a Parcel through a (Parcel, byte)
 * constructor, always passing 0 as the byte.
 */
package com.mivorio.dev84358.app115045;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    AudioCacheMapCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
