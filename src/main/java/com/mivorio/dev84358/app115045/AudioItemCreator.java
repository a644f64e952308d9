/*
 * Parcelable.Creator that restores AudioItem instances from a Parcel and allocates AudioItem
 * arrays of the requested size.
 */
package com.mivorio.dev84358.app115045;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    AudioItemCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
