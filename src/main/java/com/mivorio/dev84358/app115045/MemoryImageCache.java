/*
 * An in-memory ImageCache that holds each bitmap through a SoftReference, so the garbage collector
 * may clear a bitmap while its key stays in the map.
 */
package com.mivorio.dev84358.app115045;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryImageCache implements ImageCache
{
    private final HashMap softCache = new HashMap();

    @Override
    public final Bitmap get2(final String id)
    {
        // A key that is present but whose bitmap has been reclaimed yields null.
        return ((SoftReference<Bitmap>) this.softCache.get(id)).get();
    }

    @Override
    public final void put(final String id, final Bitmap bitmap)
    {
        this.softCache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    @Override
    public final boolean contains(final String id)
    {
        // This is true even after the bitmap behind the key is reclaimed, so callers also test
        // get2 for null.
        return this.softCache.containsKey(id);
    }
}
