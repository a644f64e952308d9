/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates CacheItem arrays of a
 * requested size.
 */
package com.mivorio.dev84358.app115045;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator
{

	CacheItemCreator()
	{
	}

	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		return new CacheItem(parcel);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return new CacheItem[i];
	}
}
